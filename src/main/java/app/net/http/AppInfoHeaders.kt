/*
 * Turns a fresh app-info snapshot into a two-entry header map. AppInfoHeaderInterceptor calls
 * buildHeaders on every request it decorates, so the values follow changes in the provider.
 */
package app.net.http

import app.component.shortcut.AppInfoProvider
import org.json.JSONObject

class AppInfoHeaders(private val appInfoProvider: AppInfoProvider) {
    fun buildHeaders(): Map<String, String>{
        // Builds the User-Agent and X-EB-INFO headers from the current app info
        val appInfo = appInfoProvider.createAppInfo()

        val clientInfo = JSONObject().apply {
            put("deviceID", appInfo.deviceId)
            put("device", appInfo.device)
            put("platform", "Android")
            put("platformVersion", appInfo.platformVersion)
            put("productVersion", appInfo.productVersion)
            put("build", appInfo.build)
            put("appID", appInfo.appId)
            put("eventCode", appInfo.eventCode)
            put("clientCode", appInfo.clientCode)
            put("scheduleDbVer", appInfo.scheduleDbVer)
            // A null attendee database version is sent as an empty string.
            put("attendeeDbVer", appInfo.attendeeDbVer ?: "")
            put("eventbaseCluster", appInfo.cluster)
        }

        // For example, productVersion 5.2 and platformVersion 13 give the User-Agent
        // "AppClient/5.2 Android 13"; the JSON object goes out as a single string value.
        return mapOf(
            "User-Agent" to "AppClient/${appInfo.productVersion} Android ${appInfo.platformVersion}",
            "X-EB-INFO" to clientInfo.toString()
        )
    }
}
