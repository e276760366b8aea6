/*
 * Lets an implementation supply an action type's parts under its own names. The default getters
 * map those parts onto the members of the core descriptor.
 */
package app.core.action.framework

import actions.core.ActionHandler
import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ActionStream

/** An action type given by its parts, typed by its state. */
interface ActionDescriptor<T : ActionItem> : actions.core.ActionDescriptor {
    val linkType: ActionKey
    val dataSource: ActionStream<T>
    val tracker: ActionTakeOver<T>
    fun createLoader(): ActionRenderer<T>
    fun createResultFactory(): ActionHandler

    override val key: ActionKey get() = linkType
    override val stream: ActionStream<T> get() = dataSource
    /**
     * handler and renderer call their factory method again on every read.
     */
    override val handler: ActionHandler get() = createResultFactory()
    override val renderer: ActionRenderer<T> get() = createLoader()
    override val takeOver: ActionTakeOver<T> get() = tracker
}
