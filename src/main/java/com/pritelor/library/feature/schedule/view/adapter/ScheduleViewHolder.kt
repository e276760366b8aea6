/*
 * Base holder for schedule rows; binding with payloads defaults to a full bind of the model.
 */
package com.pritelor.library.feature.schedule.view.adapter

import android.view.View
import com.pritelor.mvi.view.MviViewHolder

abstract class ScheduleViewHolder<VM>(itemView: View) : MviViewHolder<VM>(itemView) {

  open fun bindWithPayloads(model: VM, payloads: List<Any>) {
    bind(model)
  }
}
