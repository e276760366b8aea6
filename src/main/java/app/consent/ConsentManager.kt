package app.consent

/**
 * Contract for one consent item: isActive decides whether it is offered as an option, isOptedIn
 * holds the user's choice.
 */
interface ConsentManager {

    /**
     * Starts the manager.
     */
    fun start()

    /**
     * @return The name
     */
    fun getName(): String

    /**
     * @return The key
     */
    fun getKey(): String

    /**
     * Sets whether the item is enabled.
     *
     * @param enabled
     */
    fun setEnabled(enabled: Boolean)

    /**
     * @return True if the item should be shown as an option
     */
    fun isActive(): Boolean

    /**
     * @return True if the user is opted in
     */
    fun isOptedIn(): Boolean

    /**
     * Sets whether the user is opted in
     */
    fun setOptedIn(optedIn: Boolean)
}
