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
     * The name (the push channel id); null when there is none
     */
    val name: String?

    /**
     * The key
     */
    val key: String

    /**
     * Sets whether the item is enabled.
     *
     * @param enabled
     */
    fun setEnabled(enabled: Boolean)

    /**
     * True if the item should be shown as an option
     */
    val isActive: Boolean

    /**
     * True if the user is opted in
     */
    val isOptedIn: Boolean

    /**
     * Sets whether the user is opted in
     */
    fun setOptedIn(optedIn: Boolean)
}
