/*
 * Turns a stream of item lists into the same lists with each item's action states filled in, and
 * also takes action invocations as an Rx Observer. Each new list is keyed by identifier, diffed
 * against the previous one and shared. Added ids start default and loaded action requests, and
 * changed and removed ids produce requests of their own. Invocations and reactive updates are
 * turned into requests as well. Every request passes through one actor that owns an ActionState,
 * and its results are combined with the latest diff to copy the actions into the items.
 */
package actions.flow

import actions.core.ActionItem
import actions.core.ActionKey
import actions.core.ItemWithMetadata
import app.component.shortcut.Identifiable
import app.component.shortcut.ObjectIdentifier
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer
import io.reactivex.Observer
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.actor
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.consumeAsFlow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapMerge
import kotlinx.coroutines.flow.flattenMerge
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.mapLatest
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.launch
import kotlinx.coroutines.reactive.asFlow
import kotlinx.coroutines.rx2.rxObservable

/**
 * Provides a stream of a collection of items with its action states according to the flow of
 * actions.
 */
open class ActionsUseCase<T : Identifiable>(
        protected open val actionTypes: Set<ActionKey>,
        protected open val actionDefaultUseCase: ObjectActionSource,
        protected open val actionLoadUseCase: MultiObjectActionSource,
        protected open val actionReactiveUseCase: ActionUpdatesSource,
        protected open val dispatcher: CoroutineDispatcher = Dispatchers.Default,
        protected open val nanoTime: () -> Long = { System.nanoTime() }
) : ObservableTransformer<List<T>, List<T>>, Observer<ActionItem>, Disposable {

    // Unlimited capacity means the offer in onNext is not refused for lack of room while the
    // channel is open. consumeAsFlow lets a channel be collected only once, so each subscription
    // has to read from its own channel.
    protected var actionChannel: Channel<ActionItem> = Channel(Channel.UNLIMITED)

    // Holds only the Disposables passed to onSubscribe; dispose and isDisposed deal with these and
    // not with the subscription made through apply.
    private val disposables = CompositeDisposable()

    override fun apply(upstream: Observable<List<T>>): ObservableSource<List<T>> {
        // With no action types, the lists pass through unchanged and no coroutine is started.
        return if (actionTypes.isNotEmpty()) {
            rxObservable(dispatcher + CoroutineName("ActionsUseCase")) {
                // A closed channel accepts no more actions, so a new subscription gets a fresh one
                if (actionChannel.isClosedForSend) {
                    actionChannel = Channel(Channel.UNLIMITED)
                }
                // LATEST keeps only the newest list when the flow lags behind, and each list
                // replaces the whole item set anyway.
                apply(upstream.toFlowable(BackpressureStrategy.LATEST).asFlow())
                        .collect { items -> send(items) }
                actionChannel.close()
            }
        } else {
            upstream
        }
    }

    // Builds the pipeline inside the rxObservable scope, so every coroutine launched here is
    // cancelled with the subscription.
    protected open fun CoroutineScope.apply(upstream: Flow<List<T>>): Flow<List<T>> {
        // associateBy keeps the last item for a duplicated identifier, and distinctUntilChanged
        // drops a list whose map equals the previous one. The first diff marks every id as added.
        // Later diffs compare id sets: previous {a,b} and new {b,c} give added {c}, changed {b}
        // and removed {a}. Each diff gets its own LinkedHashMap copy, which keeps the list order
        // and is what applyActions later mutates.
        val diff = upstream
                .mapLatest { items -> items.associateBy { item -> item.identifier } }
                .distinctUntilChanged()
                .scanFrom(
                        { items -> ActionDiff(LinkedHashMap(items), added = items.keys.toSet()) },
                        { previous, items ->
                            val previousIds = previous.itemIds
                            ActionDiff(
                                    LinkedHashMap(items),
                                    added = items.keys - previousIds,
                                    changed = items.keys intersect previousIds,
                                    removed = previousIds - items.keys
                            )
                        }
                )
                // The last diff is replayed: a collector that starts after it was sent still gets it.
                .shareIn(this, SharingStarted.Lazily, 1)

        // Bounded, so the actor suspends on send when the consumer falls behind.
        val results = Channel<Map<ObjectIdentifier, Iterable<ActionItem?>>>(Channel.BUFFERED)
        // All updates go through one actor so that the action state is changed sequentially
        val requests = actor<ActionUpdates>(capacity = Channel.UNLIMITED) {
            // The state is reached only from this coroutine, which processes one request at a
            // time.
            val state = ActionState(actionTypes)
            for (request in channel) {
                // Removed requests return null and send nothing; empty maps are sent but filtered
                // out below.
                state.update(request)?.let { results.send(it) }
            }
        }

        // The five producers run concurrently, so requests can reach the actor in any order; the
        // timestamps checked in ActionState decide which value wins.
        launch {
            invocationFlow().collect { requests.send(it) }
        }
        launch {
            reactiveFlow().collect { requests.send(it) }
        }
        launch {
            addActions(diff).collect { requests.send(it) }
        }
        launch {
            removedFlow(diff).collect { requests.send(it) }
        }
        launch {
            changedFlow(diff).collect { requests.send(it) }
        }

        // The empty map emitted first lets combine produce the items as soon as the first diff
        // arrives. A new diff is combined with the latest action map only, and changed ids get
        // their full stored actions back through the Changed request.
        return results.consumeAsFlow()
                .filter { actions -> actions.isNotEmpty() }
                .onStart { emit(emptyMap()) }
                .combine(diff) { actions, itemDiff -> itemDiff.applyActions(actions) }
                .distinctUntilChanged()
    }

    // For each non-empty added set, the defaults are fetched per id concurrently and joined into
    // batches of at least 100. The loaded actions are requested in one call for all the ids. Both
    // streams are merged, and because Default only fills empty slots, a loaded or invoked value is
    // kept even if the defaults arrive later.
    protected open fun addActions(diff: Flow<ActionDiff<T>>): Flow<ActionUpdates> {
        return diff
                .mapNotNull { it.added }
                .filter { it.isNotEmpty() }
                .flatMapMerge { ids ->
                    val defaults = ids.asFlow()
                            .flatMapMerge { id ->
                                actionDefaultUseCase.filterActions(actionTypes, id)
                                        .toFlowable()
                                        .asFlow()
                            }
                            .batch(100)
                    // The Base timestamp is taken when the load is requested, not when its result
                    // arrives.
                    val requestTime = nanoTime()
                    flowOf<Flow<ActionUpdates>>(
                            defaults.map { actionModels -> ActionUpdates.Default(actionModels) },
                            actionLoadUseCase.loadActions(actionTypes, ids.toList())
                                    .map { actionModels -> ActionUpdates.Base(requestTime, actionModels) }
                                    .toFlowable(BackpressureStrategy.BUFFER)
                                    .asFlow()
                    ).flattenMerge()
                }
    }

    // The timestamp is taken when the action is read from the channel, not when onNext received
    // it. Invocations are always accepted and move the stored time forward: a Base requested at
    // 100 that arrives after an invocation at 150 is discarded.
    protected open fun invocationFlow(): Flow<ActionUpdates> {
        return actionChannel
                .consumeAsFlow()
                .map { action ->
                    ActionUpdates.Invocation(time = nanoTime(), actionModel = action)
                }
    }

    // Each event is stamped on arrival and accepted only if no newer value is stored for its item
    // and key.
    protected open fun reactiveFlow(): Flow<ActionUpdates.Reactive> {
        return actionReactiveUseCase
                .loadUpdates(actionTypes)
                .toFlowable(BackpressureStrategy.BUFFER)
                .asFlow()
                .map { events ->
                    ActionUpdates.Reactive(
                            time = nanoTime(),
                            actionModel = events
                    )
                }
    }

    // Null on the first diff, which has only added ids; mapNotNull skips it.
    protected open fun removedFlow(diff: Flow<ActionDiff<T>>): Flow<ActionUpdates> {
        return diff
                .mapNotNull { it.removed }
                .filter { it.isNotEmpty() }
                .map { ids -> ActionUpdates.Removed(ids) }
    }

    // Each changed set makes the actor re-emit the stored actions of those ids for the new diff.
    protected open fun changedFlow(diff: Flow<ActionDiff<T>>): Flow<ActionUpdates> {
        return diff
                .mapNotNull { it.changed }
                .filter { it.isNotEmpty() }
                .map { ids -> ActionUpdates.Changed(ids) }
    }

    /**
     * Maps the first value with [initial] and every later value with [operation] applied to the
     * previous result.
     */
    private fun <V, R> Flow<V>.scanFrom(
            initial: (V) -> R,
            operation: suspend (R, V) -> R
    ): Flow<R> = flow {
        // A separate flag is needed because R may be a nullable type, so a null accumulator cannot
        // mark the first value.
        var hasValue = false
        var accumulator: R? = null
        collect { value ->
            @Suppress("UNCHECKED_CAST")
            val next = if (hasValue) operation(accumulator as R, value) else initial(value)
            hasValue = true
            accumulator = next
            emit(next)
        }
    }

    /**
     * Joins the emitted lists into lists of at least [size] elements; the remainder is emitted
     * when the upstream completes.
     */
    private fun <V> Flow<List<V>>.batch(size: Int): Flow<List<V>> = flow {
        // With size 100, lists of 40, 40 and 30 emit all 110 elements at the third list. A
        // leftover smaller batch comes out only after the upstream completes.
        val buffer = ArrayList<V>()
        collect { items ->
            buffer.addAll(items)
            if (buffer.size >= size) {
                // A copy is emitted because the buffer is cleared and reused right after.
                emit(buffer.toList())
                buffer.clear()
            }
        }
        if (buffer.isNotEmpty()) {
            emit(buffer.toList())
        }
    }

    // Reflects only the Disposables added in onSubscribe.
    override fun isDisposed() = disposables.isDisposed

    override fun onComplete() {
    }

    override fun onSubscribe(d: Disposable) {
        disposables.add(d)
    }

    override fun onError(e: Throwable) {
    }

    // After the channel is closed and before the next subscription replaces it, actions are
    // dropped.
    override fun onNext(t: ActionItem) {
        if (!actionChannel.isClosedForSend) {
            actionChannel.offer(t)
        }
    }

    override fun dispose() {
        disposables.dispose()
    }

    // The added, changed and removed sets are null when a diff does not report that kind of
    // change.
    protected class ActionDiff<T>(
            private val items: MutableMap<ObjectIdentifier, T> = LinkedHashMap(),
            val added: Set<ObjectIdentifier>? = null,
            val changed: Set<ObjectIdentifier>? = null,
            val removed: Set<ObjectIdentifier>? = null
    ) {
        /**
         * Returns a snapshot copy taken under a lock on the items map.
         */
        val itemIds: Set<ObjectIdentifier>
            get() = synchronized(items) { items.keys.toSet() }

        @Suppress("UNCHECKED_CAST")
        fun applyActions(actions: Map<ObjectIdentifier, Iterable<ActionItem?>?>): List<T> {
            actions.forEach { (id, actions) ->
                when (val item = items[id]) {
                    is ItemWithMetadata -> {
                        val updated = item.copyWithActions(
                                actions?.filterNotNull()?.associateBy { it.key }
                        ) as? T
                        if (updated != null) {
                            items[id] = updated
                        }
                    }
                }
            }

            return items.values.toList()
        }
    }

    // Base, Invocation and Reactive carry a time that is compared per item and action key;
    // Default, Changed and Removed carry none.
    protected sealed class ActionUpdates {
        data class Base(val time: Long, val actionModels: List<ActionItem>) : ActionUpdates()
        data class Invocation(val time: Long, val actionModel: ActionItem) : ActionUpdates()
        data class Reactive(val time: Long, val actionModel: ActionItem) : ActionUpdates()
        data class Default(val actionModels: List<ActionItem>) : ActionUpdates()
        data class Changed(val ids: Set<ObjectIdentifier>) : ActionUpdates()
        data class Removed(val ids: Set<ObjectIdentifier>) : ActionUpdates()
    }

    // Each tracked item has one slot per action type, and a slot stays null until an action is
    // stored, so every result lists all the types.
    protected class ActionState(
            private val actionTypes: Set<ActionKey>
    ) {
        private val actionsByItem: MutableMap<ObjectIdentifier, MutableMap<ActionKey, ActionItem?>> = mutableMapOf()

        /**
         * The time of the last accepted timed update for each item and action key.
         */
        private val lastTimes: MutableMap<Pair<ObjectIdentifier, ActionKey>, Long> = mutableMapOf()

        /**
         * Copied for each newly seen item, so items never share a slot map.
         */
        private val defaultStates: Map<ActionKey, ActionItem?> = actionTypes.associateWith { null }

        /**
         * Returns the current actions of every affected item, or null when items were removed.
         */
        fun update(request: ActionUpdates): Map<ObjectIdentifier, Iterable<ActionItem?>>? {
            val actions = mutableListOf<ActionItem?>()
            val changes = mutableMapOf<ObjectIdentifier, Iterable<ActionItem?>>()

            when (request) {
                is ActionUpdates.Base -> {
                    // A value is accepted when no newer time is stored for its key, and an equal
                    // time is accepted too.
                    request.actionModels.forEach { action ->
                        val key = action.objectIdentifier to action.key
                        val lastTime = lastTimes[key] ?: Long.MIN_VALUE
                        if (lastTime <= request.time) {
                            actions.add(action)
                            lastTimes[key] = request.time
                        }
                    }
                }
                is ActionUpdates.Invocation -> {
                    val key = request.actionModel.objectIdentifier to request.actionModel.key
                    actions.add(request.actionModel)
                    lastTimes[key] = request.time
                }
                is ActionUpdates.Reactive -> {
                    val key = request.actionModel.objectIdentifier to request.actionModel.key
                    val lastTime = lastTimes[key] ?: Long.MIN_VALUE
                    if (lastTime <= request.time) {
                        actions.add(request.actionModel)
                        lastTimes[key] = request.time
                    }
                }
                is ActionUpdates.Default -> {
                    // Fills only slots that are still empty and leaves the stored times unchanged.
                    request.actionModels.forEach { action ->
                        if (actionsByItem[action.objectIdentifier]?.get(action.key) == null) {
                            actions.add(action)
                        }
                    }
                }
                is ActionUpdates.Changed -> {
                    // Reports the current slots of each id, creating all-null slots for an id not
                    // seen before.
                    request.ids.forEach { id ->
                        changes[id] = actionsByItem.getOrPut(id) { defaultStates.toMutableMap() }.values
                    }
                }
                is ActionUpdates.Removed -> {
                    request.ids.forEach { id ->
                        actionsByItem.remove(id)
                    }

                    // Only the stored timestamps of the removed ids are cleared, so the next Base
                    // or Reactive update for those keys is accepted whatever its time.
                    lastTimes.keys
                            .filter { key -> key.first in request.ids }
                            .forEach { key -> lastTimes.remove(key) }
                    return null
                }
            }

            // Each accepted action is written into its item's slots, and the result holds the
            // item's full slot values, not only the new action.
            actions.forEach { action ->
                if (action != null) {
                    val id = action.objectIdentifier
                    changes[id] = actionsByItem
                            .getOrPut(id) {
                                defaultStates.toMutableMap()
                            }
                            .apply {
                                set(action.key, action)
                            }
                            .values
                }
            }

            return changes
        }

        /**
         * Compares only the action types and ignores the stored actions and times.
         */
        override fun equals(other: Any?): Boolean {
            return this === other || (other is ActionState && other.actionTypes == actionTypes)
        }

        override fun hashCode(): Int {
            return actionTypes.hashCode()
        }

        override fun toString(): String {
            return "ActionState(actionTypes=$actionTypes)"
        }
    }
}
