/*
 * Creates themed section header holders for day sections and for items without a time, and both
 * are shown by SectionViewHolder.
 */
package com.pritelor.library.feature.schedule.view.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.pritelor.actions.integration.view.ActionViewFactory
import actions.core.ActionItem
import com.pritelor.library.feature.schedule.view.session.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.session.NoTimeScheduleItem
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.schedule.R
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

class SectionViewHolderFactory(private val theme: ScheduleTheme) : ScheduleViewHolderFactory {
  /**
   * When this factory is registered, both classes are given view types in this order.
   */
  override val viewModelClasses: List<KClass<out ScheduleTimeItem>> =
    listOf(DaySectionViewModel::class, NoTimeScheduleItem::class)

  override fun createViewHolder(
    parent: ViewGroup,
    dateFormatter: ScheduleDateFormatter,
    actionViewRecycler: ActionViewFactory,
    onAction: ((ActionItem) -> Unit)?,
    backgroundScope: CoroutineScope
  ): ScheduleViewHolder<out ScheduleItem> {
    // The view is inflated with attachToRoot false because the RecyclerView attaches it itself;
    // section headers do not use the action factory or the callback.
    val sectionLayout = LayoutInflater.from(parent.context)
      .inflate(R.layout.section_layout, parent, false)
    // The theme is applied once here, at creation, rather than on each bind.
    return SectionViewHolder(sectionLayout, dateFormatter, backgroundScope, theme).apply { applyTheme() }
  }
}
