package app.navigation.menu

/**
 * A section of the side menu.
 */
data class SectionInfo(val id: Int, val title: String, val pinned: Boolean)
