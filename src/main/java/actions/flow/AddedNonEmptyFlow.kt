/*
 * Forwards only the non-empty sets from the upstream flow, unchanged and in order; an empty set is
 * silently skipped, so downstream never sees one.
 */
package actions.flow

import app.component.shortcut.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AddedNonEmptyFlow(
    private val upstream: Flow<Set<ObjectIdentifier>>
): Flow<Set<ObjectIdentifier>> {

    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        upstream.collect(AddedNonEmptyCollector(collector))
    }

    class AddedNonEmptyCollector(
        private val collector: FlowCollector<Set<ObjectIdentifier>>
    ): FlowCollector<Set<ObjectIdentifier>> {
        override suspend fun emit(value: Set<ObjectIdentifier>) {
            // An upstream of only empty sets completes without emitting anything.
            if(value.isNotEmpty()){
                collector.emit(value)
            }
        }

    }
}
