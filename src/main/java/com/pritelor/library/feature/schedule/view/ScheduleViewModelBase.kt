/*
 * Holds the shared state stream for the schedule. Intents, preceded by the subclass's default
 * action, are mapped to partial states, merged, and folded into ScheduleViewState starting from
 * viewState.
 */
package com.pritelor.library.feature.schedule.view

import app.schedule.ScheduleComponent
import com.pritelor.library.feature.schedule.view.action.ScheduleAction
import com.pritelor.library.feature.schedule.view.parse.PageParam
import com.pritelor.library.feature.schedule.view.state.PartialScheduleViewState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import app.mvi.MviViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Holds the state for the schedule
 */
abstract class ScheduleViewModelBase(
    protected val scheduleAppComponent: ScheduleComponent,
    protected val transformer: ScheduleMapper
) :
    MviViewModel<ScheduleAction, ScheduleViewState, PartialScheduleViewState>() {

    /**
     * replay(1) gives late subscribers the latest state. autoConnect(1) connects on the first
     * subscriber and stays connected until dispose, which disposes the stored connection. Because
     * of flatMap, streams from earlier intents keep emitting while later ones run.
     */
    val states: Observable<ScheduleViewState> by lazy {
        intents().startWith(action)
            .flatMap(::mapIntent)
            .scan(viewState) { previousState, currentState -> currentState.apply(previousState) }
            .subscribeOn(Schedulers.io())
            .replay(1)
            .autoConnect(1) { disposable = it }
    }

    private var disposable: Disposable? = null

    override fun dispose() {
        super.dispose()
        disposable?.dispose()
    }

    /**
     * Sets the page of the view state
     */
    abstract fun setState(it: PageParam)

}
