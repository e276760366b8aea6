/*
 * Plays a single audio stream from a URL and drives a PlaybackControls widget, which calls back
 * into this class through the MediaController.MediaPlayerControl methods. The MediaPlayer is
 * created lazily on the first play, reset for each new URL, and started from its prepared
 * callback. release frees it, so the next play creates a fresh one. After a pause, a delayed task
 * hides the controls unless playback restarts within three seconds.
 */
package com.selbero.azimov.agenda;

import android.app.Activity;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.MediaController;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.view.PlaybackControls;

public class MusicPlayerController implements MediaController.MediaPlayerControl {

    private MediaPlayer mediaPlayer;
    private PlaybackControls controller;
    private Handler handler;
    /**
     * paused is set only by pause and cleared only by play, while hideOnIdle is cleared by start;
     * both must hold for the delayed hide to act.
     */
    private boolean paused = false;
    private boolean hideOnIdle = true;

    private Runnable hideControllerTask = new Runnable() {
        @Override
        public void run() {
            if(hideOnIdle && paused) {
                controller.hideControls();
            }
        }
    };

    public MusicPlayerController(Activity activity, View anchorView) {
        this.controller = new PlaybackControls(activity);
        this.controller.setMediaPlayer(this);
        this.controller.setAnchorView(anchorView);
        this.handler = new Handler();
    }

    private void prepareMediaPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Preparation is asynchronous, so playback begins here rather than in play.
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // Start the media player!
                start();

                // Ensures controls displayed later
                controller.show(0);
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                hideController();
            }
        });
    }

    public void hideController() {
        this.controller.hideControls();
    }

    public void play(String url) {
        if(mediaPlayer == null) {
            prepareMediaPlayer();
        }

        try {
            paused = false;

            // Start from scratch
            mediaPlayer.reset();

            // An empty URL only shows a message, and the player is left reset and idle.
            if (TextUtils.isEmpty(url)) {
                MessageBuilder.create()
                        .text(StringIds2.missingMediaUrl)
                        .show();
            } else {
                mediaPlayer.setDataSource(url);

                mediaPlayer.prepareAsync();
                controller.setEnabled(true);

                // Ensures controls displayed later
                controller.show(0);
            }
        } catch (Exception ex) {
            LogUtil.logTaggedErrorWithThrowable("QuickMusicPlayer", "Error", ex);
        }
    }

    public void release() {
        if(mediaPlayer != null) {
            try {
                mediaPlayer.stop();
            } catch (IllegalStateException ex) {
                // Ignored: the player was not in a stoppable state
            }
            mediaPlayer.release();
            // Nulling the field makes the next play build a new player, because a released
            // MediaPlayer cannot be reused.
            mediaPlayer = null;
        }

        // The controls are hidden even when no player was ever created.
        controller.hideControls();
    }

    @Override
    public void start() {
        hideOnIdle = false;
        this.mediaPlayer.start();
    }

    @Override
    public void pause() {
        this.mediaPlayer.pause();

        paused = true;
        hideOnIdle = true;
        // Removing the pending task first means repeated pauses restart the three-second delay
        // instead of stacking hides.
        handler.removeCallbacks(hideControllerTask);
        handler.postDelayed(hideControllerTask, 3000L);
    }

    @Override
    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    @Override
    public int getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    @Override
    public void seekTo(int pos) {
        mediaPlayer.seekTo(pos);
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // Buffering progress is not tracked, so the controls always see 0 percent.
        return 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return 0;
    }
}
