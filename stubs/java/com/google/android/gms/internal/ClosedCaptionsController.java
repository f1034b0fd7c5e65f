/*
 * Stand-in for the Cast framework's closed captions controller that the project's
 * expanded controller uses: the button stays disabled, as the media sent here have no text tracks
 * (the tracks dialog it would open in the activity is never needed).
 */
package com.google.android.gms.internal;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class ClosedCaptionsController extends UIController {
    private final View view;

    public ClosedCaptionsController(View view, Activity activity) {
        this.view = view;
    }

    @Override
    public void onMediaStatusUpdated() {
        view.setEnabled(false);
    }
}
