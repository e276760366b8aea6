/*
 * Holds a sync's source, its type and an optional subtype.
 */
package app.recommendation.sync

data class SyncDto(
    val source: String,
    val type: String,
    val subtype: String?
) {
    /**
     * The printed name is SyncDTO rather than the class name.
     */
    override fun toString(): String = "SyncDTO(source=$source, type=$type, subtype=$subtype)"
}
