package actions.flow

import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ActionRegistry
import actions.core.ActionStream
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

open class ActionUpdatesSource(
    protected open val actionsRegistry: ActionRegistry
) {
    /**
     * Create an action update stream
     */
    open fun loadUpdates(actionTypes: Set<ActionKey>): Observable<ActionItem> {
        // Updates from all streams interleave as they arrive. Any stream's error ends the merged
        // Observable. An empty or all-unknown set completes without emitting.
        val actionStreams = actionTypes.mapNotNull {// Ignore unknown action keys
                key ->
            actionsRegistry[key]?.stream
        }
        // Merge the updates of all action streams
        return Observable.fromIterable(actionStreams)
            .flatMap(UpdatesFlattener)
    }

    /**
     * Maps an action stream to its updates
     */
    private object UpdatesFlattener: Function<ActionStream<out ActionItem>, ObservableSource<out ActionItem>> {
        /**
         * Called again for each stream on every subscription to loadUpdates.
         */
        override fun apply(it: ActionStream<out ActionItem>): ObservableSource<out ActionItem> {
            return it.getActionStream()
        }
    }
}
