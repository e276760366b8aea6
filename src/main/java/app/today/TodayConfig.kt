/*
 * Supplies Today service settings: a refresh interval fixed at one hour, and a base URL read from
 * Settings on each access.
 */
package app.today

import app.schedule.R
import com.selbero.azimov.Settings
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import java.util.concurrent.TimeUnit

open class TodayConfig {

    open val refreshInterval: Pair<Int, TimeUnit>
        get() = Pair(1, TimeUnit.HOURS)

    open val baseUrl: HttpUrl
        get() {
            // toHttpUrl throws IllegalArgumentException if the stored string is not a valid http
            // or https URL. The same applies to the fallback value.
            val url = Settings.getString("CONFIG_today_service_base_url", null)
            // Without a dedicated today URL the sponsorship service URL is used.
            if (url == null) {
                return Settings.requireString(
                        "CONFIG_sponsorship_service_base_url", R.string.sponsorship_service_base_url
                ).toHttpUrl()
            } else {
                return url.toHttpUrl()
            }
        }
}
