/*
 * Venue-category filter built on SingleSelectFilter. Like the session-category filter, it takes
 * its title and execute() result once, at construction, and name identifies it by a fixed string.
 */
package e.c.n.a.g.filters

import app.filter.SingleSelectFilter
import e.c.n.a.g.semantics.ScheduleSemantics
import app.agenda.schedule.ItemTypes
import app.agenda.schedule.ScheduleSessionTransformer

class VenueCategoryFilter(semantics: ScheduleSemantics,
                          allVenueCategoriesUseCase: ScheduleSessionTransformer
) : SingleSelectFilter(
    title = semantics.filtersVenueCategoryTitle,
    sourceData = allVenueCategoriesUseCase.execute(),
    categoryType = ItemTypes.venueCategory
) {

    override val name: String = "VenueCategoryFilter"
}
