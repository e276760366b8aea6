package com.pritelor.library.feature.schedule.view.adapter

import android.view.ViewGroup
import com.pritelor.actions.integration.view.ActionViewFactory
import actions.core.ActionItem
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import kotlinx.coroutines.CoroutineScope
import kotlin.reflect.KClass

/**
 * Implementations are registered with ScheduleViewHolderFactoryRegistry. Each class listed in
 * viewModelClasses becomes its own view type that resolves back to this factory.
 */
interface ScheduleViewHolderFactory {
  /** A list of view model classes that this factory can produce view holders for. */
  val viewModelClasses: List<KClass<out ScheduleItem>>

  /** Creates the view holder that will display the view model. */
  fun createViewHolder(
    parent: ViewGroup,
    dateFormatter: ScheduleDateFormatter,
    actionViewRecycler: ActionViewFactory,
    onAction: ((ActionItem) -> Unit)?,
    backgroundScope: CoroutineScope
  ): ScheduleViewHolder<out ScheduleItem>

}
