/*
 * Enriches each emitted list of schedule items with extra data fetched for their identifiers.
 * apply subscribes to upstream twice. The first subscription supplies the sessions. The second
 * uses switchMap to drop fetches for a superseded list, merges every ExtraDataFetcher, skips empty
 * results, and folds the rest into one map with scan. combineLatest pairs the latest sessions with
 * the latest map, and extraDataApplier copies matching ScheduleItemCopy items with their entries.
 */
package app.agenda.schedule

import android.annotation.SuppressLint
import app.component.shortcut.ObjectIdentifier
import app.schedule.model.ScheduleItemCopy
import app.schedule.model2.ExtraData
import app.schedule.model2.NamedScheduleItem
import app.schedule.repository.ExtraDataFetcher
import app.schedule.repository.ScheduleItemsFilter
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.BiFunction
import io.reactivex.functions.Predicate
import io.reactivex.rxkotlin.merge

open class ExtraDataMergingUseCase(protected open val extraDataSources: List<ExtraDataFetcher>) : ScheduleItemsFilter {

    @SuppressLint("CheckResult")
    override fun apply(upstream: Observable<List<NamedScheduleItem>>): ObservableSource<List<NamedScheduleItem>> {
        // Created once per apply call and mutated in place by the accumulator. Entries are never
        // removed, so data for earlier identifiers stays. scan emits this seed first, so the
        // sessions pass through unchanged before any fetch answers.
        val extraDataMap = mutableMapOf<ObjectIdentifier, MutableMap<String, Any?>>()
        // extra data of all sources is accumulated into one map and applied to the latest sessions
        return Observable.combineLatest(upstream, upstream.switchMap { scheduleItemList ->
            extraDataSources.map { it.fetchExtraData(scheduleItemList.map { it.identifier }) }.merge().filter(nonEmptyListFilter)
        }.scan(extraDataMap, extraDataAccumulator), extraDataApplier)
    }

    private object extraDataAccumulator : BiFunction<MutableMap<ObjectIdentifier, MutableMap<String, Any?>>, List<ExtraData>, MutableMap<ObjectIdentifier, MutableMap<String, Any?>>> {
        override fun apply(extraDataMap: MutableMap<ObjectIdentifier, MutableMap<String, Any?>>, extraDataList: List<ExtraData>): MutableMap<ObjectIdentifier, MutableMap<String, Any?>> {
            return mergeExtraData(extraDataMap, extraDataList)
        }

        /**
         * Later values overwrite earlier ones for the same id and key. For example, (A, "rating",
         * 5) followed by (A, "rating", null) leaves A mapped to {rating=null}.
         */
        fun mergeExtraData(extraDataMap: MutableMap<ObjectIdentifier, MutableMap<String, Any?>>, extraDataList: List<ExtraData>): MutableMap<ObjectIdentifier, MutableMap<String, Any?>> {
            extraDataList.forEach { extraData ->
                extraDataMap.getOrPut(extraData.id) { mutableMapOf() }.put(extraData.key, extraData.value)
            }
            return extraDataMap
        }
    }

    private object nonEmptyListFilter : Predicate<List<ExtraData>> {
        override fun test(ts: List<ExtraData>): Boolean {
            return ts.isNotEmpty()
        }
    }

    private object extraDataApplier : BiFunction<List<NamedScheduleItem>, Map<ObjectIdentifier, Map<String, Any?>>, List<NamedScheduleItem>> {
        override fun apply(sessions: List<NamedScheduleItem>, extraData: Map<ObjectIdentifier, Map<String, Any?>>): List<NamedScheduleItem> {
            // Until some data has arrived, the list is returned as is.
            return if (extraData.isEmpty()) {
                sessions
            } else {
                // Each item gets a snapshot of its own entry via toMap, or null if it has none.
                // Items that are not ScheduleItemCopy, or whose copy is not a NamedScheduleItem,
                // are kept unchanged.
                sessions.map { session ->
                    (session as? ScheduleItemCopy)?.let { copy ->
                        copy.copyWithExtraData(extraData[session.identifier]?.toMap()) as? NamedScheduleItem
                    } ?: session
                }
            }
        }
    }
}
