/*
 * Stand-in for the Cast framework's resource ids (layout), under the name the project's expanded
 * controller uses: the app's R ids of the framework resources in stubs/res.
 */
package com.google.android.gms.a_2;

public final class f {
    public static final int cast_expanded_controller_activity = com.ixnelor.R.layout.cast_expanded_controller_activity;
}
