/*
 * Reads a string setting from the store, the key-value table or a string resource, returning a
 * Result tagged with its source. No text is parsed, so any string a source yields counts as found;
 * only a missing source or key gives back the caller's default with found false. The caller
 * decides the order in which sources are tried.
 */
package app.settings;

import android.content.Context;

import app.database.AppInfoLookup;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ViewUtils;

public class StringSettings implements SettingSource<String> {
    private final Context context;
    private final KeyValueDbTable database;
    private AppInfoLookup store;

    public StringSettings(Context context, KeyValueDbTable database, AppInfoLookup store) {
        this.context = context;
        this.database = database;
        this.store = store;
    }

    @Override
    public Result<String> fromStore(String key, String value) {
        if(store != null) {
            // The store's Result is returned unchanged, so its source label and found flag apply
            // and the value argument is not used.
            return store.findValue(key);
        } else {
            return new Result(key, "app_database", value, false);
        }
    }

    @Override
    public synchronized Result<String> fromResources(String key, String defaultValue) {
        // determine id
        int id = ViewUtils.getResourceId("string", key);

        boolean foundResult = false;
        String result = defaultValue;
        String source = "resource";

        // load string
        if (id > 0) {
            // A positive id is treated as found before the string is read, so an empty resource
            // string still counts.
            foundResult = true;
            result = context.getString(id);
        }

        return new Result(key, source, result, foundResult);
    }

    @Override
    public synchronized Result<String> fromDatabase(String key, String defaultValue) {
        String result = defaultValue;
        boolean foundResult = false;
        String source = "database";

        // check database
        if (database != null && database.isOpen()) {
            try {
                // Any text returned, empty included, counts as found; only a missing key keeps the
                // default.
                result = database.getString(key);
                foundResult = true;
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // The warning is logged and the not-found Result with the default is returned
                // below.
                LogUtil.logTaggedWarning("StringSettings", e.getMessage());
            }
        }

        return new Result(key, source, result, foundResult);
    }

}
