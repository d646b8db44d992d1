/*
 * Holds the signed-in user's login identity (email and bearer token), profile details and set of
 * roles. clearUserDetails and hasUserDetails work on the profile fields only, so the identity and
 * roles survive a clear.
 */
package com.brivibex.elstat.model;

import android.text.TextUtils;

import com.brivibex.elstat.model.cloud.BearerToken;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Set;

import org.parceler.Parcel;

public class AuthenticatedUser {
    private String email;
    private BearerToken bearerToken;

    private String fullName;
    private String firstname;
    private String surname;
    private String company;
    private String permissions;
    private int customerId;
    private Set<UserRole> userRoles;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public BearerToken getBearerToken() {
        return bearerToken;
    }

    public void setBearerToken(BearerToken bearerToken) {
        this.bearerToken = bearerToken;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getSurname() {
        return surname;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    public int getCustomerId() {
        return customerId;
    }

    public void setCustomerId(int customerId) {
        this.customerId = customerId;
    }

    public Set<UserRole> getUserRoles() {
        return userRoles;
    }

    public void setUserRoles(Set<UserRole> userRoles) {
        this.userRoles = userRoles;
    }

    /**
     * Empties the profile but leaves email, bearer token and user roles untouched; customerId goes
     * back to 0, the int default.
     */
    public void clearUserDetails() {
        fullName = null;
        firstname = null;
        surname = null;
        company = null;
        permissions = null;
        customerId = 0;
    }

    @JsonIgnore
    public boolean hasUserDetails() {
        return !TextUtils.isEmpty(fullName) || !TextUtils.isEmpty(firstname) || !TextUtils.isEmpty(surname) || !TextUtils.isEmpty(company) || !TextUtils.isEmpty(permissions);
    }

    /**
     * Marked for Parceler so roles can be put in a Parcel; the wrapper writes each role by its
     * name, so a name that was written must still exist as a constant when it is read.
     */
    @Parcel
    public enum UserRole {
        COMPANY_SERVICE_ENGINEER,
        ELSTAT_SERVICE_ENGINEER,
        OEM_SERVICE_ENGINEER,
        COMPANY_SALES_REPRESENTATIVE,
        RETAILER
    }
}
