/*
 * Builds the stream of grouped schedule items for a today list, switching the source whenever the
 * authentication status changes. The status lives in a state flow that is seeded from the auth
 * source and refreshed by login and logout events from the main thread bus. Signed-in users get
 * fetched items, cut to a time window and passed through filtering, action, action-filter and
 * grouping stages. Everyone else gets a single placeholder group. Bus registration brackets
 * collection, so events update the state only while the flow is collected.
 */
package app.greeting.today

import actions.flow.ActionsUseCase
import actions.core.Action
import com.squareup.otto.Subscribe
import app.schedule.repository.ScheduleFetcher
import app.schedule.repository.ScheduleItemsFilter
import app.schedule.repository.ScheduleItemsGrouper
import app.schedule.model2.AuthStatus
import app.schedule.model2.NamedScheduleItem
import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem
import app.agenda.schedule.ActionFilterStage
import app.agenda.schedule.AuthStatusSource
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.services.AttendeeApi
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.rx2.asFlow
import kotlinx.coroutines.rx2.asObservable
import kotlinx.coroutines.withContext

/**
 * The default grouper gets a bound reference to the time value rather than a snapshot, so it reads
 * the time whenever it invokes it.
 */
open class TodaySessionListUseCase(
    protected val semantics: TodaySemantics,
    protected val authUseCase: AuthStatusSource,
    private val allTemporalItemsUseCase: ScheduleFetcher,
    private val extraDataUseCase: ScheduleItemsFilter,
    private val actionActivePredicates: () -> Set<Action>,
    private val currentTimeFlow: CurrentTimeFlow,
    private val grouper: ScheduleItemsGrouper = TodaySessionGrouper(semantics, currentTimeFlow::value)
) {
    /**
     * This is seeded on first access rather than at construction. A StateFlow ignores equal
     * assignments, so a repeated event with an unchanged status does not restart the inner flow.
     */
    protected val allItemsState: MutableStateFlow<AuthStatus> by lazy {
        MutableStateFlow(authUseCase.getAuthStatus())
    }

    // Listens for login/logout events on the main thread bus only while the flow is collected.
    open fun getAllItems(actionsUseCase: ActionsUseCase<NamedScheduleItem>) =
        allItemsState.flatMapLatest {
            // flatMapLatest cancels the previous branch on each status change. The three
            // non-authenticated states share the placeholder branch.
            when (it) {
                AuthStatus.AUTHENTICATED -> sessionsLoggedIn(actionsUseCase)
                AuthStatus.NOT_AUTHENTICATED -> sessionsLoggedOut()
                AuthStatus.REQUESTED -> sessionsLoggedOut()
                AuthStatus.AUTHENTICATING -> sessionsLoggedOut()
            }
        }.onStart {
            // onStart runs this before the upstream status flow is collected, so no event is
            // missed once items start flowing.
            withContext(Dispatchers.Main) {
                MainThreadBus.register(this@TodaySessionListUseCase)
            }
        }.onCompletion {
            // NonCancellable lets the unregister run even when completion comes from cancellation.
            // Without it, withContext would throw at once and the use case would stay registered.
            withContext(NonCancellable + Dispatchers.Main) {
                MainThreadBus.unregister(this@TodaySessionListUseCase)
            }
        }

    protected open fun sessionsLoggedIn(actionsUseCase: ActionsUseCase<NamedScheduleItem>): Flow<Map<ScheduleGroupKey, List<ScheduleItem>>> {
        // actionActivePredicates is invoked once per call, that is, each time the status becomes
        // AUTHENTICATED.
        return allTemporalItemsUseCase.fetch()
            .asFlow()
            .combine(currentTimeFlow.currentTimeTicks()) { list, now ->
                // Keeps items starting from now up to the end of the following day.
                val offset = now.zone
                // At 10:30 on day D, plusDays(2) gives D+2 10:30, and truncation gives D+2 00:00
                // in now's zone. The window is therefore [D 10:30, D+2 00:00).
                val later = now.plusDays(2).truncatedTo(ChronoUnit.DAYS)
                list.filter {
                    // Converting to now's zone keeps both comparisons on the same zone.
                    val time = it.startTime.toOffsetDateTime().atZoneSameInstant(offset)
                    time >= now && time < later
                }
            }
            .distinctUntilChanged()
            .asObservable()
            .compose(extraDataUseCase)
            .compose(actionsUseCase)
            .compose(ActionFilterStage(actionActivePredicates()))
            .compose(grouper)
            .asFlow()
    }

    protected open fun sessionsLoggedOut(): Flow<Map<ScheduleGroupKey, List<ScheduleItem>>> {
        // A fresh placeholder map is emitted on every tick, with its date truncated to midnight.
        return currentTimeFlow.currentTimeTicks().map { time ->
            val today = time.truncatedTo(ChronoUnit.DAYS)
            val header = semantics.todayHeader()
            val not = semantics.signInSectionTitle()
            return@map mapOf<ScheduleGroupKey, List<ScheduleItem>>(
                TodaySessionListGroup(header, today) to listOf(
                    TodaySessionListEmpty(
                        not,
                        today
                    )
                )
            )
        }
    }

    @Subscribe
    fun onAttendeeLogin(event: AttendeeApi.LoginEvent) {
        // Both handlers re-read the status from the source instead of inferring it from the event
        // type.
        allItemsState.value = authUseCase.getAuthStatus()
    }

    @Subscribe
    fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
        allItemsState.value = authUseCase.getAuthStatus()
    }
}
