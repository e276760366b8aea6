package actions.flow

import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ActionRegistry
import app.component.shortcut.ObjectIdentifier
import io.reactivex.Observable
import io.reactivex.Single

open class ObjectActionSource(
    protected open val actionsRegistry: ActionRegistry
) {
    /**
     * Unknown keys are dropped, so the list can be shorter than actionTypes. An empty set gives an
     * empty list. An error from any getAction fails the Single.
     */
    open fun filterActions(
        actionTypes: Set<ActionKey>,
        objectIdentifier: ObjectIdentifier
    ): Single<List<ActionItem>> {
        // Get the corresponding action streams
        val actionStreams = actionTypes.mapNotNull { // Ignore unknown action keys
                key ->
            actionsRegistry[key]?.stream
        }
        // Emit each stream
        return Observable.fromIterable(actionStreams)
            // Resolve the action of each stream for the object identifier
            .map { it.getAction(objectIdentifier) }
            // Gather output into a list
            .toList()
    }
}
