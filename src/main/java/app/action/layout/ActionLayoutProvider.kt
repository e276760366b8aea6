package app.action.layout

/**
 * Provides the layout configuration for actions.
 */
interface ActionLayoutProvider {
    /**
     * Gets the current layout configuration.
     *
     * @return The layout configuration.
     */
    fun getLayoutConfig(): ActionLayoutConfig
}
