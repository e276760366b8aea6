/*
 * Holds a visible time label and its spoken accessibility text, and compares and hashes by both
 * strings.
 */
package app.inbox.ui

class FormattedTime(
    val text: String,
    val contentDescription: String
) {
    override fun equals(other: Any?): Boolean {
        return this === other ||
                (other is FormattedTime &&
                        text == other.text &&
                        contentDescription == other.contentDescription)
    }

    override fun hashCode(): Int {
        var result = text.hashCode()
        // Multiplying by 31 before adding the second hash makes swapped field values usually hash
        // differently.
        result = 31 * result + contentDescription.hashCode()
        return result
    }

    override fun toString(): String {
        return "FormattedTimeSent(text=$text, contentDescription=$contentDescription)"
    }
}
