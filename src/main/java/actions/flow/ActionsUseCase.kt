/*
 * Turns action flows into event flows through private Flow and FlowCollector pairs, where each
 * Flow's collect wraps the downstream collector in its partner, which transforms or filters every
 * value. Action values become Invocation or Reactive events stamped with the current value of the
 * use case's getNanoTime(). ActionDiff values can be reduced to their removed id sets, with null
 * and empty sets dropped and the rest wrapped as ActionEvent.Removed. A scan-style collector folds
 * values into a shared accumulator, and a diff helper compares an earlier ActionDiff's ids with a
 * fresh item map.
 */
package actions.flow

import com.app.actions.model.Action
import app.component.shortcut.ObjectIdentifier
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class ActionsUseCase {

    private object DiffBroadcastLambda {
        /**
         * Computes the diff by set arithmetic on ids: previous state ids {a, b} and item keys {b,
         * c} give added {c}, removed {a} and changed {b}, so changed is the plain intersection of
         * ids present both times.
         */
        suspend fun createWithState(
            state: ActionDiff,
            items: MutableMap<out ObjectIdentifier, *>
        ): ActionDiff {
            val stale = state.getItemIds()
            val current = items.keys
            return ActionDiff(items, added = current.minus(stale), removed = stale.minus(current), changed = current.intersect(stale))
        }
    }

    /**
     * The accumulator is a Ref held outside this collector, so its value persists across
     * emissions; whenever it holds null, the next value goes through initialize rather than
     * reduce.
     */
    private class ScanReduceCollector<T>(private val flow: ScanReduceFlow<T>, private val collector: FlowCollector<T?>, private val accumulator: Ref.ObjectRef<T?>) : FlowCollector<T?> {
        override suspend fun emit(value: T?) {
            // The first value seeds the accumulator; later values are folded into it.
            val current = accumulator.element
            accumulator.element = if (current == null) flow.initialize(value) else flow.reduce(current, value)
            collector.emit(accumulator.element)
        }
    }

    private class InvocationActionsFlow(private val flow: Flow<Action>, val useCase: ActionsUseCase) : Flow<ActionEvent.Invocation> {

        override suspend fun collect(collector: FlowCollector<ActionEvent.Invocation>) =
            flow.collect(InvocationActionsMapCollector(collector, this))

    }

    private class InvocationActionsMapCollector(private val collector: FlowCollector<ActionEvent.Invocation>, private val flow: InvocationActionsFlow) : FlowCollector<Action> {

        /**
         * The timestamp is read when each action is emitted, not when collection starts, so every
         * event carries its own time.
         */
        override suspend fun emit(value: Action) = collector.emit(ActionEvent.Invocation(flow.useCase.getNanoTime().current, value))
    }

    private class ReactiveActionsFlow(private val flow: Flow<Action>, val useCase: ActionsUseCase) : Flow<ActionEvent.Reactive> {

        override suspend fun collect(collector: FlowCollector<ActionEvent.Reactive>) =
            flow.collect(ReactiveActionsMapCollector(collector, this))

    }

    private class ReactiveActionsMapCollector(private val collector: FlowCollector<ActionEvent.Reactive>, private val flow: ReactiveActionsFlow) : FlowCollector<Action> {

        /**
         * Mirrors the invocation mapping, but wraps the action as a Reactive event with the time
         * read at emission.
         */
        override suspend fun emit(value: Action) = collector.emit(ActionEvent.Reactive(flow.useCase.getNanoTime().current, value))
    }

    private class RemoveActionsFilterFlow(private val flow: Flow<Set<ObjectIdentifier>>) : Flow<Set<ObjectIdentifier>> {
        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) =
            flow.collect(RemoveActionsFilterCollector(collector))

    }

    private class RemoveActionsFilterCollector(private val collector: FlowCollector<Set<ObjectIdentifier>>) : FlowCollector<Set<ObjectIdentifier>> {
        override suspend fun emit(value: Set<ObjectIdentifier>) {
            // An empty set is swallowed, so no Removed event is ever built without ids.
            if (value.isNotEmpty()) collector.emit(value)
        }
    }

    private class RemoveActionsMapFlow(private val flow: Flow<Set<ObjectIdentifier>>) : Flow<ActionEvent.Removed> {
        override suspend fun collect(collector: FlowCollector<ActionEvent.Removed>) =
            flow.collect(RemoveActionsMapCollector(collector))

    }

    private class RemoveActionsMapCollector(private val collector: FlowCollector<ActionEvent.Removed>) : FlowCollector<Set<ObjectIdentifier>> {
        /**
         * Each incoming set becomes exactly one Removed event carrying that set unchanged.
         */
        override suspend fun emit(value: Set<ObjectIdentifier>) = collector.emit(ActionEvent.Removed(value))
    }

    /**
     * Reduces each ActionDiff to its removed id set; its collector skips diffs whose set is null.
     */
    private class RemoveActionsMapNotNullFlow(private val flow: Flow<ActionDiff>) : Flow<Set<ObjectIdentifier>> {
        override suspend fun collect(collector: FlowCollector<Set<ObjectIdentifier>>) =
            flow.collect(RemoveActionsMapNotNullCollector(collector))

    }

    private class RemoveActionsMapNotNullCollector(private val collector: FlowCollector<Set<ObjectIdentifier>>) : FlowCollector<ActionDiff> {
        override suspend fun emit(value: ActionDiff) {
            // A diff whose getRemoved() is null is dropped with no emission, so downstream only
            // ever sees non-null sets.
            collector.emit(value.getRemoved() ?: return)
        }
    }

}
