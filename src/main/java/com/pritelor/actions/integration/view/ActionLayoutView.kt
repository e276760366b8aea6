package com.pritelor.actions.integration.view

import android.util.Size
import platform.components.actions.model.Action
import platform.components.actions.model.ActionKey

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
    actions: Map<ActionKey, Action>
  )

  /**
   * Fetches the actions for that view
   */
  fun getActions(): List<Action>

  /**
   * Binds a row
   */
  fun bindRow(row: ActionViewRow)

  /**
   * Sets the [Action] listener
   */
  fun setActionListener(listener: (Action) -> Unit)
}
