/*
 * Session-category filter built on MultiSelectFilter. Its title and the execute() result are taken
 * once, at construction, so later Settings changes do not reach an existing instance.
 */
package e.c.n.a.g.filters

import app.filter.MultiSelectFilter
import e.c.n.a.g.semantics.ScheduleSemantics
import app.agenda.schedule.ItemTypes
import app.agenda.schedule.SessionCategoryUseCase

class SessionCategoryFilter(
        semantics: ScheduleSemantics,
        allSessionCategoriesUseCase: SessionCategoryUseCase
) : MultiSelectFilter(
    title = semantics.filtersSessionCategoryTitle,
    sourceData = allSessionCategoriesUseCase.execute(),
    categoryType = ItemTypes.sessionCategory
) {

    override val name: String = "SessionCategoryFilter"
}
