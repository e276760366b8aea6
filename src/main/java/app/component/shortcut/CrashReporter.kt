package app.component.shortcut

import app.component.PayloadRunnable
import app.preferences.store.settings.Settings

/**
 * Keeps the latest app info in the product values, so that crash reports carry it.
 */
class CrashReporter(private val settings: Settings) : PayloadRunnable<AppInfoProvider>() {

    override fun handle(payload: AppInfoProvider) {
        payload.appInfoStream.subscribe { info ->
            settings.setValue("app_code", info.appCode)
            settings.setValue("event_code", info.eventCode)
            settings.setValue("environment", info.environment)
            settings.setValue("application_version", info.applicationVersion.toString())
        }
    }
}
