/*
 * MediaController that shows and hides a support ActionBar together with itself, and serves as a
 * PlayerController for IjkVideoView. Views placed in extraViews are set to GONE and forgotten on
 * each hide.
 */
package com.ixnelor.media;

import android.content.Context;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.MediaController;

import java.util.ArrayList;

public final class ActionBarMediaController
        extends MediaController
        implements PlayerController {

    private ArrayList<View> extraViews = new ArrayList<>();
    private ActionBar actionBar;

    public ActionBarMediaController(Context context) {
        super(context);
    }

    /**
     * Brings the bar into line with the controller's visibility at the moment it is attached.
     */
    public final void setSupportActionBar(ActionBar actionBar) {
        this.actionBar = actionBar;
        if (isShowing()) {
            actionBar.show();
        } else {
            actionBar.hide();
        }
    }

    @Override
    public final void show() {
        // Uses a 5000 ms timeout. The inherited show(int), which IjkVideoView calls as show(0),
        // does not touch the action bar.
        super.show(5000);
        if (actionBar != null) {
            actionBar.show();
        }
    }

    @Override
    public final void hide() {
        super.hide();

        if (actionBar != null) {
            actionBar.hide();
        }

        for (View v : extraViews) {
            v.setVisibility(View.GONE);
        }
        extraViews.clear();
    }
}
