/*
 * Stand-in for the Cast framework's resource ids (attr), under the name the project's expanded
 * controller uses: the app's R ids of the framework resources in stubs/res.
 */
package com.google.android.gms.a_2;

public final class a_3 {
    public static final int castExpandedControllerStyle = com.ixnelor.R.attr.castExpandedControllerStyle;
}
