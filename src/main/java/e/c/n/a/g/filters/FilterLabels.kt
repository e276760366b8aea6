/*
 * Supplies filter-screen labels: three texts looked up through Settings on each read, and a count
 * label from an Android plural resource.
 */
package e.c.n.a.g.filters

import com.selbero.azimov.Controller
import com.selbero.azimov.Settings
import app.filter.strings.FilterStrings
import app.schedule.FilterPlurals
import app.schedule.FilterStringKeys

class FilterLabels : FilterStrings() {

    override val filtersTitle: String
        get() = Settings.requireString("SEMANTICS_schedulev2_filters_title", FilterStringKeys.FILTERS_TITLE)

    override val applyAllButtonText: String
        get() = Settings.requireString("SEMANTICS_schedulev2_filters_apply_button_text_all", FilterStringKeys.FILTERS_APPLY_BUTTON_TEXT_ALL)

    override val applyNoneButtonText: String
        get() = Settings.requireString("SEMANTICS_schedulev2_filters_apply_button_text_none", FilterStringKeys.FILTERS_APPLY_BUTTON_TEXT_NONE)

    /**
     * count is passed twice, once to pick the plural form and once as the format argument, so 1
     * and 3 can read differently.
     */
    override fun getFilterCountText(count: Int): String
        = Controller.getContext().resources.getQuantityString(FilterPlurals.FILTER_COUNT, count, count)

}
