/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer, a version not served on Maven Central): a renderer the
 * player sends messages to (message 1: the surface for video, the volume for audio), kept here.
 */
package com.google.android.exoplayer;

public abstract class TrackRenderer implements ExoPlayer.ExoPlayerComponent {
    protected Object lastMessage;

    @Override
    public void handleMessage(int messageType, Object message) throws ExoPlaybackException {
        lastMessage = message;
    }
}
