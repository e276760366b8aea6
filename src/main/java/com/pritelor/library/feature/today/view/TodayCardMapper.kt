/*
 * Turns Today cards into list items for the adapter. Simple and link cards become carousel cards,
 * and session cards become CustomItem rows with a time range. Schedule item cards go through a
 * factory chosen by the item's object type. mapCards drops cards of any other type, and also
 * schedule items with no registered factory. Each mapping method is open, so a subclass can change
 * one card kind and keep the others.
 */
package com.pritelor.library.feature.today.view

import android.net.Uri
import app.component.shortcut.ObjectType
import app.greeting.today.LinkCard
import app.greeting.today.ScheduleItemCard
import app.greeting.today.SessionCard
import app.greeting.today.SimpleCard
import app.greeting.today.TodayCard
import app.schedule.model2.AuthStatus
import app.schedule.model2.NamedScheduleItem
import app.schedule.model.FilteredSessionItem
import com.pritelor.library.feature.schedule.view.adapter.ScheduleDateFormatter

/**
 * Maps Today cards to [ListItem].
 */
open class TodayCardMapper(
    protected open val dateFormatter: ScheduleDateFormatter,
    private val schedulePath: String,

    private val transformerMap: Map<ObjectType, (ScheduleDateFormatter, NamedScheduleItem) -> ListItem>
) {

    /**
     * Every simple card gets the fixed SimpleCardId, and tapping it sends an auth intent with
     * status REQUESTED.
     */
    protected open fun mapSimpleCard(card: SimpleCard): ListItem {
        return GenericCarouselCardVM(
            id = SimpleCardId,
            header = card.header,
            body = card.body,
            action = card.action,
            intent = CardIntent.Auth(AuthStatus.REQUESTED)
        )
    }

    /**
     * Uses PlaceholderId, so the adapter's placeholder check treats this card as the placeholder.
     * Tapping it opens schedulePath, parsed as a URI.
     */
    protected open fun mapLinkCard(card: LinkCard): ListItem {
        return GenericCarouselCardVM(
            id = PlaceholderId,
            header = card.header,
            body = card.body,
            action = card.action,
            intent = CardIntent.Link(Uri.parse(schedulePath))
        )
    }

    protected open fun mapSession(session: FilteredSessionItem): CustomItem {
        // A preset timeDisplay fills both halves of the start/end pair. Otherwise the formatter
        // builds the pair from the start and stop times, passing false as its third argument.
        val startAndEndTimes = session.timeDisplay?.let { it to it }
            ?: dateFormatter.formatTimeRange(session.timeStart, session.timeStop, false)

        return CustomItem(
            session.id,
            startAndEndTimes,
            session.title,
            session.subtitle,
        )
    }

    protected open fun mapCustomItem(
        item: NamedScheduleItem
    ): ListItem? {
        // Gives null when no factory is registered for the object type, and mapNotNull in mapCards
        // then skips the card.
        return transformerMap[item.id.objectType]
            ?.invoke(dateFormatter, item)
    }

    open fun mapCards(cards: List<TodayCard>): List<ListItem> {
        return cards.mapNotNull {
            when (it) {
                is SimpleCard -> mapSimpleCard(it)
                is LinkCard -> mapLinkCard(it)
                is SessionCard -> mapSession(it.session)
                is ScheduleItemCard -> mapCustomItem(it.item)
                else -> null
            }
        }
    }
}
