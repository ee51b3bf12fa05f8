/*
 * Exposes one permission name as a constant in a nested class.
 */
package com.ralledor.android56.cust;

public final class Manifest {
	public static final class permission {
		public static final String android56 = "getui.permission.GetuiService.com.app365.android56";
	}
}
