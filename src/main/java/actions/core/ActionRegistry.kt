package actions.core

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
