/*
 * Maps schedule item classes to view holder factories, and a class's insertion position serves as
 * its view type.
 */
package com.pritelor.library.feature.schedule.view.adapter

import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import kotlin.reflect.KClass

open class ScheduleViewHolderFactoryRegistry {
  private val viewHolderFactories =
    mutableMapOf<KClass<out ScheduleItem>, ScheduleViewHolderFactory>()

  /**
   * Values keep key insertion order, one per class, so this index matches getViewType; an unknown
   * index throws.
   */
  fun getFactoryForViewType(viewType: Int): ScheduleViewHolderFactory {
    return viewHolderFactories.values.elementAtOrNull(viewType) ?: error(
      "No ScheduleViewHolderFactory registered for viewType of $viewType"
    )
  }

  fun getViewType(viewModelClass: KClass<out ScheduleItem>): Int {
    val viewType = viewHolderFactories.keys.indexOf(viewModelClass)

    if (viewType > -1) {
      return viewType
    }

    error("No ScheduleViewHolderFactory registered for ScheduleViewModel of $viewModelClass")
  }

  /**
   * Registering a class again replaces its factory but keeps its index.
   */
  fun register(factory: ScheduleViewHolderFactory) {
    factory.viewModelClasses.forEach {
      viewHolderFactories[it] = factory
    }
  }
}
