/*
 * Stand-in for the Cast framework's seek bar listener, under the name the project's expanded
 * controller uses: hands the seek bar's changes to its UIMediaController (b).
 */
package com.google.android.gms.cast.framework.media.a;

import android.widget.SeekBar;

public class c implements SeekBar.OnSeekBarChangeListener {
    private final b controller;

    public c(b controller) {
        this.controller = controller;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        controller.onSeekBarProgressChanged(seekBar, progress, fromUser);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        controller.onSeekBarStartTrackingTouch(seekBar);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        controller.onSeekBarStopTrackingTouch(seekBar);
    }
}
