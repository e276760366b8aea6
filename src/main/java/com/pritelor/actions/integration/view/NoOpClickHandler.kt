/*
 * Default click listener for the presenter; invoking it does nothing.
 */
package com.pritelor.actions.integration.view

import actions.core.ActionItem

internal object NoOpClickHandler : (ActionItem) -> Unit {
  override fun invoke(action: ActionItem) = Unit
}
