/*
 * Builds one audio renderer that streams the given URI through an extractor-based sample source,
 * with buffer sizes read from settings. buildRenderers runs synchronously on the calling thread,
 * moving the state from 0 to 1 to 2 and then passing the renderers to the callback. setCallback
 * must come first for any of this to be reported.
 */
package app.player.source;

import android.content.Context;
import android.net.Uri;

import app.config.SettingsKt;

import com.google.android.exoplayer.extractor.ExtractorSampleSource;
import com.google.android.exoplayer.MediaCodecAudioTrackRenderer;
import com.google.android.exoplayer.MediaCodecSelector;
import com.google.android.exoplayer.TrackRenderer;
import com.google.android.exoplayer.upstream.DefaultAllocator;
import com.google.android.exoplayer.upstream.DefaultUriDataSource;

/**
 * Builds ExoPlayer renderers from a URI
 *
 */
public class ExoRendererBuilder implements RendererBuilder {
    protected String userAgent;
    protected Uri uri;
    protected Context context;

    protected TrackRenderer[] renderers;
    protected int state = 0;
    protected RendererBuilder.Callback callback;

    public ExoRendererBuilder(final Context context, final String userAgent, final Uri uri) {
        this.context = context;
        this.userAgent = userAgent;
        this.uri = uri;
    }


    /**
     * The state is stored before notifying, so getState called inside the callback already returns
     * the new value.
     */
    private void setState(final int newState) {
        state = newState;
        if (callback != null) {
            callback.onStateChanged(newState);
        }
    }

    @Override
    public void release() {
        this.cancel();
        callback = null;
        renderers = null;
        context = null;
        uri = null;
        userAgent = null;
    }

    /**
     * @return how many  {@link TrackRenderer} this builder creates
     */
    @Override
    public int getRendererCount() {
        return 1;
    }

    /**
     * @param rendererIndex the index of the renderer
     * @return the TrackRenderer matching that index
     */
    @Override
    public TrackRenderer getRenderer(final int rendererIndex) {
        // Only index 1 yields the audio renderer, which is stored at array slot 0. For example,
        // getRenderer(1) after building returns it, while getRenderer(0), or any call before
        // building, returns null.
        if (renderers == null || renderers.length <= 0 || rendererIndex != 1) {
            return null;
        }
        return renderers[0];
    }

    @Override
    public void setCallback(final RendererBuilder.Callback callback) {
        this.callback = callback;
    }


    /**
     * Call to build the renderers
     */
    @Override
    public void buildRenderers() {
        setState(1);

        // Example: a segment setting of 64 KB gives bufferSize 65536. A count of 256 then gives
        // 65536 × 256 = 16777216 bytes, the total buffer passed to the sample source, while the
        // allocator hands out 65536-byte pieces.
        final int bufferSize = SettingsKt.getMediaPlayerAudioBufferSegmentSizeKb() * 1024;
        final int segments = bufferSize * SettingsKt.getMediaPlayerAudioBufferSegmentCount();
        final DefaultAllocator allocator = new DefaultAllocator(bufferSize);
        final DefaultUriDataSource dataSource = new DefaultUriDataSource(context, userAgent);
        final ExtractorSampleSource sampleSource = new ExtractorSampleSource(uri, dataSource, allocator, segments);
        // No DRM session manager, event handler or event listener is passed, so renderer events
        // are not reported to any listener here.
        final TrackRenderer audioRenderer = new MediaCodecAudioTrackRenderer(sampleSource, MediaCodecSelector.DEFAULT, null, true,
                null, null, com.google.android.exoplayer.audio.AudioCapabilities.getCapabilities(context), 3);

        renderers = new TrackRenderer[this.getRendererCount()];
        renderers[0] = audioRenderer;
        // State 2 is set before the callback, so the adapter prepares the player while the builder
        // already reports 2.
        setState(2);
        if (callback != null) {
            callback.onRenderersBuilt(renderers);
        }
    }

    @Override
    public int getState() {
        return state;
    }

    public void cancel() {


    }
}
