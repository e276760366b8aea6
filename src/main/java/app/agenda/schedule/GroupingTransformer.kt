package app.agenda.schedule

import app.schedule.model.EventDay
import app.schedule.model2.NamedScheduleItem
import io.reactivex.ObservableTransformer

/** Turns the schedule's items into its days. */
interface GroupingTransformer : ObservableTransformer<List<NamedScheduleItem>, List<EventDay>>
