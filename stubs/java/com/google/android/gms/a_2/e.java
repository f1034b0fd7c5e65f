/*
 * Stand-in for the Cast framework's resource ids (id), under the name the project's expanded
 * controller uses: the app's R ids of the framework resources in stubs/res.
 */
package com.google.android.gms.a_2;

public final class e {
    public static final int ad_container = com.ixnelor.R.id.ad_container;
    public static final int ad_image_view = com.ixnelor.R.id.ad_image_view;
    public static final int ad_in_progress_label = com.ixnelor.R.id.ad_in_progress_label;
    public static final int ad_label = com.ixnelor.R.id.ad_label;
    public static final int background_image_view = com.ixnelor.R.id.background_image_view;
    public static final int background_place_holder_image_view = com.ixnelor.R.id.background_place_holder_image_view;
    public static final int blurred_background_image_view = com.ixnelor.R.id.blurred_background_image_view;
    public static final int button_0 = com.ixnelor.R.id.button_0;
    public static final int button_1 = com.ixnelor.R.id.button_1;
    public static final int button_2 = com.ixnelor.R.id.button_2;
    public static final int button_3 = com.ixnelor.R.id.button_3;
    public static final int button_play_pause_toggle = com.ixnelor.R.id.button_play_pause_toggle;
    public static final int cast_button_type_closed_caption = com.ixnelor.R.id.cast_button_type_closed_caption;
    public static final int cast_button_type_custom = com.ixnelor.R.id.cast_button_type_custom;
    public static final int cast_button_type_empty = com.ixnelor.R.id.cast_button_type_empty;
    public static final int cast_button_type_forward_30_seconds = com.ixnelor.R.id.cast_button_type_forward_30_seconds;
    public static final int cast_button_type_mute_toggle = com.ixnelor.R.id.cast_button_type_mute_toggle;
    public static final int cast_button_type_play_pause_toggle = com.ixnelor.R.id.cast_button_type_play_pause_toggle;
    public static final int cast_button_type_rewind_30_seconds = com.ixnelor.R.id.cast_button_type_rewind_30_seconds;
    public static final int cast_button_type_skip_next = com.ixnelor.R.id.cast_button_type_skip_next;
    public static final int cast_button_type_skip_previous = com.ixnelor.R.id.cast_button_type_skip_previous;
    public static final int end_text = com.ixnelor.R.id.end_text;
    public static final int expanded_controller_layout = com.ixnelor.R.id.expanded_controller_layout;
    public static final int live_stream_indicator = com.ixnelor.R.id.live_stream_indicator;
    public static final int live_stream_seek_bar = com.ixnelor.R.id.live_stream_seek_bar;
    public static final int loading_indicator = com.ixnelor.R.id.loading_indicator;
    public static final int seek_bar = com.ixnelor.R.id.seek_bar;
    public static final int seek_bar_controls = com.ixnelor.R.id.seek_bar_controls;
    public static final int start_text = com.ixnelor.R.id.start_text;
    public static final int status_text = com.ixnelor.R.id.status_text;
    public static final int toolbar = com.ixnelor.R.id.toolbar;
}
