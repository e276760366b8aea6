/*
 * Smooth-scrolls a target item so its center meets the list's center, handing both offsets to the
 * base scroller as snap durations.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import com.pritelor.library.feature.schedule.view.common.CenteringSmoothScroller

open class CenterSmoothScroller @JvmOverloads constructor(
  context: Context,
  position: Int,
  private val startOffset: Int = 8,
  private val endOffset: Int = 200
) : CenteringSmoothScroller(context, targetPosition = position) {

  override val snapDuration: Int
    get() = startOffset

  override val snapMaxDuration: Int
    get() = endOffset

  override fun calculateDtToFit(
    viewStart: Int,
    viewEnd: Int,
    boxStart: Int,
    boxEnd: Int,
    snapPreference: Int
  ): Int {

    // Box 0..1000 and view 100..200 give 500 - 150 = 350, the shift that centers the view.
    val boxCenter = boxStart + ((boxEnd - boxStart) / 2)
    val viewCenter = viewStart + ((viewEnd - viewStart) / 2)

    return (boxCenter - viewCenter)
  }
}
