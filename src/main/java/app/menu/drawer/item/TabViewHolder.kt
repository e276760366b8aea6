package app.menu.drawer.item

/**
 * The side-menu row of a feature shown as a tab: the standard row.
 */
class TabViewHolder {
    companion object : ScreenTransition
}
