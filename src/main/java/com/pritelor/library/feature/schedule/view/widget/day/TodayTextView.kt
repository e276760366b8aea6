/*
 * Text view that adds the custom state_today to its drawable state while setToday(true) is in
 * effect, so state-list drawables can style today's date differently.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import app.common.schedule.feature.base.R
import com.selbero.azimov.view.AzimovTextView

@SuppressLint("AppCompatCustomView")
class TodayTextView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AzimovTextView(context, attrs, defStyleAttr) {

  private var isToday = false

  companion object {
    private val STATE_TODAY = intArrayOf(R.attr.state_today)
  }

  override fun onCreateDrawableState(extraSpace: Int): IntArray {

    return if (isToday) {

      // One extra slot is reserved for the merged today state.
      val drawableState = super.onCreateDrawableState(extraSpace + 1)

      mergeDrawableStates(
        drawableState,
        STATE_TODAY
      )

    } else {
      super.onCreateDrawableState(extraSpace)
    }
  }

  fun setToday(today: Boolean) {

    // Redraws only when the flag changes.
    if (isToday != today) {
      isToday = today
      refreshDrawableState()
    }
  }
}
