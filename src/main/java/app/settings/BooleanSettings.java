/*
 * Reads a boolean setting from one of three sources, each giving a Result that carries the key, a
 * source label and whether a value was really found. The caller picks the source and the order of
 * lookups; no method here falls back to another. Text from the store or the key-value table counts
 * only if it matches, ignoring case, one of the words in the two lists below; any other text keeps
 * the caller's default and reports not found. The resource source reads a bool resource directly,
 * with no word matching.
 */
package app.settings;

import android.content.Context;
import android.text.TextUtils;

import app.database.AppInfoLookup;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.KeyValueDbTable;
import com.selbero.azimov.model.ViewUtils;

public class BooleanSettings implements SettingSource<Boolean> {

    /**
     * True words are tried first, then false words; the lists share no word, so the order cannot
     * change the outcome.
     */
    private static final String[] TRUE_WORDS = new String[] { "1", "true", "yes" };
    private static final String[] FALSE_WORDS = new String[] { "0", "false", "no" };

    private final Context context;
    private final KeyValueDbTable database;
    private AppInfoLookup store;

    public BooleanSettings(Context context, KeyValueDbTable database, AppInfoLookup store) {
        this.context = context;
        this.database = database;
        this.store = store;
    }

    @Override
    public Result<Boolean> fromStore(String key, Boolean defaultValue) {

        // Stays false unless a word matches, so the default comes back marked as not found.
        boolean foundResult = false;
        Boolean result = defaultValue;
        String source = "app_database";

        if(store != null) {
            Result<String> fromStore = store.findValue(key);
            // A found store value is still only a candidate: "YES" gives true and found, while "2"
            // gives the default and not found.
            if (fromStore.isFound()) {
                // convert to boolean
                String intString = fromStore.getValue();
                if (UiUtils.isNotEmpty(intString)) {

                    // check true words
                    for (String word : TRUE_WORDS) {
                        if (intString.equalsIgnoreCase(word)) {
                            result = true;
                            foundResult = true;
                            break;
                        }
                    }

                    if (!foundResult) {
                        // check false words
                        for (String word : FALSE_WORDS) {
                            if (intString.equalsIgnoreCase(word)) {
                                result = false;
                                foundResult = true;
                                break;
                            }
                        }
                    }

                }
                // Both return paths build the same Result; this one is reached only after the
                // store reported the key.
                return new Result(key, source, result, foundResult);
            }
        }

        return new Result(key, source, result, foundResult);
    }

    @Override
    public synchronized Result<Boolean> fromResources(String key, Boolean defaultValue) {
        // determine id
        int id = ViewUtils.getResourceId("bool", key);
        boolean foundResult = false;
        Boolean result = defaultValue;
        String source = "resource";

        // load boolean
        if (id > 0) {
            // Only a positive id is read, and the found flag is set before the read, so
            // getBoolean's value is reported as found.
            foundResult = true;
            result = context.getResources().getBoolean(id);
        }

        return new Result(key, source, result, foundResult);
    }

    @Override
    public synchronized Result<Boolean> fromDatabase(String key, Boolean defaultValue) {
        Boolean result = defaultValue;
        boolean foundResult = false;
        String source = "database";

        // check database
        if (database != null && database.isOpen()) {
            try {

                // A missing key throws KeyNotFoundException, which is logged below and leaves the
                // default; any other exception is not caught.
                String value = database.getString(key);

                // Null or empty text skips matching, so the default is returned with found false.
                if (!TextUtils.isEmpty(value)) {
                    // check true words
                    for (String word : TRUE_WORDS) {
                        if (value.equalsIgnoreCase(word)) {
                            result = true;
                            foundResult = true;
                            break;
                        }
                    }

                    if (!foundResult) {
                        // check false words
                        for (String word : FALSE_WORDS) {
                            if (value.equalsIgnoreCase(word)) {
                                result = false;
                                foundResult = true;
                                break;
                            }
                        }
                    }
                }
            } catch (KeyValueDbTable.KeyNotFoundException e) {
                // Only the warning is logged; the method still returns a not-found Result with the
                // default.
                LogUtil.logTaggedWarning("BooleanSettings", e.getMessage());
            }
        }

        return new Result(key, source, result, foundResult);
    }

}
