/*
 * Stand-in for the Cast framework's resource ids (dimen), under the name the project's expanded
 * controller uses: the app's R ids of the framework resources in stubs/res.
 */
package com.google.android.gms.a_2;

public final class c {
    public static final int cast_expanded_controller_seekbar_disabled_alpha = com.ixnelor.R.dimen.cast_expanded_controller_seekbar_disabled_alpha;
}
