package app.recommendation.sync

/** An object type (e event, a attendee, ...) with an optional subtype, as the matches screens filter by. */
data class ObjectTypeDto @JvmOverloads constructor(val type: String, val subtype: String? = null) {
    /** The type code ("e", "et", ...) data objects carry (DataObject.typeCode). */
    val code: String get() = type

    /** Type and subtype as one key, e.g. "et_exhibitor" (header mapping). */
    val name: String get() = subtype?.let { "${type}_$it" } ?: type
}
