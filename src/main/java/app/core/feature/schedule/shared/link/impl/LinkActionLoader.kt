/*
 * Picks one view node from the link's state on each render, then gives every node the configured
 * title as its description and a full-width, wrap-height, centred layout.
 */
package app.core.feature.schedule.shared.link.impl

import android.content.Context
import app.action.link.LinkActionModel
import app.core.action.framework.ActionRenderer
import app.core.action.framework.view.ActionViewModel
import shared.actions.core.model.view.ActionViewDefinition
import shared.actions.core.model.view.node.ButtonNode
import shared.actions.core.model.view.node.SpinnerNode
import shared.actions.core.model.view.node.ViewNode
import shared.core.actions.model.ActionViewStyle

/** Draws a link action as a button with the configured title; an object without a link gets no view. */
class LinkActionLoader(private val context: Context, private val config: ActionViewModel) : ActionRenderer<LinkActionModel> {
    override fun render(action: LinkActionModel, style: ActionViewStyle): ActionViewDefinition {
        val node = when {
            // A null url is checked before isOpening, and an empty anonymous node still yields a
            // definition.
            action.url == null -> object : ViewNode() {}
            // While the link is opening, a small spinner replaces the button. Otherwise the Large
            // style gets a primary button and every other style a secondary one.
            action.isOpening -> SpinnerNode(SpinnerNode.Type.Small)
            else -> ButtonNode(config.buttonTitle, action, if (style == ActionViewStyle.Large) ButtonNode.Type.PRIMARY else ButtonNode.Type.SECONDARY)
        }
        node.description = config.buttonTitle
        node.layout = ViewNode.Layout(ViewNode.SizeMode.MATCH_PARENT, ViewNode.SizeMode.WRAP_CONTENT, ViewNode.Gravity.CENTER)
        return ActionViewDefinition(node)
    }
}
