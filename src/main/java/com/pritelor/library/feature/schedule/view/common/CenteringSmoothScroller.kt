package com.pritelor.library.feature.schedule.view.common

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import kotlin.math.sign

/**
 * Smooth scroller that, when the target is more than [snapDuration] positions away from the
 * first visible item, first jumps near the target so the smooth scroll only spans a short distance.
 */
open class CenteringSmoothScroller(
    context: Context,
    protected val initialSnapOffset: Int = 0,
    targetPosition: Int = 0,
    protected open val snapDuration: Int = 8,
    protected open val snapMaxDuration: Int = 200,
) : LinearSmoothScroller(context) {

    /**
     * Set to true in init, so the jump check below runs at most once.
     */
    protected var snapPending = false
    protected var firstVisiblePosition = 0

    init {
        setTargetPosition(targetPosition)
        snapPending = true
    }

    override fun getVerticalSnapPreference(): Int {
        // A nonzero initialSnapOffset replaces the inherited value.
        return if (initialSnapOffset != 0) initialSnapOffset else super.getVerticalSnapPreference()
    }

    override fun updateActionForInterimTarget(action: RecyclerView.SmoothScroller.Action?) {
        if (snapPending) {
            snapPending = false
            val currentFirstVisibleItem: Int = targetPosition - firstVisiblePosition
            // For example, with targetPosition=30, firstVisiblePosition=5 and snapDuration=8: 25 > 8, so
            // action.jumpTo gets 22. With targetPosition=0 and firstVisiblePosition=20, it gets 8.
            if (abs(targetPosition - firstVisiblePosition) > snapDuration) {
                action?.jumpTo(targetPosition - currentFirstVisibleItem.sign * snapDuration)
                return
            }
        }
        super.updateActionForInterimTarget(action)
    }

    override fun onStart() {
        (layoutManager as? LinearLayoutManager)?.let {
            // Stays 0 unless the layoutManager is a LinearLayoutManager.
            firstVisiblePosition = it.findFirstVisibleItemPosition()
        }
        super.onStart()
    }

    override fun getHorizontalSnapPreference(): Int {
        return if (initialSnapOffset != 0) initialSnapOffset else super.getHorizontalSnapPreference()
    }

    override fun calculateTimeForScrolling(dx: Int): Int {
        // Ignores dx and always returns snapMaxDuration.
        return snapMaxDuration
    }
}
