package app.component.shortcut

import android.content.Context
import android.content.SharedPreferences
import com.selbero.azimov.Controller
import com.selbero.azimov.agenda.FeatureToggle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Value accessor for debug only settings
 *
 */
object DebugSettings {

    /**
     * Opened on first access, so the app context from Controller must be available by the time any
     * setting is read or written.
     */
    private val preferences:SharedPreferences by lazy {
        // Setup data source for preferences
        Controller.getAppContext().getSharedPreferences("com.pritelor.core.settings.debug", Context.MODE_PRIVATE)
    }

    /**
     * Instance accessor for Java callers
     */
    @JvmStatic
    fun getInstance(): DebugSettings = this

    /**
     * True if debug mode is enabled or we're running a debug build
     */
    fun isDebugBuild(): Boolean
    {
        // debugMode is checked first; FeatureToggle.isEnabled() is only consulted when it is false.
        return debugMode ||
                FeatureToggle.isEnabled()
    }

    /**
     * Enable debug Build options
     */
    var debugMode:Boolean by BooleanPreference("DEBUG_MODE", false)

    /**
     * Send analytics to the server immediately
     */
    var analyticsInstantSync:Boolean by BooleanPreference("DEBUG_ANALYTICS_INSTANT_SYNC", false)

    /**
     * Disable the DB version Checking
     */
    var debugDisableDbVersionCheck:Boolean by BooleanPreference("DEBUG_DISABLE_DB_VERSION_CHECK", FeatureToggle.isEnabled())

    /**
     * Disable the SSL pinning check
     */
    var debugDisableSslPinning:Boolean by BooleanPreference("DEBUG_DISABLE_SSL_PINNING", FeatureToggle.isEnabled())

    /**
     * Show the events that are coming soon
     */
    var showComingSoonEvents:Boolean by BooleanPreference("SHOW_COMING_SOON_EVENTS", false)

    /**
     * Show hidden feedback items
     */
    var showHiddenFeedback: Boolean by BooleanPreference("DEBUG_SHOW_HIDDEN_FEEDBACK", false)

    /**
     * Boolean preference wrapper
     */
    private class BooleanPreference(private val id: String, private val defaultValue: Boolean) : ReadWriteProperty<DebugSettings, Boolean>
    {
        // Returns defaultValue until a value is stored under id. Defaults taken from
        // FeatureToggle.isEnabled() were fixed when DebugSettings was initialized.
        override fun getValue(thisRef: DebugSettings, property: KProperty<*>): Boolean = thisRef.preferences.getBoolean(id, defaultValue)

        override fun setValue(thisRef: DebugSettings, property: KProperty<*>, value: Boolean)
        {
            // apply() writes to disk asynchronously, but the in-memory value changes at once, so
            // the next read already sees it.
            thisRef.preferences.edit().putBoolean(id, value).apply()
        }
    }
}
