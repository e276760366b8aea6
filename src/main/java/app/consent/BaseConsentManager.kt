/*
 * Stores the opt-in flag in the default user preferences under one key, read and written by the
 * members below.
 */
package app.consent

import app.core.push.config.GeoPushConfigBase
import com.selbero.azimov.model.UserPreferences

abstract class BaseConsentManager(val config: GeoPushConfigBase) : ConsentManager {

    /**
     * Reads as true until a value is stored.
     */
    override val isOptedIn: Boolean
        get() = UserPreferences.getDefault().getBoolean("pref_is_opted_in", true)

    override fun setOptedIn(optedIn: Boolean) {
        UserPreferences.getDefault().putBoolean("pref_is_opted_in", optedIn)
    }

}
