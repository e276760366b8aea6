/*
 * Produces ViewDefinitionViews for action items: obtainActionView takes a pooled view for the
 * style, or makes a new one with actionRowView's context, and bindActionView builds a view
 * definition from the registry, style and action and applies it with the shared styleable. Both
 * lateinit properties must be set before views are obtained, or access throws.
 */
package com.pritelor.actions.integration.view

import platform.components.actions.ActionDefinitions
import actions.core.ActionItem
import actions.core.ActionRegistry
import shared.core.actions.model.ActionViewStyle as ActionStyle
import sdk.core.actions.res.ActionIds
import java.util.LinkedList

class ActionViewFactory(
    private val registry: ActionRegistry,
    private val pool: ActionViewPool = ActionViewPool()
) {
    lateinit var styleable: ViewDefinitionView.Styleable
    lateinit var actionRowView: ActionViewRow

    fun bindActionView(
        style: ActionStyle,
        action: ActionItem,
        actionView: ViewDefinitionView
    ) {
        val viewDefinition =
            ActionDefinitions.createViewDefinition(
                registry,
                style,
                action
            )

        actionView.run {
            this.styleable = this@ActionViewFactory.styleable
            setTag(styleTagKey, style)
            setViewDefinition(viewDefinition)
        }
    }

    fun obtainActionView(
        style: ActionStyle,
        action: ActionItem
    ): ViewDefinitionView =
        (pool.acquire(style) ?: ViewDefinitionView(actionRowView.context)).apply {
            bindActionView(style, action, this)
        }

    class ActionViewPool(initialCapacity: Int = 15) {
        private val viewsByStyle =
            LinkedHashMap<ActionStyle, LinkedList<ViewDefinitionView>>()
        /**
         * Takes the oldest queued view for the style; null when no list exists for that style or
         * the list is empty.
         */
        fun acquire(style: ActionStyle): ViewDefinitionView? = viewsByStyle[style]?.poll()
    }

    private companion object {
        private val styleTagKey = ActionIds.styleTagKey
    }
}
