package app.core.account.sharing;

import com.selbero.azimov.model.UserPreferences;

/**
 * The user's analytics choices: whether analytics is shared (opted in) and whether user tracking
 * is locked (off). The opt-in is stored at once; the lock when the profile store saves it.
 */
public class SharingState {

    static final String KEY_ENABLED = "pref_analytics_sharing_enabled";
    public static final String KEY_LOCKED = "pref_analytics_user_tracking_locked";

    private boolean locked = UserPreferences.getDefault().getBoolean(KEY_LOCKED, false);

    public boolean isEnabled() {
        return UserPreferences.getDefault().getBoolean(KEY_ENABLED, true);
    }

    public void optIn() {
        UserPreferences.getDefault().putBoolean(KEY_ENABLED, true);
    }

    public void optOut() {
        UserPreferences.getDefault().putBoolean(KEY_ENABLED, false);
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }
}
