/*
 * Adapts an ExoPlayer to the app's Player interface, with renderers supplied by a RendererBuilder.
 * The constructor registers the adapter as both the builder's callback and the player's listener.
 * prepare() starts the builder, the builder reports its state and hands over renderers, and
 * onRenderersBuilt prepares the ExoPlayer with them. Playback events come back through
 * onPlayerStateChanged and onPlayerError and are forwarded to the single Player.Listener, which
 * release() drops.
 */
package app.player;

import android.view.Surface;

import app.config.SettingsKt;
import app.player.source.RendererBuilder;

import com.google.android.exoplayer.ExoPlaybackException;
import com.google.android.exoplayer.ExoPlayer;
import com.google.android.exoplayer.TrackRenderer;

public class ExoPlayerAdapter implements Player, ExoPlayer.Listener, RendererBuilder.Callback {
    protected ExoPlayer player;
    protected Surface surface;
    protected RendererBuilder rendererBuilder;
    protected Listener listener;

    public ExoPlayerAdapter(final RendererBuilder rendererBuilder) {
        this.rendererBuilder = rendererBuilder;
        rendererBuilder.setCallback(this);

        //buffer settings for the player
        final int minBufferMs = SettingsKt.getMediaPlayerMinBufferMs();
        final int minRebufferMs = SettingsKt.getMediaPlayerMinRebufferMs();
        // ExoPlayer is created with the builder's renderer count before any renderer exists; both
        // builders shown report 1.
        player = ExoPlayer.Factory.newInstance(rendererBuilder.getRendererCount(), minBufferMs, minRebufferMs);
        player.addListener(this);
    }

    /**
     * Sends the surface to renderer index 0 as message type 1. While playing, it blocks until the
     * playback thread has applied the surface; otherwise it only queues the message. Nothing is
     * sent if the builder returns no renderer for that index.
     */
    private void updateSurface(boolean isPlaying) {
        final TrackRenderer renderer = rendererBuilder.getRenderer(0);
        if (renderer != null) {
            if (isPlaying) {
                player.blockingSendMessage(renderer, 1, surface);
            } else {
                player.sendMessage(renderer, 1, surface);
            }
        }
    }

    @Override
    public void release() {
        // The player is released before the builder. The listener is nulled last, so later events
        // are dropped by the null checks.
        player.release();
        rendererBuilder.release();
        listener = null;
    }

    @Override
    public void onPlayerError(final ExoPlaybackException error) {
        if (listener != null) {
            listener.onError(error);
        }
    }

    @Override
    public void onPlayWhenReadyCommitted() {

    }

    @Override
    public void onStateChanged(int state) {
        //while the renderers are being built, report buffering
        if (listener != null && state == 1) {
            // Only builder state 1 is forwarded. Builder state 2 (built) is dropped, and later
            // states come from onPlayerStateChanged().
            listener.onStateChanged(player.getPlayWhenReady(), 2);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        if (listener == null) {
            return;
        }
        //the buffering state is not passed on to the listener
        if (playbackState != 2) {
            listener.onStateChanged(playWhenReady, playbackState);
        }
    }

    @Override
    public void onRenderersBuilt(TrackRenderer[] renderers) {
        updateSurface(false);
        // The surface message is queued ahead of the prepare call.
        player.prepare(renderers);
    }

    @Override
    public long getCurrentPosition() {
        return player.getCurrentPosition();
    }

    @Override
    public long getDuration() {
        return player.getDuration();
    }

    @Override
    public int getState() {
        //the player has no built renderers, so we're buffering
        if (rendererBuilder.getState() == 1) {
            // Covers the window between prepare() and onRenderersBuilt, when the ExoPlayer has no
            // renderers yet. Returning 2 matches what onStateChanged forwards during that window.
            return 2;
        }

        //otherwise just pass through
        return player.getPlaybackState();
    }

    @Override
    public boolean getPlayWhenReady() {
        return player.getPlayWhenReady();
    }

    @Override
    public void seekTo(long positionMs) {
        player.seekTo(positionMs);
    }

    @Override
    public void setPlayWhenReady(boolean playWhenReady) {
        player.setPlayWhenReady(playWhenReady);
    }

    @Override
    public int getBufferedPercentage() {
        return player.getBufferedPercentage();
    }

    @Override
    public void prepare() {
        rendererBuilder.buildRenderers();
    }

    @Override
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void setVolume(float volume) {
        final TrackRenderer renderer = rendererBuilder.getRenderer(1);
        if (renderer != null) {
            // Clamps to 0..1, so 1.5 becomes 1.0 and -0.2 becomes 0.0, then sends the value as
            // message type 1 to renderer index 1.
            volume = Math.min(Math.max(volume, 0.0f), 1.0f);
            player.sendMessage(renderer, 1, volume);
        }
    }
}
