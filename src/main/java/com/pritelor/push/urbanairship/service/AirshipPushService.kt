package com.pritelor.push.urbanairship.service

import app.core.push.config.GeoPushConfigBase
import app.consent.BaseConsentManager
import com.urbanairship.UAirship
import com.urbanairship.automation.InAppAutomation
import com.urbanairship.location.AirshipLocationManager
import com.urbanairship.location.LocationRequestOptions
import com.urbanairship.messagecenter.MessageCenter
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.schedule.EmptyMarkerJ
import java.util.concurrent.TimeUnit

/**
 * Identifier for urban airship push service.
 */
open class AirshipPushService(
        config: GeoPushConfigBase
) : BaseConsentManager(config) {

    /**
     * Returns the key for storing airship ID.
     */
    override val key: String
        get() {
            return "ua_id"
        }

    /**
     * Returns the custom id.
     */
    override val name: String?
        get() {
            // Null whenever isAirshipReady is false, including when credentials are missing.
            return if(isAirshipReady) {
                UAirship.shared().channel.id
            } else {
                null
            }
        }

    /**
     * Checks if push opt in is both true and airship is ready.
     */
    override val isOptedIn: Boolean
        get() {
            // The stored preference alone is not enough. Airship must also be ready, and both push
            // manager checks must pass.
            return super.isOptedIn
                    && isAirshipReady
                    && UAirship.shared().pushManager.isPushEnabled
                    && UAirship.shared().pushManager.userNotificationsEnabled
        }

    /**
     * Call this when opting in or out of push notifications.
     *
     * @param enabled `true` to enable push, otherwise `false`.
     */
    override fun setOptedIn(enabled: Boolean) {
        super.setOptedIn(enabled)
        // Without credentials only the stored preference changes, and Airship is not touched.
        if (config.hasAppCredentials) {
            UAirship.shared { airship ->
                airship.pushManager.setPushEnabled(enabled)
                airship.pushManager.setUserNotificationsEnabled(enabled)
            }
        }
    }

    /**
     * Start push service.
     */
    override fun start() {
        val context = Controller.getContext()
        UAirship.shared { uaAirship ->
            uaAirship.setDataCollectionEnabled(true)

            // push (user preference)
            uaAirship.pushManager.setPushEnabled(super.isOptedIn)
            // This uses super.isOptedIn, the stored preference, because the overridden isOptedIn
            // also requires Airship checks that may not hold yet.
            uaAirship.pushManager.setUserNotificationsEnabled(super.isOptedIn)

            // configure in-app automation
            InAppAutomation.shared().setPaused(false)

            // on start
            LogUtil.logInfo("UrbanAirshipPushService", "${context.getString(R.string.app_name)} UrbanAirship - Channel Id: ${uaAirship.channel.id}")

            // forward UA broadcasts to bus
            MessageCenter.shared().inbox.addListener {
                MainThreadBus.post(EmptyMarkerJ())
            }
        }
    }

    /**
     * Sets whether location services is enabled or not.
     */
    override fun setEnabled(state: Boolean) {
        UAirship.shared{ uaAirship ->
            if(config.isEnabled && state) {

                // The accuracy is already lowercased, so "HIGH" maps to 1. Any unknown value falls
                // back to 2, the same as "balanced".
                val accuracyLevel = when(config.accuracy){
                    "high" -> 1
                    "balanced" -> 2
                    "low" -> 3
                    "minimal" -> 4
                    else -> 2
                }

                // With the config defaults this requests 150 metres and 180 seconds.
                val locationOptions = LocationRequestOptions.Builder()
                        .setPriority(accuracyLevel)
                        .setMinDistance(config.minDistance)
                        .setMinTime(config.minSeconds, TimeUnit.SECONDS)
                        .build()
                AirshipLocationManager.shared()
                        .setLocationRequestOptions(locationOptions)

                AirshipLocationManager.shared().isLocationUpdatesEnabled = true
            }
            else if(!state) {
                // Only an explicit false turns updates off. A true state while geo push is
                // disabled in config leaves the current setting unchanged.
                AirshipLocationManager.shared().isLocationUpdatesEnabled = false
            }
        }
    }

    /**
     * Returns if location services is active.
     */
    override val isActive: Boolean
        get() {
            return isAirshipReady &&
                    AirshipLocationManager.shared().isLocationUpdatesEnabled
        }

    /**
     * Returns if the UA app is set up appropriately.
     */
    open val isAirshipReady: Boolean
        get() {
            // Both checks must hold before any Airship state is read through this service.
            return config.hasAppCredentials && UAirship.isFlying()
        }
}
