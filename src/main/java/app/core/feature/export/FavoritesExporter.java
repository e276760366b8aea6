/*
 * Builds plain text from the favourites of each tab and passes it to UiUtils.sendEmail along with
 * the exportFavorites string. The profile id is fetched once and used as the filter for every
 * query.
 */
package app.core.feature.export;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.favorite.TabConfig.Tab;
import com.selbero.azimov.model.userdata.DatabaseHelper;

import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;

import java.util.List;

/**
 * Shares the user's favourites of the chosen favourite tabs as text: one section per tab, its name
 * followed by the names of its active favourites.
 */
public class FavoritesExporter {

    public static void export(Context context, List<Tab> tabs) {
        String pid = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getProfileId();
        StringBuilder text = new StringBuilder();
        for (Tab tab : tabs) {
            String table;
            // The tab's SQL table, lower-cased, chooses the favourites table. For example, "VENUE"
            // reads VenueFavorites. A tab of any other type is skipped whole, its name included,
            // because the continue comes before the append.
            switch (tab.getSqlTable().toLowerCase()) {
                case "event": table = "EventFavorites"; break;
                case "venue": table = "VenueFavorites"; break;
                case "event_type": table = "EventTypeFavorites"; break;
                case "attendee": table = "AttendeeFavorites"; break;
                default: continue;
            }
            text.append(tab.getName()).append('\n');
            // The table name is always one of the four constants above. The pid is bound as a
            // parameter, and an empty string is used when the profile id is null or empty. The
            // try-with-resources closes the cursor even if a lookup throws.
            try (Cursor c = DatabaseHelper.getDatabase().rawQuery("SELECT serial FROM " + table
                    + " WHERE pid = ? AND active <> 0", new String[] { TextUtils.isEmpty(pid) ? "" : pid })) {
                while (c.moveToNext()) {
                    // Column 0 holds the serial, and the same lower-cased type, for example
                    // "venue", selects the object kind.
                    DataObject item = DataObject.createByType(tab.getSqlTable().toLowerCase(), c.getLong(0));
                    text.append(item.name()).append('\n');
                }
            }
            // A blank line ends each tab's section.
            text.append('\n');
        }
        UiUtils.sendEmail(context, null, context.getString(StringIds2.exportFavorites), text.toString(), null, null);
    }
}
