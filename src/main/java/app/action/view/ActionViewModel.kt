package app.action.view

import android.graphics.drawable.Icon
import app.action.kind.ActionViewKind

/** What an action's button shows: its kind, title, icon before the title, and whether it can be tapped. */
data class ActionViewModel(
    val kind: ActionViewKind,
    val title: String,
    val clickable: Boolean = true,
    val enabled: Boolean = true,
    val startIcon: Icon? = null,
)

/** Theme values of the action views. */
fun interface ActionDimensionProvider {
    /** The badge shown before a wait-listed action's title; null: none. */
    fun badgeCount(context: android.content.Context): Icon?
}
