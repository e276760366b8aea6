/*
 * Builds a plain-text diagnostic report from an AppInfo together with live values fetched from the
 * product's components and preferences: the push state, the current user, the location alert
 * settings, a stored favorites sync timestamp and the counts of unsynced sessions. Every value is
 * read at the moment of the call, so two calls can differ. The text opens with five blank lines,
 * then a separator line and the device, app, event and user sections.
 */
package app.component.shortcut

import app.beacon.BeaconServiceConfig
import app.notifications.AppComponent
import com.pritelor.core.user.UserManager
import com.selbero.azimov.agenda.UnsyncedItems
import com.selbero.azimov.model.UserPreferences

fun AppInfo.toFeedbackString(): String {
    val product = ProductManager.getInstance()
    val userPrefs = UserPreferences.getDefault()
    val userManager = product.getComponent(UserManager::class.java)
    val beaconManager = product.getComponent(BeaconServiceConfig::class.java)
    val component = ProductManager.getInstance().getComponent(AppComponent::class.java)
    val token = component.getPushState()
    val user = userManager.state
    val cloudToken = token.name
    val notificationToken = token.isOptedIn
    val beaconServiceCheck = beaconManager.getLocationAlertSettings().isEnabled()
    // Read with a null default, so if no timestamp was ever stored the report shows the word null.
    val lastSyncedFavoriteTimestamp =
        userPrefs.getString("PREF_FAVORITES_SYNC_LAST_TIMESTAMP", null)
    // trimMargin drops the blank first and last lines and strips everything up to each leading
    // bar. A user whose roles are A and B prints "User roles: A, B", and a null user prints null
    // for both the ID and the roles.
    return """
        |
        |
        |
        |
        |
        |——————————————————
        |*Device Info*:
        |Brand: $brand
        |Device: $device
        |Model: $model
        |OS Version: $osVersion
        |
        |*App Info*:
        |Package ID: $packageId
        |Product version: $productVersion
        |Application version: $applicationVersion
        |App code: $appCode
        |Push Device Token: ${cloudToken ?: "Not set"}
        |
        |*Event Info*:
        |Environment: $environment
        |Event code: $eventCode
        |Schedule DB version: $scheduleDbVersion
        |Attendee DB version: $attendeeDbVersion
        |
        |*User Info*:
        |User ID: ${user?.serial}
        |User roles: ${user?.roles
        ?.joinToString { it.name }}
        |Last favorite synced: $lastSyncedFavoriteTimestamp
        |Unsynced Sessions: ${UnsyncedItems.countSessions()}
        |Unsynced External Sessions: ${UnsyncedItems.countExternalSessions()}
        |Location alert enabled: $beaconServiceCheck
        |Notification enabled: $notificationToken
    """.trimMargin()
}
