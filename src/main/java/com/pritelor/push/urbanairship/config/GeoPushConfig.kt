package com.pritelor.push.urbanairship.config

import app.core.push.config.GeoPushConfigBase
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.Settings

/**
 * Class for managing the Urban airship geo push config.
 */
class GeoPushConfig : GeoPushConfigBase() {

    /**
     * Min seconds for GPS updates.
     */
    final override val minSeconds: Long
        get() = Settings.getLong("CONFIG_urban_airship_geo_push_min_seconds", 180)

    /**
     * Min Distance for GPS updates.
     */
    final override val minDistance: Float
        get() = Settings.getFloat("CONFIG_urban_airship_geo_push_min_distance", 150f)

    /**
     * Accuracy of geo push.
     */
    final override val accuracy: String
        get() = Settings.requireString("CONFIG_urban_airship_geo_push_accuracy",
                "balanced").lowercase()

    /**
     * Checks to see if we have credentials.
     */
    final override val hasAppCredentials: Boolean
        get() {
            // Credentials count as present only when both the app secret and the app key resources
            // are non-blank. A whitespace-only value counts as missing, which makes isAirshipReady
            // false.
            val context = Controller.getContext()
            return !(context.getString(R.string.push_notification_app_secret).isBlank()
                    || context.getString(R.string.push_notification_app_key).isBlank())
        }

    /**
     * Checks if geo push is enabled.
     */
    override val isEnabled: Boolean
        get() = Settings.getBoolean("CONFIG_urban_airship_geo_push_enabled", false)
}
