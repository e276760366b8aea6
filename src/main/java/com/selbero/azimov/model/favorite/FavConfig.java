/*
 * Builds and caches one shared favorite-tab configuration from the favorite-tab settings JSON,
 * filling in a "fav" style on any entry that has none before TabConfig parses it. When the
 * settings give no array, a one-tab fallback array is parsed instead. reset() drops the cache, so
 * the next getInstance() reads the settings again. isFavorite then tells whether a data type
 * belongs to a tab styled "fav" or "meeting".
 */
package com.selbero.azimov.model.favorite;

import com.selbero.azimov.agenda.LogUtil;

import app.config.SettingsKt;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FavConfig extends TabConfig {
    private static FavConfig instance = null;

    private FavConfig(JSONArray jsonArray) {
        super(jsonArray);
    }

    /**
     * Changes the given array's objects in place, so the parsed tabs and the array both carry the
     * added style; an entry that is not an object is logged and skipped, and the loop goes on with
     * the next.
     */
    private static void ensureStyles(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);
                if (!object.has("style")) {
                    object.put("style", "fav");
                }
            } catch (JSONException ex) {
                LogUtil.logDebugWithError("com.selbero.azimov.model.json.FavConfig", "addBackSupport", ex);
            }
        }
    }

    /**
     * After this call, the next getInstance() builds a new config from whatever the settings hold
     * at that moment.
     */
    public static void reset() {
        instance = null;
    }

    public static FavConfig getInstance() {
        if (instance == null) {
            JSONArray jsonArray = SettingsKt.getFavTabs();
            if (jsonArray != null) {
                ensureStyles(jsonArray);
            }
            if (jsonArray == null) {
                try {
                    jsonArray = new JSONArray("[{\"tab_name\":\"Json is wrong\",\"type\":\"\",\"sql_table\":\"\",\"style\": \"fav\"}]");
                } catch (JSONException ex) {
                    LogUtil.logDebugWithError("com.selbero.azimov.model.json.FavConfig", "getInstance", ex);
                }
            }
            instance = new FavConfig(jsonArray);

        }
        return instance;
    }

    /**
     * Type names are compared ignoring case, but style names are matched exactly; a null dataType
     * never matches, so the result is false.
     */
    public boolean isFavorite(final String dataType) {
        for (Tab tab : tabs) {
            for (String type : tab.getTypes()) {
                if (type.equalsIgnoreCase(dataType) && ("fav".equals(tab.getStyle()) || "meeting".equals(tab.getStyle()))) {
                    return true;
                }
            }
        }
        return false;
    }
}
