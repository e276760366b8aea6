/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer, a version not served on Maven Central): a source of
 * media samples.
 */
package com.google.android.exoplayer;

public interface SampleSource {}
