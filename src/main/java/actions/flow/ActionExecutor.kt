/*
 * Runs an action by looking up its key in the registry and returning the observable from that
 * entry's handler.
 */
package actions.flow

import actions.core.ActionItem
import actions.core.ActionRegistry
import io.reactivex.Observable

/**
 * Lookup and execute registered action handlers
 */
open class ActionExecutor(
    protected open val actionsRegistry: ActionRegistry
) {
    open fun execute(action: ActionItem): Observable<ActionItem> {
        val handler = actionsRegistry[action.key]?.handler
        // A missing entry or handler gives an error observable instead of throwing, so subscribers
        // receive the failure.
        return handler?.handle(action) ?: Observable.error(IllegalArgumentException("Unknown action"))
    }
}
