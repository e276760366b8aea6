package app.core.common.menu.drawer.item

import app.menu.drawer.item.ScreenTransition

object ScreenTransitions {
    /** The standard side-menu row. */
    val STANDARD = object : ScreenTransition {}
}
