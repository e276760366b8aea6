/*
 * Stand-in for ExoPlayer r1 (com.google.android.exoplayer, a version not served on Maven Central): the audio
 * renderer over a sample source; it keeps its source and the stream type (no decoding here).
 */
package com.google.android.exoplayer;

import android.os.Handler;
import com.google.android.exoplayer.audio.AudioCapabilities;

public class MediaCodecAudioTrackRenderer extends TrackRenderer {
    public final SampleSource source;
    public final int streamType;

    public MediaCodecAudioTrackRenderer(SampleSource source, MediaCodecSelector selector, Object drmSessionManager,
            boolean playClearSamplesWithoutKeys, Handler eventHandler, Object eventListener,
            AudioCapabilities audioCapabilities, int streamType) {
        this.source = source;
        this.streamType = streamType;
    }
}
