/*
 * Supplies a placeholder renderer when no real source is used. It follows the same build steps as
 * ExoRendererBuilder, but the renderers are delivered before state 2.
 */
package app.player.source;

import com.google.android.exoplayer.DummyTrackRenderer;
import com.google.android.exoplayer.TrackRenderer;

/**
 * Supplies a single placeholder {@link TrackRenderer} so the player can be prepared.
 * Renderers are built synchronously.
 *
 */
public class StubRendererBuilder implements RendererBuilder {
    protected RendererBuilder.Callback callback;
    protected int state = 0;
    protected TrackRenderer[] renderers;

    private void setState(final int newState) {
        state = newState;
        if (callback != null) {
            callback.onStateChanged(newState);
        }
    }

    @Override
    public void release() {
        // Only the callback is dropped; the built renderers stay referenced.
        callback = null;
    }

    @Override
    public int getRendererCount() {
        return 1;
    }

    @Override
    public TrackRenderer getRenderer(final int rendererIndex) {
        // The index is ignored. Once built, every index returns the single placeholder; before
        // building, every index returns null.
        return renderers == null ? null : renderers[0];
    }

    @Override
    public void setCallback(final RendererBuilder.Callback callback) {
        this.callback = callback;
    }

    /**
     * Build the renderers
     */
    @Override
    public void buildRenderers() {
        setState(1);

        renderers = new TrackRenderer[this.getRendererCount()];
        renderers[0] = new DummyTrackRenderer();

        // The renderers reach the callback while the state is still 1; state 2 is announced
        // afterwards.
        callback.onRenderersBuilt(renderers);
        setState(2);
    }

    @Override
    public int getState() {
        return state;
    }
}
