package app.core.push.config

/**
 * The push service's configuration: whether the app has push credentials, and the geo push
 * (location updates) settings.
 */
abstract class GeoPushConfigBase {
    /** Min seconds between location updates. */
    abstract val minSeconds: Long
    /** Min distance (metres) between location updates. */
    abstract val minDistance: Float
    /** "high", "balanced", "low" or "minimal". */
    abstract val accuracy: String
    abstract val hasAppCredentials: Boolean
    /** Whether geo push is on. */
    abstract val isEnabled: Boolean
}
