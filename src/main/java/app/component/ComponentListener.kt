/*
 * Interface whose onReady hook defaults to doing nothing, so implementers override it only when
 * needed.
 */
package app.component

interface ComponentListener {
    fun onReady() { }
}
