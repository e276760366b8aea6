package app.analytics.tracking

/**
 * One analytics event: its name and its parameters.
 */
interface EventSink {
    val name: String
    val parameters: Map<String, Any?>
}
