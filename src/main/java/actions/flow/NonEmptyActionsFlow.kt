/*
 * Filters the upstream flow of identifier sets, passing each non-empty set downstream unchanged
 * and in order while dropping empty ones.
 */
package actions.flow

import app.component.shortcut.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NonEmptyActionsFlow(
    private val upstream: Flow<Set<ObjectIdentifier>>
) : Flow<Set<ObjectIdentifier>> {

    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        upstream.collect(NonEmptyActionsCollector(collector))
    }

    class NonEmptyActionsCollector(
        private val collector: FlowCollector<Set<ObjectIdentifier>>
    ) : FlowCollector<Set<ObjectIdentifier>> {
        override suspend fun emit(value: Set<ObjectIdentifier>) {
            // Emptiness is checked per set; dropping one emits nothing, and upstream completion
            // still ends this flow.
            if (value.isNotEmpty()) {
                collector.emit(value)
            }
        }

    }
}
