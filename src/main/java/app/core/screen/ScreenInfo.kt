package app.core.screen

import shared.core.analytics.model.ScreenView

/** What a screen tells the screen-view tracking about itself; its attributes are the event's parameters. */
interface ScreenInfo : ScreenView {
    override val title: String?
    override val name: String
    override val path: String
    fun attributes(): Map<String, Any>
    override val parameters: Map<String, Any?> get() = attributes()
}
