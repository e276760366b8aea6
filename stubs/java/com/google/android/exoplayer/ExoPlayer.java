/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer, a version not served on Maven Central): the player
 * engine as app/player calls it. It keeps the playback state, play/pause, position (clock while playing) and
 * seek, hands messages to renderers and tells its listeners; it decodes nothing.
 */
package com.google.android.exoplayer;

import android.os.SystemClock;
import java.util.concurrent.CopyOnWriteArrayList;

public interface ExoPlayer {
    int STATE_IDLE = 1, STATE_PREPARING = 2, STATE_BUFFERING = 3, STATE_READY = 4, STATE_ENDED = 5;
    long UNKNOWN_TIME = -1;

    interface Listener {
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        void onPlayWhenReadyCommitted();
        void onPlayerError(ExoPlaybackException error);
    }

    interface ExoPlayerComponent {
        void handleMessage(int messageType, Object message) throws ExoPlaybackException;
    }

    void addListener(Listener listener);
    void prepare(TrackRenderer... renderers);
    void sendMessage(ExoPlayerComponent target, int messageType, Object message);
    void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message);
    void release();
    int getPlaybackState();
    boolean getPlayWhenReady();
    void setPlayWhenReady(boolean playWhenReady);
    void seekTo(long positionMs);
    long getCurrentPosition();
    long getDuration();
    int getBufferedPercentage();

    final class Factory {
        private Factory() {}

        public static ExoPlayer newInstance(int rendererCount, int minBufferMs, int minRebufferMs) {
            // All three arguments are ignored; every player is the same clock-only implementation.
            return new Impl();
        }
    }

    final class Impl implements ExoPlayer {
        private final CopyOnWriteArrayList<Listener> listeners = new CopyOnWriteArrayList<>();
        private int state = STATE_IDLE;
        private boolean playWhenReady;
        private long position, startedAt;

        private void setState(int newState) {
            state = newState;
            for (Listener l : listeners) l.onPlayerStateChanged(playWhenReady, state);
        }

        @Override public void addListener(Listener listener) { listeners.add(listener); }
        /**
         * The renderers are ignored and the state jumps straight to ready, skipping preparing and
         * buffering, so listeners only ever see STATE_READY.
         */
        @Override public void prepare(TrackRenderer... renderers) { position = 0; setState(STATE_READY); }

        @Override public void sendMessage(ExoPlayerComponent target, int messageType, Object message) {
            try {
                target.handleMessage(messageType, message);
            } catch (ExoPlaybackException e) {
                for (Listener l : listeners) l.onPlayerError(e);
            }
        }

        @Override public void blockingSendMessage(ExoPlayerComponent target, int messageType, Object message) {
            sendMessage(target, messageType, message);
        }

        @Override public void release() { position = getCurrentPosition(); state = STATE_IDLE; listeners.clear(); }
        @Override public int getPlaybackState() { return state; }
        @Override public boolean getPlayWhenReady() { return playWhenReady; }

        @Override public void setPlayWhenReady(boolean play) {
            if (play == playWhenReady) return;
            position = getCurrentPosition();
            startedAt = SystemClock.elapsedRealtime();
            playWhenReady = play;
            for (Listener l : listeners) l.onPlayWhenReadyCommitted();
            if (state != STATE_IDLE) setState(state);
        }

        @Override public void seekTo(long positionMs) { position = positionMs; startedAt = SystemClock.elapsedRealtime(); }

        @Override public long getCurrentPosition() {
            return playWhenReady && state == STATE_READY ? position + SystemClock.elapsedRealtime() - startedAt : position;
        }

        /**
         * Duration is always unknown in this stub, since no media is read.
         */
        @Override public long getDuration() { return UNKNOWN_TIME; }
        @Override public int getBufferedPercentage() { return state == STATE_READY ? 100 : 0; }
    }
}
