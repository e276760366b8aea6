/*
 * Reads a double setting from the store, the key-value table or a string resource, parsing text
 * with the standard Double parser. Each method hands back a Result tagged with its source label; a
 * missing key, empty text or text that will not parse returns the caller's default with found
 * false. Nothing here chains the sources, so the caller decides the lookup order.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import app.database.AppInfoLookup;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ViewUtils;

public class DoubleSettings implements SettingSource<Double> {
    private final Context context;
    private final KeyValueDbTable database;
    private AppInfoLookup store;

    public DoubleSettings(Context context, KeyValueDbTable database, AppInfoLookup store) {
        this.context = context;
        this.database = database;
        this.store = store;
    }

    @Override
    public synchronized Result<Double> fromStore(String key, Double defaultValue) {
        if(store != null) {
            Result<String> fromStore = store.findValue(key);
            if (fromStore.isFound()) {
                if (UiUtils.isNotEmpty(fromStore.getValue())) {
                    try {
                        // Double.parseDouble trims surrounding spaces and accepts forms such as "
                        // 2.5 " or "1e3"; "abc" throws and falls through to the not-found Result.
                        return new Result(key, "app_database", Double.parseDouble(fromStore.getValue()), true);
                    } catch (NumberFormatException e) {
                        // will return default below
                    }
                }
                // Reached when the store has the key but its text is empty or not a number.
                return new Result(key, "app_database", defaultValue, false);
            }
        }
        return new Result(key, "app_database", defaultValue, false);
    }

    @Override
    public synchronized Result<Double> fromResources(String key, Double defaultValue) {

        // determine id
        int id = ViewUtils.getResourceId("string", key);

        boolean foundResult = false;
        Double result = defaultValue;
        String source = "resource";

        // load string
        if (id > 0) {
            // The value is kept as a string resource and parsed, so a setting of 2.5 is stored as
            // the text "2.5".
            String resultString = context.getResources().getString(id);
            if (!TextUtils.isEmpty(resultString)) {
                try {
                    // foundResult is set only after parsing succeeds, so a bad string keeps both
                    // the default and found false.
                    result = Double.valueOf(resultString);
                    foundResult = true;
                } catch (NumberFormatException e) {
                    // will return default below
                }
            }
        }

        return new Result(key, source, result, foundResult);
    }

    @Override
    public synchronized Result<Double> fromDatabase(String key, Double defaultValue) {
        Double result = defaultValue;
        boolean foundResult = false;
        String source = "database";

        // check database
        if (database != null && database.isOpen()) {
            try {

                String value = database.getString(key);

                if (!TextUtils.isEmpty(value)) {
                    // If parsing throws, foundResult is never set and the catch below just lets
                    // the default through.
                    result = Double.valueOf(value);
                    foundResult = true;
                }
            } catch (NumberFormatException e) {
                // will return default below
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // Only a missing key is logged; a parse failure is silent.
                LogUtil.logTaggedWarning("DoubleSettings", e.getMessage());
            }
        }

        return new Result(key, source, result, foundResult);
    }
}
