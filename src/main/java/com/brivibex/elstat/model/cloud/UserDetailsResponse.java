/*
 * Carries a user's account details: email, full, first and last names, company, an app permissions
 * string and a customer id. Every field is independent, so fullName is stored as given and never
 * built from firstName and lastName; strings stay null and customerId stays 0 until set.
 */
package com.brivibex.elstat.model.cloud;

public class UserDetailsResponse {
    private String email;
    private String fullName;
    private String firstName;
    private String lastName;
    private String companyName;
    /**
     * Permissions are kept as one raw string; nothing here splits or checks it.
     */
    private String appPermissions;
    private int customerId;

    public String getEmail() {
        return email;
    }

    public void setEmail(String value) {
        email = value;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String value) {
        fullName = value;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String value) {
        firstName = value;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String value) {
        lastName = value;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String value) {
        companyName = value;
    }

    public String getAppPermissions() {
        return appPermissions;
    }

    public void setAppPermissions(String value) {
        appPermissions = value;
    }

    public int getCustomerId()
    {
        return customerId;
    }

    public void setCustomerId(int value){
        customerId = value;
    }
}
