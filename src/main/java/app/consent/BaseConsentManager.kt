package app.consent

import app.core.config.InboxStrings
import com.selbero.azimov.model.UserPreferences

abstract class BaseConsentManager(val config: InboxStrings) : ConsentManager {

    override fun isOptedIn(): Boolean {
        // All subclasses share this single key; an unset preference counts as opted in.
        return UserPreferences.getDefault().getBoolean("pref_is_opted_in", true)
    }

    override fun setOptedIn(optedIn: Boolean) {
        UserPreferences.getDefault().putBoolean("pref_is_opted_in", optedIn)
    }

}
