package app.schedule.model

/** Extra data of an item, by extension key; null when none was fetched. */
typealias Metadata = Map<String, Any?>?

/** An item that can be copied with other extra data (ExtraDataMergingUseCase). */
interface ScheduleItemCopy {
    fun copyWithExtraData(extraData: Metadata): ScheduleItemCopy
}
