package com.pritelor.actions.integration.view

import android.util.Size
import actions.core.ActionItem
import actions.core.ActionKey

/**
 * A [View] that displays a [ActionViewRow]
 */
interface ActionLayoutView {
  /**
   * The [Orientation]
   */
  enum class Orientation {
    Vertical,
    Horizontal
  }

  /**
   * @param row the [ActionViewRow]
   * @param widthMeasureSpec the width measure spec
   * @param heightMeasureSpec the height measure spec
   * @return the minimum [Size]
   */
  fun measureRow(
    row: ActionViewRow,
    widthMeasureSpec: Int,
    heightMeasureSpec: Int
  ): Size

  /**
   * Callback for the layout
   */
  fun layoutRow(
    changed: Boolean,
    left: Int,
    top: Int,
    right: Int,
    bottom: Int
  )

  /**
   * Binds the actions for the view
   */
  fun bindActions(
    actionViewFactory: ActionViewFactory,
    actions: Map<ActionKey, ActionItem>
  )

  /**
   * Fetches the actions for that view
   */
  val actions: List<ActionItem>

  /**
   * Binds a row
   */
  fun bindRow(row: ActionViewRow?)

  /**
   * Sets the [ActionItem] listener
   */
  fun setActionListener(listener: (ActionItem) -> Unit)
}
