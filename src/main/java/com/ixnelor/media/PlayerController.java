/*
 * Controller contract that IjkVideoView uses to attach, enable, show and hide a playback control
 * UI.
 */
package com.ixnelor.media;

import android.view.View;
import android.widget.MediaController;

public interface PlayerController {
    void hide();
    boolean isShowing();
    void setAnchorView(View view);
    void setEnabled(boolean enabled);
    void setMediaPlayer(MediaController.MediaPlayerControl player);
    void show();
    void show(int timeout);
}
