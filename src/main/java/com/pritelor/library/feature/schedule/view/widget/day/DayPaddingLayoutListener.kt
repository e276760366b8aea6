/*
 * Spreads leftover horizontal space evenly across the day cells by resizing the spacing of the
 * list's first item decoration, once the list has a positive scroll range, an adapter and a
 * decoration. It then unregisters itself, so the adjustment runs a single time per registration.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView

/**
 * Updates the width of the [DaySpacingDecoration] so the day cells fill the available width.
 */
open class DayPaddingLayoutListener(
    protected open val recyclerView: RecyclerView
) : ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val computeHorizontalScrollRange = recyclerView.computeHorizontalScrollRange()
        val adapter = recyclerView.adapter
        val item = if (recyclerView.itemDecorationCount > 0) {
            recyclerView.getItemDecorationAt(0)
        } else null
        val spacingDecoration = (item as DaySpacingDecoration?)
        if (computeHorizontalScrollRange > 0 && adapter != null && spacingDecoration != null) {
            // Example: width 1080, no padding, scroll range 700 over 7 items gives (1080 - 700) /
            // 7 = 54 extra pixels per cell. With a current spacing of 10 per side, the new spacing
            // is (54 + 20) / 2 = 37 per side.
            val horizontalSpacing = (recyclerView.measuredWidth - recyclerView.paddingStart
                    - recyclerView.paddingEnd - computeHorizontalScrollRange) / adapter.itemCount
            // Content wider than the view gives a negative value, which is clamped to 0; only in
            // that case is the selector allowed to scroll.
            val spacing = ((horizontalSpacing + spacingDecoration.spacing * 2) / 2).coerceAtLeast(0)
            // Removing the listener before notifying the adapter keeps the relayout that follows
            // from running this again.
            recyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
            (recyclerView as? DaySelector)?.canScroll = spacing == 0
            // The adapter is notified only when the spacing actually changes, which avoids a
            // needless full rebind.
            if (spacingDecoration.spacing != spacing) {
                spacingDecoration.spacing = spacing
                recyclerView.adapter?.notifyDataSetChanged()
            }
        }
    }
}
