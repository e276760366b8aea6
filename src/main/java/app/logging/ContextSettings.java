package app.logging;

import android.content.Context;
import android.content.SharedPreferences;

import app.preferences.store.settings.Settings;

/**
 * Keeps the product values in the app's shared preferences, so that logs and reports can carry
 * them.
 */
public class ContextSettings implements Settings.Store {

    private final SharedPreferences preferences;

    public ContextSettings(Context context) {
        preferences = context.getSharedPreferences("app.logging.context", Context.MODE_PRIVATE);
    }

    @Override
    public void setValue(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
