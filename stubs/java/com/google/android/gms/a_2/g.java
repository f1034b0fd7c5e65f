/*
 * Stand-in for the Cast framework's resource ids (string), under the name the project's expanded
 * controller uses: the app's R ids of the framework resources in stubs/res.
 */
package com.google.android.gms.a_2;

public final class g {
    public static final int cast_ad_label = com.ixnelor.R.string.cast_ad_label;
    public static final int cast_casting_to_device = com.ixnelor.R.string.cast_casting_to_device;
    public static final int cast_expanded_controller_loading = com.ixnelor.R.string.cast_expanded_controller_loading;
    public static final int cast_forward_30 = com.ixnelor.R.string.cast_forward_30;
    public static final int cast_invalid_stream_duration_text = com.ixnelor.R.string.cast_invalid_stream_duration_text;
    public static final int cast_invalid_stream_position_text = com.ixnelor.R.string.cast_invalid_stream_position_text;
    public static final int cast_rewind_30 = com.ixnelor.R.string.cast_rewind_30;
    public static final int cast_seek_bar = com.ixnelor.R.string.cast_seek_bar;
    public static final int cast_skip_next = com.ixnelor.R.string.cast_skip_next;
    public static final int cast_skip_prev = com.ixnelor.R.string.cast_skip_prev;
    public static final int cast_play = com.ixnelor.R.string.cast_play;
    public static final int cast_pause = com.ixnelor.R.string.cast_pause;
    public static final int cast_stop = com.ixnelor.R.string.cast_stop;
    public static final int cast_mute = com.ixnelor.R.string.cast_mute;
    public static final int cast_unmute = com.ixnelor.R.string.cast_unmute;
}
