/*
 * Supplies the visible and accessibility texts of the filter screen. Count texts come from Android
 * plural resources, using the context returned by Controller.getContext() at call time. Every
 * other text is read through Settings.requireString with a key string and a matching
 * FilterStringKeys constant. All members are open, so a subclass can override any single text and
 * keep the rest.
 */
package app.filter.strings

import app.schedule.FilterPlurals
import app.schedule.FilterStringKeys
import com.selbero.azimov.Controller
import com.selbero.azimov.Settings

open class FilterStrings {
    /**
     * The count is passed twice: once to choose the plural form and once as the format argument.
     * So 1 and 5 can get differently worded strings, and both still show the number.
     */
    open fun getFilterCountText(count: Int): String {
        val context = Controller.getContext()
        return context.resources.getQuantityString(FilterPlurals.FILTER_COUNT, count, count)
    }

    /**
     * This is a custom getter, so the text is read from Settings again on every access instead of
     * being stored once.
     */
    open val filtersTitle: String get() {
        return Settings.requireString(
            "SEMANTICS_filters_title",
            FilterStringKeys.FILTERS_TITLE
        )
    }

    open val applyAllButtonText: String get() {
        return Settings.requireString(
            "SEMANTICS_filters_apply_button_text_all",
            FilterStringKeys.APPLY_ALL
        )
    }

    open val applyNoneButtonText: String get() {
        return Settings.requireString(
            "SEMANTICS_filters_apply_button_text_none",
            FilterStringKeys.APPLY_NONE
        )
    }

    /**
     * This key is separate from the one in getCollapsedDescription, so the two texts are looked up
     * and can differ independently.
     */
    open fun getCollapseDescription(): String {
        return Settings.requireString(
            "SEMANTICS_filters_collapse_description",
            FilterStringKeys.COLLAPSE_DESCRIPTION
        )
    }

    open fun getCollapsedDescription(): String {
        return Settings.requireString(
            "SEMANTICS_filters_collapsed_description", FilterStringKeys.COLLAPSED_DESCRIPTION
        )
    }

    open val viewErrorSubtitle: String get() {
        return Settings.requireString(
            "SEMANTICS_filters_view_error_subtitle", FilterStringKeys.VIEW_ERROR_SUBTITLE
        )
    }

    open val emptyViewErrorTitle: String get() {
        return Settings.requireString(
            "SEMANTICS_filters_empty_view_error_title", FilterStringKeys.EMPTY_VIEW_ERROR_TITLE
        )
    }

    open fun getExpandDescription(): String {
        return Settings.requireString(
            "SEMANTICS_filters_expand_description", FilterStringKeys.EXPAND_DESCRIPTION
        )
    }

    open fun getExpandedDescription(): String {
        return Settings.requireString(
            "SEMANTICS_filters_expanded_description", FilterStringKeys.EXPANDED_DESCRIPTION
        )
    }

    open fun getMenuItemAppliedText(): String {
        return Settings.requireString(
            "SEMANTICS_filters_menu_item_text_applied",
            FilterStringKeys.MENU_ITEM_TEXT_APPLIED
        )
    }

    open fun getMenuItemNotAppliedText(): String {
        return Settings.requireString(
            "SEMANTICS_filters_menu_item_text_not_applied", FilterStringKeys.MENU_ITEM_TEXT_NOT_APPLIED
        )
    }

    open val resetText: String get() {
        return Settings.requireString(
            "SEMANTICS_filters_reset",
            FilterStringKeys.RESET
        )
    }

    /**
     * Like the other property texts, it has no backing field and is looked up each time it is
     * read.
     */
    open val temporalFilterSubtitle: String get() {
        return Settings.requireString(
            "SEMANTICS_filters_temporal_filter_subtitle", FilterStringKeys.TEMPORAL_FILTER_SUBTITLE
        )
    }

    /**
     * This uses the same two-argument plural lookup as getFilterCountText, but with the
     * RESULT_COUNT resource.
     */
    open fun getResultCountText(count: Int): String {
        val context = Controller.getContext()
        return context.resources.getQuantityString(FilterPlurals.RESULT_COUNT, count, count)
    }

    /**
     * This follows the same pattern with ITEM_COUNT. The context is fetched on each call, so
     * Controller must be able to return one whenever this runs.
     */
    open fun getItemCountText(count: Int): String {
        val context = Controller.getContext()
        return context.resources.getQuantityString(FilterPlurals.ITEM_COUNT, count, count)
    }

}
