/*
 * Builds the today carousel's cards from the store's current items for the given actions use case.
 * A sign-in card comes first when the user is not authenticated, then one card per named item, and
 * the schedule link card comes last. Equal consecutive lists are dropped.
 */
package app.greeting.today

import actions.flow.ActionsUseCase
import app.agenda.schedule.AuthStatusSource
import app.schedule.model.FilteredSessionItem
import app.schedule.model2.AuthStatus
import app.schedule.model2.NamedScheduleItem
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map

/**
 * The cards of the today carousel: the sign-in card while signed out, then the items going on now,
 * and last the card opening the schedule.
 */
open class TodayFeedSource(
    private val semantics: TodaySemantics,
    private val authUseCase: AuthStatusSource,
    private val store: TodayScheduleStore,
) {
    open fun getCards(actionsUseCase: ActionsUseCase<NamedScheduleItem>): Flow<List<TodayCard>> =
        store.currentItems(actionsUseCase).map { items ->
            val cards = mutableListOf<TodayCard>()
            // The auth status is read only when the items emit, so a sign-in change shows up at
            // the next item emission.
            if (authUseCase.getAuthStatus() != AuthStatus.AUTHENTICATED) {
                cards += SimpleCard(semantics.loginCardHeader(), semantics.loginCardBody(), semantics.loginCardAction())
            }
            // Items that are not NamedScheduleItem are skipped. Sessions get a SessionCard and
            // other named items a ScheduleItemCard.
            items.filterIsInstance<NamedScheduleItem>().mapTo(cards) {
                if (it is FilteredSessionItem) SessionCard(it) else ScheduleItemCard(it)
            }
            // Example: a signed-out user with two current items gets four cards.
            cards += LinkCard(semantics.scheduleCardHeader(), semantics.scheduleCardBody(), semantics.scheduleCardAction())
            cards
        }.distinctUntilChanged()
}
