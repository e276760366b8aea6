/*
 * Supplies survey settings: the server URL comes from a runtime setting, else from the bundled
 * string resource, and sync defaults to enabled.
 */
package app.resources.ids

import android.content.Context
import com.selbero.azimov.Settings

open class SurveyConfigReader(private val context: Context) : SurveyConfig {

    override fun getServerUrl(): String {
        return Settings.getRawString("CONFIG_surveys_base_url")
                ?: context.getString(R.string.surveys_base_url)
    }

    override fun isEnabled(): Boolean =
        Settings.getBoolean("CONFIG_surveys_sync_enabled", true)
}
