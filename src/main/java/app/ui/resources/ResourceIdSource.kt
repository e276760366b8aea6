package app.ui.resources

/**
 * Provides ids of resources.
 */
interface ResourceIdSource {

    /**
     * @return The id of the resource.
     */
    val resourceId: Int
}
