/*
 * Stand-in for the Cast framework's resource ids (color), under the name the project's expanded
 * controller uses: the app's R ids of the framework resources in stubs/res.
 */
package com.google.android.gms.a_2;

public final class b {
    public static final int cast_expanded_controller_seek_bar_progress_background_tint_color = com.ixnelor.R.color.cast_expanded_controller_seek_bar_progress_background_tint_color;
}
