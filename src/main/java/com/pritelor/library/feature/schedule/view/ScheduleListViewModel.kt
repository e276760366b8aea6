/*
 * Runs the schedule list screen as an MVI loop: each ListAction intent becomes a stream of
 * PartialState values, and each partial is reduced onto the previous ScheduleViewState. Loading
 * sessions passes the filtered source list through the page builder, the session store, every page
 * augmenter, grouping and the view mapper. Running an action feeds its results both to the session
 * store and to the view states. The session store and the view state connection are both released
 * in onCleared.
 */
package com.pritelor.library.feature.schedule.view

import com.pritelor.library.feature.schedule.view.action.ListAction
import com.pritelor.library.feature.schedule.view.state.PartialState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import app.actions.ActionComponent
import platform.components.actions.ActionDefinitions
import actions.core.ActionItem
import actions.core.ActionRegistry
import actions.flow.ActionsUseCase
import app.schedule.ScheduleComponent
import app.agenda.schedule.GroupingScheduleTransform
import app.schedule.api.data.model.EventFilter
import app.schedule.model2.NamedScheduleItem
import app.schedule.model2.ScheduleItem
import app.mvi.MviViewModel

open class ScheduleListViewModel(
    actionComponent: ActionComponent,
    private val scheduleAppComponent: ScheduleComponent,
    private val transformer: ScheduleMapper
) : MviViewModel<ListAction, ScheduleViewState, PartialState>() {


    /**
     * The default LoadAll maps to an empty stream, so nothing loads until a Load intent arrives.
     */
    open var intent: ListAction = ListAction.LoadAll

    protected val actionSource: ActionRegistry = actionComponent.registry
    private val sessionStore: ActionsUseCase<NamedScheduleItem> = scheduleAppComponent.selectedPageProvider

    private val actionInvocationUseCase = actionComponent.actionExecutor

    /**
     * Holds the connection made by autoConnect in viewStates, so onCleared can cut it; it stays
     * null if viewStates was never subscribed.
     */
    private var subscription: Disposable? = null

    private val viewState = ScheduleViewState(true, null)

    override val initialIntent: ListAction
        get() = intent

    override val initialState: ScheduleViewState
        get() = viewState

    /**
     * Built once on first read, so initialIntent is read only at that moment. replay(1) with
     * autoConnect(1) connects on the first subscriber and gives any later subscriber the latest
     * state right away.
     */
    open val viewStates: Observable<ScheduleViewState> by lazy {
        intents.startWith(initialIntent)
            // Convert `Intent` into `PartialState`
            .flatMap { intent ->
                mapIntent(intent)
            }
            // Convert `PartialState` into `ViewState`
            .scan(initialState) { state, partial -> partial.reduce(state) }
            .subscribeOn(Schedulers.io())
            // Store last emitted `ViewState`
            // Emit the last one event even if the subscriber has subscribed since the `ViewState` has already emitted
            .replay(1)
            .autoConnect(1) { subscription = it }
    }

    override fun onCleared() {
        super.onCleared()
        sessionStore.dispose()
        subscription?.dispose()
    }

    /**
     * Takes effect only if called before viewStates is first read, since the lazy stream has
     * already taken its starting intent after that.
     */
    fun applyFilter(filter: EventFilter) {
        intent = ListAction.Load(filter)
    }

    /**
     * autoConnect(2) starts the action only once two observers exist: the session store,
     * subscribed inside apply, and whoever subscribes to the returned stream. The filter comes
     * after that point, so the store sees every result while the view gets only available actions.
     * An error ends the stream quietly with no state.
     */
    protected open fun invokeAction(actionModel: ActionItem): Observable<PartialState> {
        return actionInvocationUseCase.execute(actionModel)
            .replay()
            // Shared by the session store subscription and the returned stream
            .autoConnect(2)
            .apply {
                subscribeWith(sessionStore)
            }
            .filter { ActionDefinitions.isActionAvailable(actionSource, it) }
            .map<PartialState> { PartialState.ActionResult(it) }
            .onErrorResumeNext(Observable.empty<PartialState>())
    }

    /**
     * Loading is emitted first, then Empty or Sessions for each mapped list. The augmenters are
     * applied in list order, so for [a, b] the list goes through a and then b, and an empty list
     * of augmenters leaves it unchanged. An error becomes a single Error state and ends the
     * stream.
     */
    protected open fun loadSessions(filter: EventFilter): Observable<PartialState> {
        return scheduleAppComponent.scheduleLinks
            .getFilteredSessions(filter)
            .replay(1)
            .autoConnect()
            .compose(scheduleAppComponent.pageBuilder)
            .compose(sessionStore)
            .compose(ObservableTransformer<List<ScheduleItem>, List<ScheduleItem>> { scheduleAppComponent.pageAugmenters.fold(it) { items, mapper -> items.compose(mapper) } })
            .compose(GroupingScheduleTransform())
            .compose(transformer.sessionsTransformer)
            .map { if (it.isEmpty()) PartialState.Empty() else PartialState.Sessions(it) }
            .startWith(PartialState.Loading())
            .onErrorReturn { PartialState.Error(it) }

    }

    /**
     * Every intent's stream is subscribed on the io scheduler, so the loading and action work runs
     * off the caller's thread.
     */
    override fun mapIntent(intent: ListAction): Observable<PartialState> =
        when (intent) {
            is ListAction.LoadAll -> Observable.empty<PartialState>()
            is ListAction.Load -> loadSessions(intent.filter)
            is ListAction.ExecuteAction -> invokeAction(intent.actionModel)
            is ListAction.ConsumeTakeOver -> invokeActionAndMap(intent)
            is ListAction.UpdateListPosition -> emitPosition(intent)
        }
            .subscribeOn(Schedulers.io())

    /**
     * The take-over action is emitted as ActionWithNext before any result of the next action.
     */
    protected open fun invokeActionAndMap(intent: ListAction.ConsumeTakeOver): Observable<PartialState> =
        invokeAction(intent.nextAction)
            .startWith(PartialState.ActionWithNext(intent.takeOverAction))

    /**
     * Emits one Position state and completes.
     */
    protected open fun emitPosition(intent: ListAction.UpdateListPosition) =
        Observable.just<PartialState>(PartialState.Position(intent.position))
}
