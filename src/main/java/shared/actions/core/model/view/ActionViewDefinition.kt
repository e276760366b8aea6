package shared.actions.core.model.view

import shared.actions.core.model.view.node.ViewNode

/** The view of one action state: its root [node], placed in the action's view by its layout gravity. */
class ActionViewDefinition(val node: ViewNode) : ViewNode()
