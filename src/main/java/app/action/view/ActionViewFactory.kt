package app.action.view

import actions.core.ActionItem
import android.content.Context
import app.action.kind.ActionViewKind
import shared.actions.core.model.view.ActionViewDefinition
import shared.actions.core.model.view.node.ButtonNode
import shared.actions.core.model.view.node.LinearLayoutNode
import shared.actions.core.model.view.node.SpinnerNode
import shared.actions.core.model.view.node.TextNode
import shared.actions.core.model.view.node.ViewNode
import shared.core.actions.model.ActionViewStyle

/** Builds the view of an action's state from its [ActionViewModel]. */
open class ActionViewFactory {
    /** The state is still loading: a spinner. */
    open fun createIdle(model: ActionItem, style: ActionViewStyle): ActionViewDefinition =
        definition(SpinnerNode(SpinnerNode.Type.Small))

    /** The action runs: a spinner with the view model's title. */
    open fun createPending(model: ActionItem, style: ActionViewStyle, viewModel: ActionViewModel): ActionViewDefinition =
        definition(LinearLayoutNode(listOf(SpinnerNode(SpinnerNode.Type.Small), TextNode(viewModel.title))), viewModel.title)

    /** A button with the title; without a tap (not clickable or not enabled) it is shown disabled. */
    open fun createView(context: Context, model: ActionItem, style: ActionViewStyle, viewModel: ActionViewModel): ActionViewDefinition =
        definition(ButtonNode(viewModel.title, model.takeIf { viewModel.clickable && viewModel.enabled },
            if (viewModel.kind == ActionViewKind.neutral || viewModel.kind == ActionViewKind.waitListAvailable) ButtonNode.Type.PRIMARY
            else ButtonNode.Type.SECONDARY, viewModel.startIcon), viewModel.title)

    private fun definition(node: ViewNode, description: String? = null) = ActionViewDefinition(node.apply {
        this.description = description
        layout = ViewNode.Layout(ViewNode.SizeMode.MATCH_PARENT, ViewNode.SizeMode.WRAP_CONTENT, ViewNode.Gravity.CENTER)
    })

    object ViewModelFactoryHolder {
        private val default = ActionViewFactory()
        fun getDefault(): ActionViewFactory = default
    }
}
