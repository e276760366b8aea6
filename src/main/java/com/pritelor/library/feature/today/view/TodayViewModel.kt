package com.pritelor.library.feature.today.view

import actions.core.ActionItem
import actions.core.ActionRegistry
import actions.flow.ActionExecutor
import actions.flow.ActionsUseCase
import androidx.lifecycle.ViewModel
import app.agenda.schedule.AuthStatusSource
import app.greeting.today.Greeting
import app.greeting.today.GreetingUseCase
import app.greeting.today.TodayFeedSource
import app.greeting.today.TodaySessionListUseCase
import app.schedule.model2.AuthStatus
import app.schedule.model2.NamedScheduleItem
import com.pritelor.library.feature.schedule.view.ScheduleMapper
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.map

/**
 * The Today screen: the greeting, the carousel cards and the today/tomorrow session rows. Row
 * actions run here; the states that need the activity come out of [takeOvers].
 */
open class TodayViewModel(
    private val authStatusSource: AuthStatusSource,
    private val greetingUseCase: GreetingUseCase,
    private val feedSource: TodayFeedSource,
    private val cardMapper: TodayCardMapper,
    private val sessionListUseCase: TodaySessionListUseCase,
    private val scheduleMapper: ScheduleMapper,
    val actionRegistry: ActionRegistry,
    private val actionExecutor: ActionExecutor,
    actionsUseCaseProvider: () -> ActionsUseCase<NamedScheduleItem>,
) : ViewModel() {

    /** One use case per list (a use case serves one stream); both get the action results. */
    private val actionsUseCase = actionsUseCaseProvider()
    private val cardActionsUseCase = actionsUseCaseProvider()
    private val disposables = CompositeDisposable()
    private val takeOverStates = MutableSharedFlow<ActionItem>(extraBufferCapacity = 16)

    val takeOvers: SharedFlow<ActionItem> get() = takeOverStates

    fun greeting(): Flow<Greeting> = greetingUseCase.getGreeting()

    fun cards(): Flow<List<ListItem>> = feedSource.getCards(cardActionsUseCase).map(cardMapper::mapCards)

    fun sessions(): Flow<List<ScheduleItem>> =
        sessionListUseCase.getAllItems(actionsUseCase).map(scheduleMapper::transformSessions)

    fun isSignedIn(): Boolean = authStatusSource.getAuthStatus() == AuthStatus.AUTHENTICATED

    /** Runs [action]; its results update the rows, and those needing the activity go to [takeOvers]. */
    fun executeAction(action: ActionItem) {
        disposables += actionExecutor.execute(action)
            .replay()
            .autoConnect(3)
            .apply { subscribeWith(actionsUseCase); subscribeWith(cardActionsUseCase) }
            .subscribe({ takeOverStates.tryEmit(it) }, {})
    }

    override fun onCleared() {
        disposables.dispose()
        actionsUseCase.dispose()
        cardActionsUseCase.dispose()
    }
}
