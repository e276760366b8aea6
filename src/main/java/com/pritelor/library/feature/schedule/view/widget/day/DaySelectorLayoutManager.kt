/*
 * Horizontal linear layout whose scrollToPosition places the target item in the center.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

open class DaySelectorLayoutManager(context: Context): LinearLayoutManager(context, HORIZONTAL, false) {

  override fun scrollToPosition(position: Int) {

    getChildAt(0)?.let { targetView ->

      val childCenter = (width / 2) - paddingLeft
      val childLeft = childCenter - (targetView.width / 2)

      super.scrollToPositionWithOffset(position, childLeft)
    }

  }

  override fun supportsPredictiveItemAnimations(): Boolean {
    return false
  }
}
