/*
 * Stand-in for the Cast framework's seek bar listener: hands the seek bar's changes to its
 * UIMediaController.
 */
package com.google.android.gms.cast.framework.media.uicontroller;

import android.widget.SeekBar;

/**
 * Passes each seek bar callback, with its arguments unchanged, to its UIMediaController.
 */
public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
    private final UIMediaController controller;

    public SeekBarChangeListener(UIMediaController controller) {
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
