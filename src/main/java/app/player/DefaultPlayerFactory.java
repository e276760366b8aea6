/*
 * Creates Player instances: createPlayer hands off to buildPlayer with a canPlay of 3, and
 * buildPlayer picks the renderer source that the returned ExoPlayerAdapter wraps.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

import app.player.source.ExoRendererBuilder;
import app.player.source.RendererBuilder;
import app.player.source.StubRendererBuilder;

import com.google.android.exoplayer.util.Util;
import com.selbero.azimov.StringIds2;

public class DefaultPlayerFactory implements PlayerFactory {
    @Override
    public Player createPlayer(Context context, Uri contentUri, int contentType) {
        //just pass through to build player
        return buildPlayer(context, contentUri, contentType, 3);
    }

    /**
     * Only contentType 0 with canPlay 3 gets a real ExoRendererBuilder; for example contentType 1,
     * or canPlay 2, falls back to StubRendererBuilder.
     */
    public Player buildPlayer(final Context context, final Uri contentUri, final int contentType, final int canPlay) {
        RendererBuilder rendererBuilder;
        if (contentType == 0 && canPlay == 3) {
            final Uri uri = contentUri;
            // The user agent is built from the app's name resource and passed to the data source.
            final String userAgent = Util.getUserAgent(context, context.getString(StringIds2.user_agent_name));
            rendererBuilder = new ExoRendererBuilder(context, userAgent, uri);
        } else {
            rendererBuilder = new StubRendererBuilder();
        }
        return new ExoPlayerAdapter(rendererBuilder);
    }
}
