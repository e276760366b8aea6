/*
 * Forwards each call to the matching static getter of SettingsKt and reads the value again on
 * every call, since nothing is kept here.
 */
package app.config

import org.json.JSONObject

/**
 * The configuration settings of [SettingsKt], for Kotlin callers.
 */
object CONFIG {
    fun defaultTimezone(): String? = SettingsKt.getDefaultTimezone()
    fun errorMessageMapping(): JSONObject = SettingsKt.getErrorMessageMapping()
    fun isAttendeeMultiProfileEnabled(): Boolean = SettingsKt.isAttendeeMultiProfileEnabled()
    fun multieventPickerClass(): Class<*> = SettingsKt.getMultieventPickerClass()
}
