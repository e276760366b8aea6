/*
 * Reduces each ActionDiff from the upstream flow to its removed set and forwards those sets
 * downstream in order.
 */
package actions.flow

import app.component.shortcut.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class NullableSetFlow(
    private val upstream: Flow<ActionDiff>
) : Flow<Set<ObjectIdentifier>> {

    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        upstream.collect(NullableSetCollector(collector))
    }

    class NullableSetCollector(
        private val collector: FlowCollector<Set<ObjectIdentifier>>
    ) : FlowCollector<ActionDiff> {
        override suspend fun emit(value: ActionDiff) {
            // A null removed skips the diff entirely; an empty set is still forwarded.
            value.removed?.let{
                collector.emit(it)
            }
        }

    }
}
