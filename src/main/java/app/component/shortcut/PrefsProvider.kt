package app.component.shortcut

import com.selbero.azimov.contracts.AppPreferences
import com.selbero.azimov.model.PrefsGlobal
import com.selbero.azimov.services.Sync

/**
 * Open, so subclasses can replace either preference source.
 */
open class PrefsProvider {

    open fun getGlobalPrefs(): AppPreferences = PrefsGlobal.getInstance()

    open fun getSyncPrefs(): AppPreferences = Sync.getPreference()
}
