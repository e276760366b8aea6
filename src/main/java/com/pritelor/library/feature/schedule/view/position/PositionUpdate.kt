/*
 * One scroll request for the view: a target position and whether to animate it.
 */
package com.pritelor.library.feature.schedule.view.position

data class PositionUpdate<P: PositionViewModel>(val position: P, val smoothScroll: Boolean) {
    override fun toString(): String {
        return "PositionUpdate(" +
                "position=$position, " +
                "smoothScroll=$smoothScroll" +
                ")"
    }
}
