/*
 * A data class, so its equality and hash cover all seven constructor values. Its ScheduleItem
 * identifier is the sponsor id, and startTime places the row in time.
 */
package app.core.feature.sponsorship.integration.data.entity

import app.component.shortcut.ObjectIdentifier
import app.schedule.model2.ScheduleItem
import com.pritelor.library.feature.sponsorship.domain.model.Sponsorship
import java.time.ZonedDateTime

/** A sponsorship row of the schedule list (one promo asset). */
data class SponsorshipEntry(
    val sponsorId: ObjectIdentifier,
    override val startTime: ZonedDateTime,
    val images: List<Sponsorship.Asset.Image>,
    val altText: String,
    val altTextColor: String,
    val link: String?,
    val color: String
) : ScheduleItem {
    override val identifier: ObjectIdentifier get() = sponsorId
}
