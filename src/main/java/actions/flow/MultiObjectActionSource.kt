package actions.flow

import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ActionRegistry
import app.component.shortcut.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.functions.Function

open class MultiObjectActionSource(
    protected open val actionsRegistry: ActionRegistry
) {
    /**
     * Emits one list per known stream, in completion order rather than key order. One failing
     * stream yields an empty list and does not end the others.
     */
    open fun loadActions(actionTypes: Set<ActionKey>, objectIdentifiers: List<ObjectIdentifier>): Observable<List<ActionItem>> {
        // Get the corresponding action streams
        val actionStreams = actionTypes.mapNotNull { // Ignore unknown types
                key ->
            actionsRegistry[key]?.stream
        }
        // Emit each stream and merge the lists they produce
        return Observable.fromIterable(actionStreams)
            .flatMap { stream -> stream.getActions(objectIdentifiers) // Widen the element type
                .map(ActionListIdentity).onErrorReturnItem(emptyList()) } // Emit an empty list if the stream fails
    }

    /**
     * Returns the same list it is given; only the declared type changes.
     */
    private object ActionListIdentity: Function<List<ActionItem>, List<ActionItem>> {
        fun passThrough(list: List<ActionItem>): List<ActionItem> {
            return list
        }

        override fun apply(t: List<ActionItem>): List<ActionItem> {
            return passThrough(t)
        }

    }
}
