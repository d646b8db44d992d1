/*
 * Wraps a CommissioningPackage with the id and name of its customer, using plain accessors and no
 * checks.
 */
package com.brivibex.elstat.model.cloud;

import com.brivibex.elstat.model.commissioning.CommissioningPackage;

public class ExtendedCommissioningPackage {
    /**
     * An int, so it reads 0 rather than null until set.
     */
    private int customerId;
    private String customerName;
    private CommissioningPackage commissionPackage;

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public String getCustomerName() {
        return customerName;
    }

    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }

    public CommissioningPackage getCommissionPackage() {
        return commissionPackage;
    }

    public void setCommissionPackage(CommissioningPackage commissionPackage) {
        this.commissionPackage = commissionPackage;
    }
}
