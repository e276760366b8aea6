package app.schedule.model2

/** An item with a start and a stop time (gap filling in PagedScheduleAugmenter). */
typealias TemporalScheduleItem = NamedScheduleItem
