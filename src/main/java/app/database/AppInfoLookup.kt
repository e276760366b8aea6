package app.database

import app.settings.SettingSource.Result as SettingResult
import app.component.shortcut.AppInfoProvider
import com.selbero.azimov.model.PrefsCache
import com.selbero.azimov.services.AttendeeApi
import org.json.JSONObject

/**
 * AppInfoLookup - Provides access to setting values held in the JSON extra of the current event's app info.
 * 
 * The latest JSON is kept in a subject; in-memory caches are cleared whenever it changes.
 */
open class AppInfoLookup(appInfoProvider: AppInfoProvider) {
    // Subject holding the latest JSONObject whenever app info changes
    private val infoSubject: io.reactivex.subjects.BehaviorSubject<JSONObject> = appInfoProvider.appInfoStream
        .distinctUntilChanged { old, new ->
            // Only emit if the event has changed
            old.eventDb == new.eventDb
        }
        .map { appInfo ->
            appInfo.eventDb?.extra?.let { JSONObject(it) } ?: JSONObject()
        }
        .doOnNext {
            // Clear all in-memory caches when settings data changes
            clearCaches()
        }
        .subscribeWith(io.reactivex.subjects.BehaviorSubject.create<JSONObject>())
    
    /**
     * Find a value in the app info JSON by key.
     * 
     * @param keyToFind The key to look up
     * @return SettingResult with the found value, or a not-found result
     */
    open fun findValue(keyToFind: String): SettingResult<String> {
        // Returns not-found without searching when no JSON has arrived yet or when the object is
        // empty.
        val jsonObject = infoSubject.value
            ?.takeIf { it.length() > 0 }
            ?: return SettingResult(keyToFind, "app_database", null, false)
        return jsonObject.findKeyIn(keyToFind) ?: SettingResult(keyToFind, "app_database", null, false)
    }

    /**
     * Clears the in-memory caches that depend on the settings data.
     */
    open fun clearCaches() {
        AttendeeApi.clearInstances()
        // These caches are rebuilt later from the new settings data.
        PrefsCache.getInstance().clear()
    }

    // Depth-first search through nested objects
    private fun JSONObject.findKeyIn(keyToFind: String): SettingResult<String> {
        // Depth-first: a key matching at this level returns at once, before any nested object is
        // searched. Arrays are never searched.
        keys().forEach { key ->
            val value = get(key)
            if (key == keyToFind) {
                // value.toString() gives numbers and booleans as plain text and nested objects as
                // JSON text.
                return SettingResult(
                    key,
                    "app_database",
                    value.toString(),
                    true
                )
            }
            if (value is JSONObject) {
                val found = value.findKeyIn(keyToFind)
                // A miss inside one nested object moves on to the remaining keys at this level.
                if (found.isFound) return found
            }
        }
        return SettingResult(keyToFind, "app_database", null, false)
    }
}
