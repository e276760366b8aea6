package actions.core

import app.core.action.framework.ActionRenderer
import app.core.action.framework.ActionTakeOver
import io.reactivex.Observable

/** Runs an action on its object and emits the states that follow. */
interface ActionHandler {
    fun handle(action: ActionItem): Observable<ActionItem>
}

/** One action type: its key, the source of its states and its handler. */
interface ActionDescriptor {
    val key: ActionKey
    val stream: ActionStream<out ActionItem>
    val handler: ActionHandler
    /** Draws a state of this type as a view definition; null: the type shows no view. */
    val renderer: ActionRenderer<out ActionItem>? get() = null
    /** Takes over the states that need an activity (a page to open, a dialog); null: none do. */
    val takeOver: ActionTakeOver<out ActionItem>? get() = null
}

/** The action types the product registers, by key. */
open class ActionRegistry {
    private val descriptors = LinkedHashMap<ActionKey, ActionDescriptor>()

    open fun register(descriptor: ActionDescriptor) {
        descriptors[descriptor.key] = descriptor
    }

    open operator fun get(key: ActionKey): ActionDescriptor? = descriptors[key]

    open val keys: Set<ActionKey> get() = descriptors.keys
}
