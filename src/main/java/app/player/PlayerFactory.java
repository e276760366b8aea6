/*
 * Contract for creating a Player from a content URI and type.
 */
package app.player;

import android.content.Context;
import android.net.Uri;

public interface PlayerFactory {
    public Player createPlayer(final Context context, final Uri uri, final int type);
}
