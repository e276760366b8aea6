/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer, a version not served on Maven Central): the device's
 * audio output capabilities (plain PCM, 8 channels as the r1 default).
 */
package com.google.android.exoplayer.audio;

import android.content.Context;

public final class AudioCapabilities {
    public final int maxChannelCount;

    private AudioCapabilities(int maxChannelCount) { this.maxChannelCount = maxChannelCount; }

    public static AudioCapabilities getCapabilities(Context context) { return new AudioCapabilities(8); }
}
