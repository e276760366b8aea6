/*
 * Builds the schedule's sponsorship view model from a SponsorshipEntry. It takes the day from the
 * time section the entry sits in, and copies the sponsor id, text, colors, link and image sizes
 * from the entry.
 */
package schedule.sponsorship

import actions.core.ActionItem
import actions.core.ActionKey
import app.core.feature.sponsorship.integration.data.entity.SponsorshipEntry
import sponsorship.model.SponsorshipViewModel
import com.pritelor.library.feature.schedule.view.ItemMapper
import com.pritelor.library.feature.schedule.view.session.ScheduleTimeItem
import kotlin.reflect.KClass

class SponsorshipItemMapper : ItemMapper<SponsorshipEntry, SponsorshipViewModel> {
    override val itemClass: KClass<SponsorshipEntry> = SponsorshipEntry::class

    override fun toViewModel(
        item: SponsorshipEntry,
        sectionViewModel: ScheduleTimeItem,
        actionsMap: Map<ActionKey, ActionItem>?
    ): SponsorshipViewModel {
        return SponsorshipViewModel(
            item.sponsorId,
            sectionViewModel.day,
            item.images.map {
                // Each image becomes an ImageViewModel with the same url, width and height, in the
                // same order. An entry with no images gives an empty list, and the view holder
                // then hides the row.
                SponsorshipViewModel.ImageViewModel(
                    it.url,
                    it.width,
                    it.height
                )
            },
            item.altText,
            item.altTextColor,
            item.link,
            item.color
        )
    }
}
