/*
 * Declares the calls a playback control bar supports: showing, hiding, enabling, anchoring and
 * attaching a MediaPlayerControl.
 */
package com.reactlibrary;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {
    void hide();

    boolean isShowing();

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void show(int timeout);

    void show();
}
