/*
 * Plays audio links sent over MainThreadBus through a MusicPlayerController built on a persistent
 * player view. The controller is subscribed only between onResume and onPause, so each TextHolder
 * posted in that window has its text played. The Refreshable hooks report playback as refreshing,
 * pause on refresh, and release the player on stop.
 */
package com.selbero.azimov.answers;

import android.app.Activity;
import android.view.View;

import com.selbero.azimov.agenda.MusicPlayerController;
import com.selbero.azimov.contracts.Refreshable;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.TextHolder;

import com.squareup.otto.Subscribe;

public class AudioPlayerController implements Refreshable {

    private MusicPlayerController player;

    public AudioPlayerController(View persistentPlayerView,
                                 Activity currentActivity) {
        player = new MusicPlayerController(currentActivity, persistentPlayerView);
    }

    @Override
    public void onResume() {
        MainThreadBus.register(this);
    }

    @Override
    public void onStop() {
        player.release();
    }

    @Override
    public void onPause() {
        MainThreadBus.unregister(this);
    }

    @Subscribe
    public void onPlayUrl(TextHolder text) {
        player.play(text.text);
    }

    @Override
    public boolean isRefreshing() {
        try {
            // Any exception from the player is reported as not playing instead of reaching the
            // caller.
            return player.isPlaying();
        } catch (Exception e) {
            return false;
        }
    }

    @Override
    public void refresh() {
        player.pause();
    }
}
