/*
 * Turns schedule intents into streams of partial view states. mapIntent picks a stream for each
 * ScheduleAction kind. The initial EmptyAction loads days and pages from the schedule component.
 * Action intents run through the ActionExecutor and their results are also fed into
 * actionsUseCase. Position and auth intents emit a single partial state. Every stream is
 * subscribed on the io scheduler, the base class folds the partial states into ScheduleViewState,
 * and dispose also releases actionsUseCase.
 */
package com.pritelor.library.feature.schedule.view

import app.actions.ActionComponent
import actions.flow.ActionExecutor
import actions.flow.ActionsUseCase
import com.pritelor.action.matches
import actions.core.ActionItem
import com.pritelor.action.model.ActionRegistry
import app.schedule.ScheduleComponent
import app.schedule.model2.NamedScheduleItem
import com.pritelor.library.feature.schedule.view.action.ScheduleAction
import com.pritelor.library.feature.schedule.view.session.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.position.NowPositionResolver
import com.pritelor.library.feature.schedule.view.position.PositionUpdater
import com.pritelor.library.feature.schedule.view.model.position.SchedulePosition
import com.pritelor.library.feature.schedule.view.parse.PageParam
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.withLatestFrom
import io.reactivex.schedulers.Schedulers
import java.time.ZoneId
import java.time.ZonedDateTime

/**
 * The schedule view model
 */
open class ScheduleViewModel constructor(
    actionComponent: ActionComponent,
    scheduleAppComponent: ScheduleComponent,
    transformer: ScheduleMapper
) : ScheduleViewModelBase(scheduleAppComponent, transformer) {

    /**
     * The default intent. The base class's states stream starts with it, so the first stream
     * mapped is allPages.
     */
    override var action: ScheduleAction = ScheduleAction.EmptyAction

    /**
     * Seed of the state stream. setState replaces it with a copy carrying the page, but that only
     * affects the stream if it runs before states is first read, because the seed is taken at that
     * moment.
     */
    override var viewState: ScheduleViewState = ScheduleViewState(true)

    private var disposable: Disposable? = null

    protected val registry: ActionRegistry = actionComponent.registry

    /**
     * Used twice: as a step in the allPages chain and as a subscriber to executor results in
     * executeAction.
     */
    private val actionsUseCase: ActionsUseCase<NamedScheduleItem> =
        scheduleAppComponent.selectedPageProvider

    override fun dispose() {
        super.dispose()
        actionsUseCase.dispose()
        disposable?.dispose()
    }

    private val executor: ActionExecutor = actionComponent.actionExecutor

    /**
     * Maps the intent to partial state changes, subscribed on the io scheduler.
     */
    override fun mapIntent(intent: ScheduleAction): Observable<PartialScheduleViewState> {
        return when (intent) {
            is ScheduleAction.EmptyAction -> allPages()

            is ScheduleAction.AuthChange -> authChange(intent)
            is ScheduleAction.ConsumeTakeOverAction -> consumeTakeOverAction(intent)
            is ScheduleAction.ExecuteAction -> executeAction(intent.actionModel)
            is ScheduleAction.UpdatePosition -> updatePosition(intent)
        }.subscribeOn(Schedulers.io())
    }

    /**
     * Get all pages
     */
    protected open fun allPages(): Observable<PartialScheduleViewState> {
        val allTemporalItemsUseCase = scheduleAppComponent.allTemporalItemsUseCase
        val itemsFilterUseCase = scheduleAppComponent.itemsFilterUseCase
        val itemsGroupingUseCase = scheduleAppComponent.itemsGroupingUseCase
        val daysTransformer = scheduleAppComponent.daysTransformer
        val scheduleOptionsProvider = scheduleAppComponent.scheduleOptionsProvider
        // shared so that days and pages are built from the same items
        val allTemporalItems = allTemporalItemsUseCase.fetch()
            .replay(1)
            .refCount()
        val allDays = allTemporalItems.compose(daysTransformer)
            .map { days -> days.map { transformer.transformDay(it) } }
        val allPages = allTemporalItems.compose(itemsFilterUseCase)
            .compose(actionsUseCase)
            .compose(itemsGroupingUseCase)
            .compose(transformer.pagesTransformer)
        // withLatestFrom drops page lists that arrive before the first days list; after that, each
        // page list is paired with the latest days. An empty page list yields Empty rather than
        // Data. An upstream error ends the stream with a single Error after the initial Loading.
        return allPages.withLatestFrom(allDays)
            .map<PartialScheduleViewState> { (pageList, daysList) ->
                if (pageList.isEmpty()) {
                    PartialScheduleViewState.Empty()
                } else {
                    // Initial data carries no saved position, so the updater is built from null
                    // and the current time only.
                    PartialScheduleViewState.Data(
                        ScheduleDataViewModel(daysList, pageList),
                        createPositionUpdater(null),
                        scheduleOptionsProvider.current()
                    )
                }
            }
            .startWith(PartialScheduleViewState.Loading())
            .onErrorReturn { PartialScheduleViewState.Error(it) }
    }

    /**
     * Update the position
     */
    protected open fun updatePosition(intent: ScheduleAction.UpdatePosition): Observable<PartialScheduleViewState> {
        // defer postpones reading the clock until subscription, so the time is taken on the io
        // thread when the stream runs, not when the intent is mapped.
        return Observable.defer {
            Observable.just<PartialScheduleViewState>(
                PartialScheduleViewState.PositionChange(
                    createPositionUpdater(
                        intent.position
                    )
                )
            )
        }
    }

    /**
     * Sets the page of the view state
     */
    override fun setState(init: PageParam) {
        viewState = viewState.copy(page = init)
    }

    /**
     * Emits the auth state change
     */
    protected open fun authChange(intent: ScheduleAction.AuthChange): Observable<PartialScheduleViewState> {
        return Observable.just<PartialScheduleViewState>(PartialScheduleViewState.AuthChange(intent.state))
    }

    /**
     * Execute the action
     */
    protected open fun executeAction(actionModel: ActionItem): Observable<PartialScheduleViewState> {
        // send to executor and get a result; connects once both subscribers are attached
        return executor.execute(actionModel).publish().refCount(2).also {
            // This is the first of the two subscribers that refCount(2) waits for, and the
            // subscriber of the returned chain is the second. The executor therefore starts only
            // once its results also reach actionsUseCase. Results the registry does not match are
            // dropped, and errors end the stream without emitting a state.
            it.subscribe(actionsUseCase)
        }.filter { registry.matches(it) }
            .map { PartialScheduleViewState.ExecuteAction(it) as PartialScheduleViewState }
            .onErrorResumeNext(Observable.empty<PartialScheduleViewState>())
    }


    /**
     * Consume a take over action
     */
    protected open fun consumeTakeOverAction(intent: ScheduleAction.ConsumeTakeOverAction): Observable<PartialScheduleViewState> {
        // The take-over state is emitted before any result of the next action.
        return executeAction(intent.nextAction)
            .startWith(PartialScheduleViewState.TakeOver(intent.takeOverAction))
    }

    /**
     * Create a position updater
     */
    protected open fun createPositionUpdater(position: SchedulePosition?): PositionUpdater {
        // The current time in the configured zone. ZoneId.of throws if config.timeZone is not a
        // valid zone id, which fails the stream that called this.
        val time: ZonedDateTime = ZonedDateTime.now(ZoneId.of(scheduleAppComponent.config.timeZone))
        return PositionUpdater(
            NowPositionResolver(
                time
            ), position
        )
    }

}
