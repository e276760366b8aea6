/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer, a version not served on Maven Central): a playback error.
 */
package com.google.android.exoplayer;

public class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) { super(message); }
    public ExoPlaybackException(Throwable cause) { super(cause); }
}
