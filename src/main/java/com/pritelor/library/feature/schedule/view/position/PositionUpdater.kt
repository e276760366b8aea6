/*
 * Computes and revises PositionData, the schedule screen's scroll state, from schedule data and a
 * single incoming position. update resolves one target per page through NowPositionResolver and
 * builds initial state when none exists. It then routes the position to the day, page or schedule
 * handler by its type. Each handler returns a copy with fresh selections and a list of
 * PositionUpdate scroll requests. replaceData keeps the user's choices across a data refresh when
 * the page types are unchanged, and otherwise starts over from today's targets.
 */
package com.pritelor.library.feature.schedule.view.position

import com.pritelor.library.feature.schedule.view.parse.PageParam
import com.pritelor.library.feature.schedule.view.session.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.session.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.session.indexFromDay
import com.pritelor.library.feature.schedule.view.session.scheduleIndexFromId
import com.pritelor.library.feature.schedule.view.session.scheduleViewModelFromId
import com.pritelor.library.feature.schedule.view.session.scheduleViewModelFromIndex
import java.time.ZonedDateTime

/**
 * The position is fixed at construction; it is both the change that update applies and the input
 * that steers each page's resolved target.
 */
open class PositionUpdater(
    private val generator: NowPositionResolver,
    private val position: PositionViewModel?
) {

    @Suppress("ReturnCount")
    open fun update(
        data: ScheduleDataViewModel?,
        positionData: PositionData? = null,
        page: PageParam? = null
    ): PositionData? {

        // No data gives no state, even when positionData is supplied.
        data ?: return null

        // One target per page, in page order; indexes in this list match page indexes everywhere
        // below.
        val nextPositionIdList = data.pages.map {
            generator.resolveTarget(
                it,
                position
            )
        }

        // No matching page gives -1, which like 0 becomes 0, so the first page is the default.
        val pageIndex = data
            .pages
            .indexOfFirst { it.pageType.urlType == page?.page }
            .takeIf { it > 0 } ?: 0

        // Existing state is kept as the base; initial data is built only when none is passed in,
        // and a null from it ends the call.
        val result = positionData
            ?: createInitialData(data, nextPositionIdList, pageIndex)
            ?: return null

        // Without a position the base state is returned unchanged, including any earlier updates
        // list.
        if (position == null) {
            return result
        }

        return applyPositionUpdate(position, result, data, nextPositionIdList)
    }

    protected open fun createInitialData(
        data: ScheduleDataViewModel?,
        nextPositionIdList: List<Any>,
        pageIndex: Int
    ): PositionData? {
        return if (data == null) {
            null
        } else {
            val pages = data.pages
            val days = data.days

            // The shown page's day comes from the item its target points at, or from its first
            // item when the target matches nothing.
            val pageVm = pages.scheduleViewModelFromId(pageIndex, nextPositionIdList.getOrNull(pageIndex))
                ?: pages.scheduleViewModelFromIndex(pageIndex, 0)

            val dayForPageIndex = pageVm?.day

            // Both callers build nextPositionIdList from the same pages, so zip drops nothing;
            // each page gets a selection even when no item matched.
            val desiredPositions = pages.zip(nextPositionIdList).mapIndexed { index: Int, item: Pair<SchedulePageViewModel, Any> ->
                val desired = pages.scheduleIndexFromId(index, item.second)
                // The id is cleared when the target has no index or is Unset, so a PageSelected
                // with a null index also carries a null id.
                val id = item.second
                    .takeUnless { desired == null || it is NowPositionResolver.Unset }
                val day = pages.scheduleViewModelFromIndex(index, desired)?.day
                PositionViewModel.PageSelected(
                    desired,
                    id,
                    index,
                    day
                )
            }

            val dayPosition = PositionViewModel.DayPosition(
                days.indexFromDay(dayForPageIndex),
                dayForPageIndex
            )

            // The only initial update is a non-animated scroll of the shown page to its selection.
            PositionData(
                pagePosition = PositionViewModel.PagePosition(
                    pageIndex,
                    time = dayForPageIndex
                ),
                dayPosition = dayPosition,
                schedulePositions = desiredPositions,
                updates = desiredPositions.getOrNull(pageIndex)?.let { schedulePositionViewModel ->
                    listOf(
                        PositionUpdate(schedulePositionViewModel, false)
                    )
                }
            )
        }
    }

    protected open fun applyDayPosition(
        position: PositionViewModel.DayPosition,
        positionData: PositionData,
        data: ScheduleDataViewModel?,
        nextPositionIdList: List<Any>
    ): PositionData {
        // Scroll updates target the page already on screen; the day change itself does not switch
        // pages.
        val currentPagePosition = positionData.pagePosition.index

        // Selections are rebuilt from nextPositionIdList, which update resolved with this same
        // DayPosition, so a non-midnight time carries through as each page's target.
        val desiredPositions = nextPositionIdList.mapIndexed { index, _ ->
            data?.pages?.let { pages ->
                pages.scheduleIndexFromId(index, nextPositionIdList[index])
            }.let {
                PositionViewModel.PageSelected(
                    it,
                    nextPositionIdList[index].takeIf { _ -> it != null },
                    index,
                    data?.pages?.let { pages ->
                        pages.scheduleViewModelFromIndex(index, it)
                    }?.day)
            }
        }
        // The day change animates and is stored as userDayPosition, which replaceData feeds back
        // into resolveTarget.
        return positionData.copy(
            dayPosition = position,
            schedulePositions = desiredPositions,
            updates = desiredPositions.getOrNull(currentPagePosition)?.let { schedulePositionViewModel ->
                listOf(
                    PositionUpdate(schedulePositionViewModel, true)
                )
            },
            userDayPosition = position
        )
    }

    protected open fun applyPagePosition(
        position: PositionViewModel.PagePosition,
        positionData: PositionData,
        data: ScheduleDataViewModel?,
        nextPositionIdList: List<Any>
    ): PositionData {
        // Only the page and the update change; stored selections are reused as they are, and a
        // page index past the list gives no update.
        val currentPagePosition = position.index
        val selectedPosition = positionData.schedulePositions.getOrNull(currentPagePosition)
        return positionData.copy(
            pagePosition = position,
            updates = selectedPosition?.let { schedulePositionViewModel ->
                listOf(
                    PositionUpdate(schedulePositionViewModel, false)
                )
            }
        )
    }

    protected open fun applyPositionUpdate(
        positionUpdate: PositionViewModel,
        positionData: PositionData,
        data: ScheduleDataViewModel?,
        nextPositionIdList: List<Any>
    ): PositionData {
        // The when has no else branch, so a new PositionViewModel subtype must be handled here
        // before this compiles.
        return when(positionUpdate) {
            is PositionViewModel.DayPosition ->
                applyDayPosition(positionUpdate, positionData, data, nextPositionIdList)
            is PositionViewModel.PageSelected ->
                applySchedulePosition(positionUpdate, positionData, data, nextPositionIdList)
            is PositionViewModel.PagePosition ->
                applyPagePosition(positionUpdate, positionData, data, nextPositionIdList)
        }
    }

    @Suppress("ReturnCount")
    protected open fun applySchedulePosition(
        positionIntent: PositionViewModel.PageSelected,
        positionData: PositionData,
        data: ScheduleDataViewModel?,
        nextPositionIdList: List<Any>
    ): PositionData {

        val currentPagePosition = positionData.pagePosition.index

        // If the schedule page selection matches the current day, see if there is an appropriate day selection for the new schedule selection
        val dayMatchedDay = run {
            val date = positionIntent.time
            val scheduleSectionIndex = data?.days?.let { days ->
                days.indexFromDay(date)
            }

            PositionViewModel.DayPosition(scheduleSectionIndex, date)
        }

        // The day jumps only when the pick is on the page being shown and names a different day;
        // picks on other pages never move the day.
        val effectiveDayModel = if (dayMatchedDay != positionData.dayPosition && currentPagePosition == positionIntent.page) {
            dayMatchedDay
        } else {
            null
        }

        // Every other page tries to select the same id, and if that page lacks it, it falls back
        // to its own resolved target.
        val desiredPositions = positionData.schedulePositions.mapIndexed { index, _ ->
            if (index == positionIntent.page) {
                positionIntent
            } else {

                val desired = data?.pages?.let {
                    it.scheduleIndexFromId(index, positionIntent.id)
                }

                val fallBack = desired ?: data?.pages?.let { pages ->
                    pages.scheduleIndexFromId(index,
                        nextPositionIdList.getOrNull(index)
                    )
                }

                val desiredVm = data?.pages?.let { pages ->
                    pages.scheduleViewModelFromIndex(index, fallBack)
                }

                // The id is the key of the item actually found, and stays null whenever no index
                // was found.
                val id = desiredVm?.let {
                    fallBack?.let {
                        desiredVm.key
                    }
                }
                PositionViewModel.PageSelected(
                    fallBack,
                    id,
                    index,
                    desiredVm?.day
                )
            }
        }

        // The picked page gets no scroll update of its own; the only update is an animated day
        // change, and updates is null when the day stays.
        return positionData.copy(
            dayPosition = effectiveDayModel ?: positionData.dayPosition,
            schedulePositions = desiredPositions,
            updates = effectiveDayModel?.let { dayViewModel ->
                listOf(
                    PositionUpdate(dayViewModel, true),
                )
            },
            userSchedulePosition = positionIntent
        )
    }

    open fun replaceData(
        oldData: ScheduleDataViewModel?,
        newData: ScheduleDataViewModel,
        positionData: PositionData?,
        page: PageParam?
    ): PositionData? {
        var pagePositionDayModel: PositionViewModel.DayPosition

        val outputScheduleList: MutableList<PositionViewModel.PageSelected>
        if (positionData != null) {
            val oldPageTypeList = oldData?.pages?.map { it.pageType }
            val pageTypeList = newData.pages.map { it.pageType }

            // The saved state is reused only when page types match one to one and the shown page
            // still exists; anything else rebuilds state below. Equal lists also mean oldData is
            // non-null here and has a page at every new index.
            if (oldPageTypeList == pageTypeList && newData.pages.getOrNull(positionData.pagePosition.index) != null) {
                val oldPages: List<SchedulePageViewModel> = oldData!!.pages
                val newPages = newData.pages

                val pagePosition = positionData.pagePosition.index

                val oldScheduleId = positionData.userSchedulePosition?.id

                outputScheduleList = positionData
                    .schedulePositions
                    .toMutableList()

                pagePositionDayModel = positionData.dayPosition

                // Pages whose schedule ids are unchanged keep their stored selection untouched.
                newPages.forEachIndexed { index, page ->
                    val oldPage = oldPages[index]
                    if (!oldPage.hasSameScheduleIds(page)) {

                        val (scheduleIndex, targetId) = run {
                            // Try to keep the schedule item the user picked
                            val idMatched = oldScheduleId?.let { scheduleId ->
                                val oldBest = (page.scheduleIdIndexMap[scheduleId] to scheduleId.takeIf {
                                    page.scheduleIdIndexMap.contains(it)
                                }).takeIf { (matchedIndex, id) ->
                                    matchedIndex != null || id != null
                                }

                                // When the picked id is gone, take whichever id now sits at its
                                // old index, e.g. old index 3 pairs with the new page's item at 3;
                                // failing that, use this page's stored selection index the same
                                // way.
                                val indexBest = oldBest ?: oldPage.scheduleIdIndexMap[scheduleId]?.let { oldIndex ->
                                    page.scheduleIndexIdMap[oldIndex]?.let { id ->
                                        oldIndex to id
                                    }
                                }

                                indexBest ?: positionData.schedulePositions[index].index?.let { oldIndex ->
                                    page.scheduleIndexIdMap[oldIndex]?.let { id ->
                                        oldIndex to id
                                    }
                                }
                            }

                            // Without a usable pick, the page's target is resolved again from the
                            // user's chosen day; a target with no entry in the index map is paired
                            // with a null index.
                            val dayMatched = idMatched ?: generator.resolveTarget(page, positionData.userDayPosition)
                                .takeIf { it != NowPositionResolver.Unset }
                                ?.let {
                                    page.scheduleIdIndexMap[it] to it
                                }

                            val (matchedIndex, matchedId) = dayMatched ?: (null to null)

                            // A bare day target falls back to the previously stored schedule id
                            if (matchedIndex == null && (matchedId == null || matchedId is ZonedDateTime)) {
                                // The stored id is used only if the new page still maps it to an
                                // index; otherwise the unmatched pair passes through unchanged.
                                val previousId = positionData.schedulePositions[index].id
                                previousId?.let {
                                    page.scheduleIdIndexMap[it]
                                }?.let {
                                    it to previousId
                                } ?: (matchedIndex to matchedId)
                            } else {
                                matchedIndex to matchedId
                            }
                        }

                        val nextScheduleViewModel = targetId?.let {
                            page.scheduleMap[targetId]
                        }

                        // A target with no item, or an item with no day, leaves this page's
                        // selection and the day position as stored.
                        nextScheduleViewModel?.day?.let { updatedDayAtPosition ->
                            if (index == pagePosition) {
                                // Only the shown page moves the day position, which also sets the
                                // page position's time below.
                                pagePositionDayModel = PositionViewModel.DayPosition(
                                    newData.days.indexFromDay(updatedDayAtPosition),
                                    updatedDayAtPosition
                                )
                            }

                            // Without both an index and an id the stored selection stays, while
                            // the day position above may still have moved.
                            if (scheduleIndex != null && targetId != null) {
                                outputScheduleList[index] = PositionViewModel.PageSelected(
                                    scheduleIndex,
                                    targetId,
                                    index,
                                    updatedDayAtPosition
                                )
                            }
                        }
                    }
                }

                // Both updates scroll without animation, day first and then the shown page's
                // selection, and are sent even when no page changed.
                return positionData.copy(
                    pagePosition = positionData.pagePosition.copy(time = pagePositionDayModel.time),
                    dayPosition = pagePositionDayModel,
                    schedulePositions = outputScheduleList,
                    updates = listOf(
                        PositionUpdate(pagePositionDayModel, false),
                        PositionUpdate(outputScheduleList[pagePosition], false),
                    )
                )
            }
        }

        // Fresh start: targets are resolved with no position, so each page anchors on today, and
        // nothing from positionData is kept.
        val pageIndex = newData.pages.indexOfFirst {
            it.pageType.urlType == page?.page
        }.takeIf { it > 0 } ?: 0

        val nextPositionIdList  = newData.pages.map {
            generator.resolveTarget(
                it,
                null
            )
        }

        return createInitialData(newData, nextPositionIdList, pageIndex)
    }
}
