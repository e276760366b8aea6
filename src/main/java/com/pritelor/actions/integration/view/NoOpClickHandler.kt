package com.pritelor.actions.integration.view

import app.core.actions.model.Action

/**
 * Shared default click listener that ignores every action.
 */
internal object NoOpClickHandler : (Action) -> Unit {
  override fun invoke(action: Action) = Unit
}
