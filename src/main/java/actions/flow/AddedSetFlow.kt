/*
 * Reduces each ActionDiff from the upstream flow to its added set, forwarding those sets unchanged
 * and in order.
 */
package actions.flow

import app.component.shortcut.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class AddedSetFlow(
    private val upstream: Flow<ActionDiff>
) : Flow<Set<ObjectIdentifier>> {

    override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) {
        upstream.collect(AddedSetCollector(collector))
    }

    class AddedSetCollector(
        private val collector: FlowCollector<Set<ObjectIdentifier>>
    ) : FlowCollector<ActionDiff> {
        override suspend fun emit(value: ActionDiff) {
            // A null added yields no emission, whereas an empty non-null set is still forwarded.
            value.added?.let{
                collector.emit(it)
            }
        }

    }

}
