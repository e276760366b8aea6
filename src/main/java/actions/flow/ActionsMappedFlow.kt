/*
 * Turns every set of identifiers from the upstream flow into one ActionEvent.Changed event, in the
 * same order, with nothing buffered or dropped.
 */
package actions.flow

import app.component.shortcut.ObjectIdentifier
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActionsMappedFlow(
    private val upstream: Flow<Set<ObjectIdentifier>>
) : Flow<ActionEvent.Changed> {

    override suspend fun collect(collector: FlowCollector<ActionEvent.Changed>) {
        upstream.collect(ActionsMappingCollector(collector))
    }

    class ActionsMappingCollector(
        private val collector: FlowCollector<ActionEvent.Changed>
    ) : FlowCollector<Set<ObjectIdentifier>> {
        /**
         * Runs in the collector's coroutine and suspends until downstream has handled the event.
         */
        override suspend fun emit(value: Set<ObjectIdentifier>) {
            collector.emit(ActionEvent.Changed(value))
        }

    }

}
