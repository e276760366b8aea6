/*
 * Immutable snapshot of bytes done against a total, where a total of -1 means unknown and percent
 * is derived from the two.
 */
package app.progress

data class Progress(val current: Long, val total: Long) {
    val isUnknownTotal = total == -1L
    val percent: Int
        get() = if(isUnknownTotal || total == 0L) {
            0
        } else {
            (current * 100 / total).toInt()
        }

    override fun toString(): String = "Progress(current=$current, total=$total, percent=$percent)"
}
