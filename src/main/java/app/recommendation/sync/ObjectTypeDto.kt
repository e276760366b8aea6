package app.recommendation.sync

/** An object type (e event, a attendee, ...) with an optional subtype, as the matches screens filter by. */
data class ObjectTypeDto @JvmOverloads constructor(val type: String, val subtype: String? = null)
