/*
 * Stand-in for the Cast framework's resource ids (style), under the name the project's expanded
 * controller uses: the app's R ids of the framework resources in stubs/res.
 */
package com.google.android.gms.a_2;

public final class h {
    public static final int CastExpandedController = com.ixnelor.R.style.CastExpandedController;
}
