package app.core.screen

/** What a screen tells the screen-view tracking about itself. */
interface ScreenInfo {
    val title: String?
    val name: String
    val path: String
    fun attributes(): Map<String, Any>
}
