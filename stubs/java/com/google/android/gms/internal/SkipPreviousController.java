/*
 * Stand-in for the Cast framework's skip previous controller that the project's expanded
 * controller uses: the button stays disabled, as the device has no queue to go back in.
 */
package com.google.android.gms.internal;

import android.view.View;

import com.google.android.gms.cast.framework.media.uicontroller.UIController;

public class SkipPreviousController extends UIController {
    private final View view;

    public SkipPreviousController(View view) {
        this.view = view;
    }

    @Override
    public void onMediaStatusUpdated() {
        view.setEnabled(false);
    }
}
