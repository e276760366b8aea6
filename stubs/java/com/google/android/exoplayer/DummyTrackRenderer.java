/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer, a version not served on Maven Central): a renderer with
 * nothing to render.
 */
package com.google.android.exoplayer;

public final class DummyTrackRenderer extends TrackRenderer {}
