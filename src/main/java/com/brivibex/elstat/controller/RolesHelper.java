/*
 * Static checks of whether a user's role set holds any role from a fixed group; a null or empty
 * set always gives false. Several methods test identical groups, so editing one leaves the others
 * unchanged.
 */
package com.brivibex.elstat.controller;

import com.brivibex.elstat.model.AuthenticatedUser;

import java.util.Set;

public class RolesHelper
{
	/**
	 * Tests the same three roles as isCompanyStaffForAccess, isServiceOrSalesRepresentative and
	 * isCompanyServiceOrSales: both service engineer roles plus the company sales representative.
	 */
	public static boolean isServiceOrSalesStaff(Set<AuthenticatedUser.UserRole> roles)
	{
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.COMPANY_SALES_REPRESENTATIVE));
	}

	/**
	 * Adds RETAILER to the three staff roles; hasRetailerAccess tests the same four.
	 */
	public static boolean isServiceStaffOrRetailer(Set<AuthenticatedUser.UserRole> roles)
	{
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.COMPANY_SALES_REPRESENTATIVE) ||
				roles.contains(AuthenticatedUser.UserRole.RETAILER));

	}


	public static boolean isCompanyStaffForAccess(Set<AuthenticatedUser.UserRole> roles)
	{
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.COMPANY_SALES_REPRESENTATIVE));
	}

	public static boolean hasRetailerAccess(Set<AuthenticatedUser.UserRole> roles)
	{
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.COMPANY_SALES_REPRESENTATIVE) ||
				roles.contains(AuthenticatedUser.UserRole.RETAILER));
	}

	public static boolean isServiceOrSalesRepresentative(Set<AuthenticatedUser.UserRole> roles)
	{
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER) ||
								roles.contains(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER) ||
								roles.contains(AuthenticatedUser.UserRole.COMPANY_SALES_REPRESENTATIVE));
	}

	/**
	 * OEM_SERVICE_ENGINEER appears in no other group here, so a user holding only that role fails
	 * every other check.
	 */
	public static boolean isOemServiceEngineer(Set<AuthenticatedUser.UserRole> roles){
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.OEM_SERVICE_ENGINEER));
	}

	/**
	 * Tests only the two service engineer roles, as isServiceEngineer and isServiceEngineerAny
	 * also do; sales representatives and retailers alone give false.
	 */
	public static boolean isCompanyOrElstatServiceEngineer(Set<AuthenticatedUser.UserRole> roles){
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER) ||
								roles.contains(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER));
	}

	public static boolean isServiceEngineer(Set<AuthenticatedUser.UserRole> roles){
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER) ||
								roles.contains(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER));
	}

	public static boolean isCompanyServiceOrSales(Set<AuthenticatedUser.UserRole> roles){
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER) ||
				roles.contains(AuthenticatedUser.UserRole.COMPANY_SALES_REPRESENTATIVE));
	}

	public static boolean isServiceEngineerAny(Set<AuthenticatedUser.UserRole> roles){
		return roles != null && (roles.contains(AuthenticatedUser.UserRole.COMPANY_SERVICE_ENGINEER) ||
								roles.contains(AuthenticatedUser.UserRole.ELSTAT_SERVICE_ENGINEER));
	}
}
