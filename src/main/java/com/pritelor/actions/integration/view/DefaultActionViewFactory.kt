/*
 * Turns an action item and its view model into a declarative node tree, an ActionViewDefinition,
 * in one of three styles: Icon, Small or Large. buildView picks a private builder by style. Each
 * builder fills an ActionViewDefinitionBuilder with a root node, the style and the input action,
 * then calls build(). Colours resolve the same way throughout: a colour set on the view model
 * wins, otherwise a theme colour is used, often chosen by the selected state. buildSpinnerView
 * makes loading trees in the same three styles, and buildSimpleView makes trees of content nodes;
 * the only state the factory holds is the theme.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.graphics.drawable.Icon
import com.selbero.azimov.Controller
import actions.core.ActionItem
import common.core.api.actions.ActionViewStyle
import common.core.api.actions.view.ActionDimensionProvider
import common.core.api.actions.view.ActionViewDefinition
import common.core.api.actions.view.ActionViewFactory
import common.core.api.actions.view.ActionViewModel
import common.core.api.actions.view.nodes.ButtonNode
import common.core.api.actions.view.nodes.ButtonNode.ButtonNodeBuilder
import common.core.api.actions.view.nodes.ContainerNode
import common.core.api.actions.view.nodes.ContentNode
import common.core.api.actions.view.nodes.ContentNode.ContentNodeBuilder
import common.core.api.actions.view.nodes.IconNode
import common.core.api.actions.view.nodes.IconNode.IconNodeBuilder
import common.core.api.actions.view.nodes.LinearLayoutNode
import common.core.api.actions.view.nodes.LinearLayoutNode.LinearLayoutNodeBuilder
import common.core.api.actions.view.nodes.SpinnerNode
import common.core.api.actions.view.nodes.SpinnerNode.SpinnerNodeBuilder
import common.core.api.actions.view.nodes.TextNode
import common.core.api.actions.view.nodes.TextNode.TextNodeBuilder
import common.core.api.actions.view.nodes.layout.Gravity
import common.core.api.actions.view.nodes.layout.LayoutSize
import common.core.api.actions.view.nodes.layout.Margin
import common.core.api.actions.view.nodes.layout.Padding
import common.core.api.actions.view.nodes.layout.SizeMode

/**
 * Provides a basic implementation of a [ActionViewFactory] that is
 * capable of turning an action and an [ActionViewModel] into an
 * actual view definition that can be used to create Android Views
 *
 * There are three different display formats for Views
 *
 * We also provide a [theme] as a parameter, allowing you to pass in
 * your own resources for specifying consistent colours to be used
 * across your views
 *
 */
class DefaultActionViewFactory(private val theme: ActionDimensionProvider) : ActionViewFactory {

    /**
     * Builds an Icon Style View, that just renders as icon
     *
     * It supports an onClick that is only applied when it is in a 'selected' state,
     * otherwise you won't get clicks
     *
     * Icons are always aligned centrally in the middle of the provided view layout surface
     */
    private fun buildIconView(
        context: Context,
        action: ActionItem,
        viewModel: ActionViewModel
    ): ActionViewDefinition {
        // This style is written to the definition at the end of the block, so it always matches
        // the branch buildView chose.
        val style = ActionViewStyle.Icon
        return ActionViewDefinition.ActionViewDefinitionBuilder().apply {
            // The container holds the action and the clickable flag, while the icon child holds
            // only appearance, so clicks are decided at the container level.
            this.root =
                ContainerNode.ContainerNodeBuilder().apply {
                    this.action = action
                    // Clickability follows selection, so an unselected item still draws its icon
                    // but the container is not clickable.
                    isClickable = viewModel.isSelected
                    addChild(
                        IconNodeBuilder().apply {
                            type = IconNode.IconType.Icon
                            icon = Icon.createWithResource(context, viewModel.iconResource)
                            // The elvis takes the whole if-expression as its fallback, so a
                            // non-null colorRes wins whatever the selection; for example, colorRes
                            // null and isSelected false gives theme.inactiveColor(context).
                            tint = viewModel.colorRes ?: if (viewModel.isSelected) {
                                theme.activeColor(context)
                            } else {
                                theme.inactiveColor(context)
                            }
                            styleRes = viewModel.styleRes
                            // Only gravity is given, so both size modes keep LayoutSize's defaults
                            // and the icon sits centred in the surface.
                            size = LayoutSize(gravity = Gravity.Center)
                            margin = Margin(8, 8, 8, 8)
                        }
                    )
                }
            this.style = style
            // inputAction is set whether or not the container is clickable, so the definition
            // records its action in both states.
            inputAction = action
        }.build()
    }

    /**
     * Builds a large view, with an icon followed by a vertically
     * centered label; when selected it is wrapped in a container
     * that carries the action
     */
    private fun buildLargeView(
        context: Context,
        action: ActionItem,
        viewModel: ActionViewModel
    ): ActionViewDefinition {
        val style = ActionViewStyle.Large
        return ActionViewDefinition.ActionViewDefinitionBuilder().apply {
            // The row is built once and then either used as the root or wrapped in a container
            // below, so both selection states share the same icon and label layout.
            val layout =
                LinearLayoutNode.LinearLayoutNodeBuilder().apply {
                    // The row fills its parent in both directions and centres its children
                    // vertically.
                    size = LayoutSize(
                        SizeMode.MatchParent,
                        SizeMode.MatchParent,
                        Gravity.CenterVertical
                    )
                    addChild(
                        IconNodeBuilder().apply {
                            type = IconNode.IconType.Icon
                            icon = Icon.createWithResource(context, viewModel.iconResource)
                            // Same tint rule as the icon view: explicit colorRes first, then the
                            // active or inactive theme colour by selection.
                            tint = viewModel.colorRes ?: if (viewModel.isSelected) {
                                theme.activeColor(context)
                            } else {
                                theme.inactiveColor(context)
                            }

                            styleRes = viewModel.styleRes
                            // The icon stretches to the row's height, and its width keeps the
                            // default mode, so the label gets the remaining width.
                            size = LayoutSize(
                                heightMode = SizeMode.MatchParent,
                                gravity = Gravity.CenterVertical
                            )
                            // Padding is used here rather than margin, so the 8-unit space lies
                            // inside the icon node's bounds.
                            padding = Padding(8, 8, 8, 8)
                        }
                    )
                    addChild(
                        TextNodeBuilder().apply {
                            styleRes = viewModel.styleRes
                            gravity = Gravity.CenterVertical
                            size = LayoutSize(
                                widthMode = SizeMode.MatchParent,
                                heightMode = SizeMode.WrapContent
                            )
                            // Named arguments set only the top and bottom margins to 16 and leave
                            // the other sides at their defaults, which spaces the label vertically
                            // within the row.
                            margin = Margin(top = 16, bottom = 16)
                        }
                    )
                }
            // Only a selected item gets an action-carrying container. When unselected, the root is
            // the bare row, and no node in the tree carries the action.
            if (viewModel.isSelected) {
                this.root = ContainerNode.ContainerNodeBuilder().apply {
                    this.action = action
                    addChild(layout)
                }
            } else {
                this.root = layout
            }
            this.style = style
            inputAction = action
        }.build()
    }

    /**
     * Builds a small view, which can be a button or just text, depending on the action's
     * selected state
     */
    private fun buildSmallView(
        context: Context,
        action: ActionItem,
        viewModel: ActionViewModel
    ): ActionViewDefinition {
        val style = ActionViewStyle.Small
        return ActionViewDefinition.ActionViewDefinitionBuilder().apply {
            // When selected the root is a button; when unselected the whole view is a single text
            // node.
            if (viewModel.isSelected) {

                this.root = ButtonNodeBuilder().apply {
                    // isContained picks a filled or an outlined button; for example, isSelected
                    // true and isContained false gives ButtonType.Outlined.
                    buttonType = if (viewModel.isContained) {
                        ButtonNode.ButtonType.Contained
                    } else {
                        ButtonNode.ButtonType.Outlined
                    }
                    styleRes = viewModel.styleRes
                    // This branch runs only when selected, so the background falls back to
                    // activeColor. The text colour falls back on its own, from textColorRes to
                    // buttonTextColor.
                    backgroundColor = viewModel.colorRes ?: theme.activeColor(context)
                    textColor = viewModel.textColorRes ?: theme.buttonTextColor(context)
                    this.action = action
                    size = LayoutSize(
                        widthMode = SizeMode.MatchParent,
                        heightMode = SizeMode.MatchParent,
                        gravity = Gravity.Center
                    )
                    margin = Margin(16, 0, 16, 0)
                    padding = Padding(8, 0, 16, 0)
                }
            } else {
                this.root = TextNodeBuilder().apply {
                    styleRes = viewModel.styleRes
                    // Unselected text falls back to theme.textColor, not inactiveColor as the icon
                    // tints do.
                    color = viewModel.colorRes ?: theme.textColor(context)
                    size = LayoutSize(
                        SizeMode.MatchParent,
                        SizeMode.WrapContent,
                        Gravity.CenterVertical
                    )
                    padding = Padding(4, 0, 4, 0)
                    gravity = Gravity.Start
                }
            }
            this.style = style
            inputAction = action
        }.build()
    }

    /**
     * Builds the loading counterpart of buildView, using the same style dispatch but spinner nodes
     * in place of icons. No Context parameter is passed, so every theme colour lookup in here goes
     * through Controller.getContext().
     */
    override fun buildSpinnerView(
        action: ActionItem,
        actionViewStyle: ActionViewStyle,
        viewDefinitionStyle: ActionViewModel
    ): ActionViewDefinition {

        // These local functions capture action, viewDefinitionStyle and theme from the enclosing
        // call, so each one builds from the arguments of the current invocation.
        fun smallSpinner(): ActionViewDefinition {
            val style = ActionViewStyle.Small
            return ActionViewDefinition.ActionViewDefinitionBuilder().apply {
                this.root = LinearLayoutNodeBuilder().apply {
                    size = LayoutSize(SizeMode.MatchParent, SizeMode.WrapContent, Gravity.Center)
                    padding = Padding(8, 0, 8, 0)
                    addChild(
                        SpinnerNodeBuilder().apply {
                            type = SpinnerNode.SpinnerType.SpinnerIcon
                            styleRes = viewDefinitionStyle.styleRes
                            // The spinner and the text use the same colorRes-or-spinnerColor rule,
                            // so the two always share a colour.
                            color = viewDefinitionStyle.colorRes
                                ?: theme.spinnerColor(Controller.getContext())
                            margin = Margin(4, 4, 4, 4)
                        }
                    )
                    addChild(
                        TextNodeBuilder().apply {
                            styleRes = viewDefinitionStyle.styleRes
                            color = viewDefinitionStyle.colorRes
                                ?: theme.spinnerColor(Controller.getContext())
                            gravity = Gravity.CenterVertical
                            // The text fills the rest of the row next to the spinner and is
                            // centred vertically by its own gravity.
                            size = LayoutSize(SizeMode.MatchParent, SizeMode.MatchParent)
                        }
                    )
                }
                this.style = style
                inputAction = action
            }.build()
        }

        fun largeSpinner(): ActionViewDefinition {
            val style = ActionViewStyle.Large
            return ActionViewDefinition.ActionViewDefinitionBuilder().apply {
                this.root = LinearLayoutNodeBuilder().apply {
                    size = LayoutSize(
                        SizeMode.MatchParent,
                        SizeMode.MatchParent,
                        Gravity.CenterVertical
                    )
                    addChild(
                        SpinnerNodeBuilder().apply {
                            type = SpinnerNode.SpinnerType.SpinnerIcon
                            styleRes = viewDefinitionStyle.styleRes
                            color = viewDefinitionStyle.colorRes
                                ?: theme.spinnerColor(Controller.getContext())
                            margin = Margin(8, 8, 8, 8)
                            // The spinner keeps the default size modes and is centred, with a
                            // margin of 8 on each side, as the icon in the large view has.
                            size = LayoutSize(gravity = Gravity.Center)
                        }
                    )
                    addChild(
                        TextNodeBuilder().apply {
                            styleRes = viewDefinitionStyle.styleRes
                            color = viewDefinitionStyle.colorRes
                                ?: theme.spinnerColor(Controller.getContext())
                            gravity = Gravity.CenterVertical
                            // Only the large spinner marks its text as a Title; the small
                            // spinner's text sets no type.
                            type = TextNode.TextType.Title
                            size = LayoutSize(SizeMode.MatchParent, SizeMode.WrapContent)
                            margin = Margin(top = 16, bottom = 16)
                        }
                    )
                }
                this.style = style
                inputAction = action
            }.build()
        }

        // The icon variant uses the spinner itself as the root, with no layout around it, and the
        // expression body returns the built definition.
        fun iconSpinner() =
            ActionViewDefinition.ActionViewDefinitionBuilder().apply {
                this.style = ActionViewStyle.Icon
                inputAction = action
                this.root = SpinnerNodeBuilder().apply {
                    type = SpinnerNode.SpinnerType.SpinnerIcon
                    styleRes = viewDefinitionStyle.styleRes
                    color = viewDefinitionStyle.colorRes
                        ?: theme.spinnerColor(Controller.getContext())
                    size = LayoutSize(gravity = Gravity.Center)
                    margin = Margin(8, 8, 8, 8)
                }
            }.build()

        // This when is an expression with no else, so the compiler requires a branch for every
        // ActionViewStyle; adding a style means adding a branch here and in buildView.
        return when (actionViewStyle) {
            ActionViewStyle.Icon -> iconSpinner()
            ActionViewStyle.Small -> smallSpinner()
            ActionViewStyle.Large -> largeSpinner()
        }
    }

    /**
     * Entry point for normal views. It sends the context and view model to the builder for the
     * given style, and the resulting definition's style always equals actionViewStyle.
     */
    override fun buildView(
        context: Context,
        action: ActionItem,
        actionViewStyle: ActionViewStyle,
        viewDefinitionStyle: ActionViewModel
    ): ActionViewDefinition {
        return when (actionViewStyle) {
            ActionViewStyle.Icon -> buildIconView(context, action, viewDefinitionStyle)
            ActionViewStyle.Small -> buildSmallView(context, action, viewDefinitionStyle)
            ActionViewStyle.Large -> buildLargeView(context, action, viewDefinitionStyle)
        }
    }

    /**
     * Provides a simple action view whose structure follows the given [style],
     * filled with content nodes in place of the real view content
     */
    override fun buildSimpleView(
        action: ActionItem,
        style: ActionViewStyle
    ) =

        ActionViewDefinition.ActionViewDefinitionBuilder().apply {
            this.root = LinearLayoutNodeBuilder().apply {
                // The outer layout's size and children follow the style: Icon gets one centred
                // icon slot, Small gets one button slot, and Large gets an icon slot followed by a
                // text slot.
                when (style) {
                    ActionViewStyle.Icon -> {
                        // For Icon, the outer layout sets only gravity, so it keeps the default
                        // size modes and centres its single slot.
                        size = LayoutSize(gravity = Gravity.Center)
                        addChild(ContentNodeBuilder().apply {
                            type = ContentNode.ContentType.Icon
                            size = LayoutSize(gravity = Gravity.Center)
                        })
                    }
                    ActionViewStyle.Small -> {
                        size = LayoutSize(
                            SizeMode.MatchParent,
                            SizeMode.MatchParent,
                            Gravity.Center
                        )
                        addChild(ContentNodeBuilder().apply {
                            type = ContentNode.ContentType.Button
                            size = LayoutSize(
                                SizeMode.MatchParent,
                                SizeMode.MatchParent,
                                Gravity.Center
                            )
                            // The button slot uses the same Margin(16, 0, 16, 0) as the selected
                            // small button in buildSmallView.
                            margin = Margin(16, 0, 16, 0)
                            padding = Padding(4, 0, 4, 0)
                        })
                    }
                    ActionViewStyle.Large -> {
                        size = LayoutSize(
                            SizeMode.MatchParent,
                            SizeMode.MatchParent,
                            Gravity.CenterVertical
                        )
                        addChild(ContentNodeBuilder().apply {
                            type = ContentNode.ContentType.Icon
                            size = LayoutSize(
                                gravity = Gravity.CenterVertical,
                                heightMode = SizeMode.MatchParent
                            )
                            // The icon slot uses the same size and padding as the icon in
                            // buildLargeView, so the two line up.
                            padding = Padding(8, 8, 8, 8)
                        })
                        addChild(ContentNodeBuilder().apply {
                            type = ContentNode.ContentType.Text
                            size = LayoutSize(
                                widthMode = SizeMode.MatchParent,
                                heightMode = SizeMode.WrapContent
                            )
                            padding = Padding(8, 16, 8, 16)
                        })
                    }
                }
            }
            // As in every other builder here, the style and the action are set whichever branch
            // was taken.
            this.style = style
            inputAction = action
        }.build()

}
