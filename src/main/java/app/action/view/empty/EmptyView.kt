package app.action.view.empty

import actions.core.ActionItem
import shared.actions.core.model.view.ActionViewDefinition
import shared.actions.core.model.view.node.ViewNode
import shared.core.actions.model.ActionViewStyle

/** The view of a state that shows nothing. */
fun createEmpty(model: ActionItem, style: ActionViewStyle): ActionViewDefinition = ActionViewDefinition(object : ViewNode() {})
