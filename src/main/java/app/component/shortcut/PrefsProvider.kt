/*
 * Hands out the global and per-user sync preference stores; its open methods let subclasses return
 * other AppPreferences instances.
 */
package app.component.shortcut

import com.selbero.azimov.contracts.AppPreferences
import com.selbero.azimov.model.GlobalPreferences
import com.selbero.azimov.services.SyncPrefs

open class PrefsProvider {

    open fun getGlobalPrefs(): AppPreferences = GlobalPreferences.getInstance()

    open fun getSyncPrefs(): AppPreferences = SyncPrefs.getUserPrefs()
}
