package app.ids

/**
 * The result of a contact me request.
 *
 * @property success true if a contact me request was successful.
 */
data class ContactMeResult(val success: Boolean)
