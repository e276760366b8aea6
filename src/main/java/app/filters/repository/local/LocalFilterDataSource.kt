/*
 * Stores each filter value as JSON in synced preferences and reads it back against a default. Load
 * failures are logged and fall back to the default, so callers always receive a value.
 */
package app.filters.repository.local

import app.component.shortcut.PrefsProvider
import app.filters.value.FilterValue
import com.google.gson.Gson
import com.google.gson.JsonParseException
import com.selbero.azimov.agenda.LogUtil
import io.reactivex.Observable
import java.lang.reflect.Type

open class LocalFilterDataSource(protected val filterId: String, protected val preferenceHelper: PrefsProvider = PrefsProvider()) {
    protected val gson = Gson()

    /**
     * For example, filterId "a" and filterName "sort" give a key ending "data.a.sort", so the same
     * name under different ids never collides.
     */
    protected fun prefKey(filterName: String): String {
        return "com.pritelor.library.feature.filters.data.$filterId.$filterName"
    }

    protected fun <T> saveValue(filterValue: FilterValue<T>) {
        // A null value writes nothing, so any previously stored JSON for that name is left in
        // place.
        if (filterValue.value != null) {
            val json =  gson.toJson(filterValue.value, filterValue.value!!::class.java)
            preferenceHelper.getSyncPrefs().putString(prefKey(filterValue.filterName), json)
        }
    }

    fun saveAll(values: List<FilterValue<*>>) {
        values.forEach { saveValue(it) }
    }

    protected fun <T> loadValue(filterValue: FilterValue<T>): T {
        val name = prefKey(filterValue.filterName)

        // If the stored entry cannot be read as a string, the resulting ClassCastException is
        // logged and the default is returned.
        val json: String? = try {
            preferenceHelper.getSyncPrefs().getString(name, null)
        } catch (e: ClassCastException) {
            LogUtil.logTaggedErrorWithThrowable(
                    "FilterLocalDataSource",
                    "Could not retrieve $name from preferences. Returning default of ${filterValue.value}",
                    e)

            return filterValue.value
        }

        try {
            // The runtime class of the default value is the type the stored JSON is read as
            val defaultValue: Any? = filterValue.value
            if (defaultValue != null) {
                // The default's runtime class drives parsing. A missing key gives null JSON, so
                // Gson returns null and the default is used.
                return gson.fromJson<T>(json, defaultValue.javaClass as Type) ?: filterValue.value
            }
            // With a null default there is no type to parse with, so stored JSON is ignored.
            return filterValue.value
        } catch (e: JsonParseException) {
            LogUtil.logTaggedErrorWithThrowable(
                    "FilterLocalDataSource",
                    "Could not deserialize value of $json after retrieving $name from preferences. Returning default of ${filterValue.value}",
                    e)

            return filterValue.value
        } catch (e: UnsupportedOperationException) {
            LogUtil.logTaggedErrorWithThrowable(
                    "FilterLocalDataSource",
                    "Could not deserialize value of $json after retrieving $name from preferences. Returning default of ${filterValue.value}",
                    e)

            return filterValue.value
        }
    }

    fun observe(defaults: List<FilterValue<*>>): Observable<List<*>> {
        // Each subscription reloads every value once, in the order of defaults, and never
        // completes.
        return Observable.create { emitter ->
            emitter.onNext(defaults.map { loadValue(it) })
        }
    }
}
