/*
 * Converts schedule agenda data into view items through a registry of item mappers, each keyed by
 * the exact class of item it handles. transformPage flattens an agenda's groups into a key-to-view
 * map plus row index maps in both directions. Groups with no visible items get an empty-day header
 * chosen by page type. transformSessions builds a plain ordered list instead, and two Rx
 * transformers wrap the page and session conversions for streams. Bookmarked items are skipped in
 * both paths.
 */
package com.pritelor.library.feature.schedule.view

import actions.core.ItemWithMetadata
import app.schedule.config.ScheduleConfig
import app.schedule.model2.Agenda
import app.schedule.model2.AgendaType
import app.schedule.model2.BookmarkedScheduleItem
import app.schedule.model2.ScheduleGroupKey
import app.schedule.model2.ScheduleItem
import e.c.n.a.g.semantics.ScheduleSemantics
import app.schedule.model.DaySessionGroup
import app.schedule.model.EventDay
import schedule.sponsorship.SponsorshipItemMapper
import com.pritelor.library.feature.schedule.view.session.DaySectionViewModel
import com.pritelor.library.feature.schedule.view.session.DefaultEmptyDayViewModel
import com.pritelor.library.feature.schedule.view.session.DefaultEventDayViewModel
import com.pritelor.library.feature.schedule.view.session.NoTimeScheduleItem
import com.pritelor.library.feature.schedule.view.session.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.session.ScheduleDay
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import com.pritelor.library.feature.schedule.view.session.ScheduleTitledItem
import com.pritelor.library.feature.schedule.view.session.ScheduleItem as ScheduleViewItem
import io.reactivex.ObservableTransformer

open class ScheduleMapper(
    private val semantics: ScheduleSemantics,
    private val config: ScheduleConfig
) {

    /**
     * The lookup uses the item's runtime class, so a subclass of a registered class finds no
     * mapper and its item is dropped. Registering a second mapper for the same class replaces the
     * first.
     */
    private val transformers = mutableMapOf<Class<out ScheduleItem>, ItemMapper<*, *>>()

    /**
     * These strings are read from semantics once, at construction, and are not refreshed
     * afterwards.
     */
    private val myAgendaTitle: String = semantics.agendaEmptyDayTitle
    private val myAgendaSubtitle: String = semantics.agendaEmptyDaySubtitle
    private val scheduleTitle: String = semantics.scheduleEmptyDayTitle
    private val scheduleSubtitle: String = semantics.scheduleEmptyDaySubtitle

    /**
     * Because later registrations overwrite earlier ones for the same itemClass, order matters
     * only when two of these mappers share a class.
     */
    init {
        // Register our default item transformers
        registerTransformer(SessionItemTransformer())
        registerTransformer(SponsorshipItemMapper())
        registerTransformer(DayHeaderTransformer())
        registerTransformer(ScheduleItemMapper())
        registerTransformer(HeaderTransformer())
    }

    /**
     * For any page type other than MY_AGENDA or SCHEDULE it returns null, so an empty group then
     * gets a section row and no header row.
     */
    open fun createPageHeader(pageType: AgendaType, sectionViewModel: ScheduleTimeItem): ScheduleTitledItem? {
        return when (pageType) {
            AgendaType.AgendaTypeValue.MY_AGENDA -> {
                DefaultEmptyDayViewModel(myAgendaTitle, myAgendaSubtitle, sectionViewModel.day)
            }
            AgendaType.AgendaTypeValue.SCHEDULE -> {
                DefaultEmptyDayViewModel(scheduleTitle, scheduleSubtitle, sectionViewModel.day)
            }
            else -> null
        }
    }

    fun registerTransformer(transformer: ItemMapper<*, *>) {
        transformers[transformer.itemClass.java] = transformer
    }

    open fun createDayHeader(eventDay: EventDay): ScheduleDay {
        return DefaultEventDayViewModel(eventDay.day, eventDay.hasSessions())
    }

    open fun transformItem(scheduleItem: ScheduleItem, sectionViewModel: ScheduleTimeItem): ScheduleViewItem? {
        // Only items implementing ItemWithMetadata pass actions on; for all others the mapper
        // receives null.
        val metadata = (scheduleItem as? ItemWithMetadata)?.actions
        @Suppress("UNCHECKED_CAST")
        val transformer = transformers[scheduleItem::class.java] as? ItemMapper<ScheduleItem, ScheduleViewItem>
        return transformer?.toViewModel(scheduleItem, sectionViewModel, metadata)
    }

    /**
     * Transform the provided agenda into the corresponding view model objects
     */
    open fun transformPage(page: Agenda): SchedulePageViewModel {
        // views maps item key to view item. rowStartIndices maps key to row number, and
        // rowEndIndices maps row number back to key. A later entry at the same row number
        // overwrites the earlier one.
        val views = mutableMapOf<Any, ScheduleViewItem>()
        val rowStartIndices = mutableMapOf<Any, Int>()
        val rowEndIndices = mutableMapOf<Int, Any>()
        var index = 0
        // Stays true only when no group holds a non-bookmarked item. A group holding only
        // bookmarked items counts as empty.
        var emptyPage = true
        // Example: a group with two mapped items puts its section at row 0 and the items at rows 1
        // and 2. The closing increment then starts the next group's section at row 3.
        page.groups.forEach { (group, sessions) ->
            var sectionViewModel: ScheduleTimeItem? = null
            var emptyGroup = true
            sessions.forEach { session ->
                when (session) {
                    is BookmarkedScheduleItem -> {
                        // ignored
                    }
                    else -> {
                        emptyGroup = false
                        // The section row is created lazily, at the first non-bookmarked item, so
                        // it takes the index current at that moment.
                        if (sectionViewModel == null) {
                            sectionViewModel = createSectionViewModel(group)
                            views[sectionViewModel!!.key] = sectionViewModel!!
                            rowStartIndices[sectionViewModel!!.key] = index
                            rowEndIndices[index] = sectionViewModel!!.key
                        }

                        val sessionViewModel = transformItem(session, sectionViewModel!!)
                        sessionViewModel?.let {
                            // increment the index
                            views[it.key] = it
                            index++

                            rowStartIndices[it.key] = index
                            rowEndIndices[index] = it.key
                        }
                    }
                }
            }

            // An empty group still gets its section row, plus an empty-day header at the next
            // index when createPageHeader returns one.
            if (emptyGroup) {
                if (sectionViewModel == null) {
                    sectionViewModel = createSectionViewModel(group)
                    views[sectionViewModel!!.key] = sectionViewModel!!
                    rowStartIndices[sectionViewModel!!.key] = index
                    rowEndIndices[index] = sectionViewModel!!.key
                }

                createPageHeader(page.urlType, sectionViewModel!!)?.let {
                    views[it.key] = it
                    index++

                    rowStartIndices[it.key] = index
                    rowEndIndices[index] = it.key
                }
            } else {
                emptyPage = false
            }

            // and increment at the end
            index++
        }

        // return an empty viewmodel
        if (emptyPage) {
            // The section and header rows built for empty groups are dropped, so a page with
            // nothing to show yields empty maps.
            views.clear()
            rowStartIndices.clear()
            rowEndIndices.clear()
        }

        return SchedulePageViewModel(
            page.name,
            views,
            rowStartIndices,
            rowEndIndices,
            page.urlType,
            page.keyString,
            page.status
        )
    }

    open val pageTransformer: ObservableTransformer<List<Agenda>, List<SchedulePageViewModel>>
        get() = ObservableTransformer { upstream ->
            upstream.map {
                transformPages(it)
            }
        }

    open fun transformPages(pageList: List<Agenda>): List<SchedulePageViewModel> {
        // pages without any groups produce no view models
        if (pageList.all { it.groups.isEmpty() }) {
            return emptyList()
        }

        return pageList.map {
            transformPage(it)
        }
    }

    /**
     * Any key other than a DaySessionGroup maps to the single shared NoTimeScheduleItem object.
     */
    open fun createSectionViewModel(sessionGroup: ScheduleGroupKey): ScheduleTimeItem {
        return when (sessionGroup) {
            is DaySessionGroup -> {
                DaySectionViewModel(sessionGroup.day)
            }
            else -> {
                NoTimeScheduleItem
            }
        }
    }

    open val sessionsTransformer: ObservableTransformer<Map<ScheduleGroupKey, List<ScheduleItem>>, List<ScheduleViewItem>>
        get() = ObservableTransformer { upstream ->
            upstream.map {
                transformSessions(it)
            }
        }

    /**
     * Unlike transformPage, every group adds its section row, even if all its items are skipped,
     * and no empty-day header is created. Rows follow the map's iteration order.
     */
    open fun transformSessions(groupedSessions: Map<ScheduleGroupKey, List<ScheduleItem>>): List<ScheduleViewItem> {
        val pageSessions = mutableListOf<ScheduleViewItem>()
        groupedSessions.forEach { (group, sessions) ->
            val sectionViewModel = createSectionViewModel(group)
            pageSessions.add(sectionViewModel)

            // transform all the sessions now
            sessions.forEach { session ->
                when (session) {
                    is BookmarkedScheduleItem -> {
                        // skipped
                    }
                    else -> {
                        transformItem(session, sectionViewModel)?.let {
                            pageSessions.add(it)
                        }
                    }
                }
            }
        }

        return pageSessions
    }
}
