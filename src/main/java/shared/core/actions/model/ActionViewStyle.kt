package shared.core.actions.model

/** How big an action's view is drawn: an icon, a small button, or a large row (detail pages). */
enum class ActionViewStyle { Icon, Small, Large }
