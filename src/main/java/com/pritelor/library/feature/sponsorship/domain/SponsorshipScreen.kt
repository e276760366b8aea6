/*
 * Maps each emitted schedule list by reading the current promo and inserting sponsorship rows into
 * a copy. The repository is asked on every emission, so a promo fetched in the background appears
 * with the next list. Until then, lists pass through unchanged.
 */
package com.pritelor.library.feature.sponsorship.domain

import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.core.feature.sponsorship.integration.data.entity.SponsorshipEntry
import app.schedule.model2.ScheduleItem
import app.schedule.repository.ScheduleItemsMapper
import com.pritelor.library.feature.sponsorship.data.SponsorshipRepository
import io.reactivex.Observable
import io.reactivex.ObservableSource

/**
 * Puts the promo into the schedule: after every displayInterval rows one sponsorship row, at the time of
 * the row before it, taking the assets in turn.
 */
class SponsorshipScreen(private val repository: SponsorshipRepository) : ScheduleItemsMapper {
    override fun apply(upstream: Observable<List<ScheduleItem>>): ObservableSource<List<ScheduleItem>> =
        upstream.map { items ->
            val sponsorship = repository.getSponsorship()
            // With no promo, a non-positive interval or no assets, the input list itself is
            // returned.
            val interval = sponsorship?.configuration?.displayInterval ?: 0
            if (sponsorship == null || interval <= 0 || sponsorship.assets.isEmpty()) return@map items
            // The capacity fits one extra row per full interval: 7 rows at interval 3 give 9.
            val out = ArrayList<ScheduleItem>(items.size + items.size / interval)
            items.forEachIndexed { index, item ->
                out.add(item)
                if ((index + 1) % interval == 0) {
                    // With interval 3 and two assets, rows are inserted after indices 2, 5 and 8.
                    // Their slots are 0, 1 and 2, and they use assets 0, 1 and 0.
                    val slot = (index + 1) / interval - 1
                    val asset = sponsorship.assets[slot % sponsorship.assets.size]
                    // The slot number becomes the row's id within the sponsorship type. An empty
                    // link becomes null.
                    out.add(SponsorshipEntry(ObjectIdentifier(TYPE, slot.toString()), item.startTime, asset.images,
                        asset.altText, asset.altTextColor, asset.link.ifEmpty { null }, asset.color))
                }
            }
            out
        }

    companion object {
        val TYPE = ObjectType("sponsorship")
    }
}
