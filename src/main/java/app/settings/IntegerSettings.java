/*
 * Reads an integer setting from the store, the key-value table or an integer resource. Store and
 * table text is parsed as a decimal int; empty, missing or unparseable text gives the caller's
 * default with found false. Resource values come straight from getInteger with no parsing. Each
 * call returns a Result tagged with its source label, and the caller decides which sources to try
 * and in what order.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import app.database.AppInfoLookup;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ViewUtils;

public class IntegerSettings implements SettingSource<Integer> {

    private final Context context;
    private final KeyValueDbTable database;
    private AppInfoLookup store;

    public IntegerSettings(Context context, KeyValueDbTable database, AppInfoLookup store) {
        this.context = context;
        this.database = database;
        this.store = store;
    }

    @Override
    public synchronized Result<Integer> fromStore(String key, Integer defaultValue) {
        if(store != null) {
            Result<String> fromStore = store.findValue(key);
            if (fromStore.isFound()) {
                if (UiUtils.isNotEmpty(fromStore.getValue())) {
                    try {
                        // parseInt rejects decimals and out-of-range text: "2.5" and "2147483648"
                        // both throw and end in the not-found Result.
                        return new Result(key, "app_database", Integer.parseInt(fromStore.getValue()), true);
                    } catch (NumberFormatException e) {
                        // will return default below
                    }
                }
                // Key present in the store but not usable as an int, so the default is reported as
                // not found.
                return new Result(key, "app_database", defaultValue, false);
            }
        }
        return new Result(key, "app_database", defaultValue, false);
    }

    @Override
    public synchronized Result<Integer> fromResources(String key, Integer defaultValue) {
        // determine id
        int id = ViewUtils.getResourceId("integer", key);

        boolean foundResult = false;
        Integer result = defaultValue;
        String source = "resource";

        // load integer
        if (id > 0) {
            // Reads an integer resource type directly, unlike the double, float and long classes,
            // which parse string resources.
            result = context.getResources().getInteger(id);
            foundResult = true;
        }

        return new Result(key, source, result, foundResult);
    }

    @Override
    public synchronized Result<Integer> fromDatabase(String key, Integer defaultValue) {
        Integer result = defaultValue;
        boolean foundResult = false;
        String source = "database";

        // check database
        if (database != null && database.isOpen()) {
            try {

                String value = database.getString(key);

                if (!TextUtils.isEmpty(value)) {
                    // Same rules as parseInt above: a value outside the int range throws and keeps
                    // the default, with found false.
                    result = Integer.valueOf(value);
                    foundResult = true;
                }
            } catch (NumberFormatException e) {
                // will return default below
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // Only a missing key is logged; parse failures pass silently through the handler
                // above.
                LogUtil.logTaggedWarning("IntegerSettings", e.getMessage());
            }
        }

        return new Result(key, source, result, foundResult);
    }
}
