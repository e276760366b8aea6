/*
 * Payload that supplies a ScheduleItemsMapper through createScreen.
 */
package app.sponsorship

import app.component.Payload
import app.schedule.repository.ScheduleItemsMapper

interface SponsorshipComponent : Payload {
    fun createScreen(): ScheduleItemsMapper
}
