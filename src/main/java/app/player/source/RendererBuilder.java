package app.player.source;

import com.google.android.exoplayer.TrackRenderer;

/**
 * Implementations report state 0 before building, 1 while building and 2 once the renderers exist.
 */
public interface RendererBuilder {
    public interface Callback {
        /** Called with 1 while the renderers are being built and 2 once they are created
         * */
        public void onStateChanged(final int newState);

        /**
         * Receives an array whose length equals getRendererCount().
         */
        public void onRenderersBuilt(TrackRenderer[] renderers);
    }

    /**
     * Cleans up any resources in use
     */
    void release();

    /**
     * @return how many {@link TrackRenderer} this builder creates
     */
    int getRendererCount();

    /**
     * @param rendererIndex the index of the renderer
     * @return the {@link TrackRenderer} matching that index
     */
    TrackRenderer getRenderer(final int rendererIndex);

    /**
     * sets the listener that gets called when a new renderer is created
     * @param callback the callback to notify
     */
    void setCallback(final RendererBuilder.Callback callback);

    /**
     * Call to build the renderers
     */
    void buildRenderers();

    /** @return the current state of the builder */
    int getState();
}
