package app.navigation.store

/**
 * Remove Side menu items without link
 */
internal object HasLinkFilter {
    /**
     * False when the stored link was null or empty, because mapItem parses those as an empty Uri.
     */
    fun hasLink(it: NavigationItem): Boolean =
        it.linkUri.toString().isNotEmpty()
}
