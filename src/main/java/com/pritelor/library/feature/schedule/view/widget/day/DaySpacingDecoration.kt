package com.pritelor.library.feature.schedule.view.widget.day

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Decoration to add space on both sides of Day cells included in the datepicker.
 */
open class DaySpacingDecoration(var spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        // Each cell takes its width plus twice the spacing.
        outRect.right = spacing
        outRect.left = spacing
    }
}
