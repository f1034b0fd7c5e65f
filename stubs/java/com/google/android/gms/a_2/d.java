/*
 * Stand-in for the Cast framework's resource ids (drawable), under the name the project's expanded
 * controller uses: the app's R ids of the framework resources in stubs/res.
 */
package com.google.android.gms.a_2;

public final class d {
    public static final int cast_expanded_controller_seekbar_thumb = com.ixnelor.R.drawable.cast_expanded_controller_seekbar_thumb;
    public static final int cast_expanded_controller_seekbar_track = com.ixnelor.R.drawable.cast_expanded_controller_seekbar_track;
    public static final int quantum_ic_keyboard_arrow_down_white_36 = com.ixnelor.R.drawable.quantum_ic_keyboard_arrow_down_white_36;
}
