/*
 * Shared progress with an unknown total, so its percent reads as 0.
 */
package app.progress

object ProgressConstants {
    @JvmField
    val UNKNOWN = Progress(0, -1)
}
