package com.selbero.azimov.view;

import android.content.Context;
import android.widget.MediaController;

/**
 * MediaController that stays shown until hideControls() is called (MusicPlayerController hides it
 * on completion, release or after a pause), not on its own timeout or an outside touch.
 */
public class PlaybackControls extends MediaController {

    public PlaybackControls(Context context) {
        super(context);
    }

    @Override
    public void hide() {
    }

    public void hideControls() {
        super.hide();
    }
}
