/*
 * Holds the schedule's colors, sizes and drawables as mutable fields that start at zero or empty
 * and are filled only by applyTheme, which has to run before anything reads them. applyTheme first
 * reads optional primary and secondary colors. It then resolves each field either straight from
 * its resource or through resolveColor with one of those colors as fallback. Last, it builds the
 * day selector drawable and color state lists from the colors already resolved, and
 * createDayIndicatorBackgroundCopy hands out copies of that drawable.
 */
package com.pritelor.library.feature.schedule.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.StateListDrawable
import app.schedule.ResColor
import app.schedule.ScheduleThemeColors
import app.schedule.ScheduleThemeDefaults
import com.selbero.azimov.model.ThemeUtils

/**
 * Base implementation of [ScheduleTheme].
 *
 * All values are populated by [applyTheme].
 */
open class DefaultScheduleTheme : ScheduleTheme {

    // region Header

    override var sectionHeaderTextColor = 0
    override var sectionHeaderGradientStartColor = 0
    override var sectionHeaderGradientEndColor = 0

    override var gradientAngle = 0

    // endregion

    // region Week background

    override var weekBackgroundColor = 0

    // endregion

    // region Day cell

    override var selectedDayGradientColors: IntArray = intArrayOf()
    /**
     * Both arrays hold two entries, start and end, once applyTheme runs. Before that they are
     * empty, so indexing them throws.
     */
    override var dayGradientColors: IntArray = intArrayOf()

    // Base colors — populated by applyTheme
    override var todayHighlightColor = 0
    /** Selected day color. */
    open var selectedColor: Int = 0
    protected var selectedDayTextColor: Int = 0
    protected var disabledColor: Int = 0
    protected var unselectedColor: Int = 0
    /**
     * This field is lateinit and set only by applyTheme, like the two ColorStateList fields below.
     * Reading any of them earlier, for example through createDayIndicatorBackgroundCopy, throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var daySelectorIndicatorBackgroundLocal: Drawable

    override var dayIndicatorRadius: Int = 0
    override var weekdayTextColor: Int = 0
    override var dayOfMonthTextColor: Int = 0
    override var currentDayColor: Int = 0
    override var dayIndicatorSize: Int = 0
    override var dayTextSize: Int = 0
    override var eventIndicatorColor: Int = 0
    override var secondaryDayColor: Int = 0

    override lateinit var daySelectorDayOfWeekColorStateList: ColorStateList
    override lateinit var daySelectorDayOfMonthColorStateList: ColorStateList

    override var dayPaddingStart: Int = 0
    override var dayPaddingEnd: Int = 0
    override var dayPaddingBottom: Int = 0
    override var weekHeaderHeight: Int = 0
    override var monthHeaderHeight: Int = 0
    override var yearHeaderHeight: Int = 0

    // endregion

    // region Week header

    override var weekHeaderColor: Int = 0

    // endregion

    override var titleColor: Int = 0
    override var iconColor: Int = 0

    override fun createDayIndicatorBackgroundCopy(): Drawable? {
        // Builds a new Drawable from the shared constant state, so each caller gets its own
        // instance instead of the stored one. It returns null when there is no constant state.
        return daySelectorIndicatorBackgroundLocal.constantState?.newDrawable()
    }

    /**
     * Resolves the color stored under the resource's key, else [fallback],
     * else the color resource itself.
     */
    protected fun resolveColor(context: Context, resId: Int, fallback: Int?): Int {
        // Resolution has three steps: the themed color under the key built from resId, then
        // fallback if it is not null, then the resource's own color. For example, disabledColor
        // with no key override and a secondary color set takes the secondary color; with neither,
        // it takes ResColor.disabled.
        return ThemeUtils.findColor(context, ThemeUtils.colorKey(resId), false) ?: fallback
            ?: ThemeUtils.getColor(context, resId)
    }

    /**
     * Order matters here: primaryColor and secondaryColor feed the resolveColor fallbacks, and
     * selectedColor, disabledColor, unselectedColor and selectedDayTextColor must be set before
     * the drawable and color state lists below copy them.
     */
    override fun applyTheme(context: Context) {
        // Optional primary and secondary colors, used as fallbacks by resolveColor
        val primaryColor =
            ThemeUtils.findColor(context, "schedule_v2_primary_color", false)
        val secondaryColor =
            ThemeUtils.findColor(context, "schedule_v2_secondary_color", false)

        // This value is read directly by resource id, so neither the key lookup nor a fallback
        // applies. The same holds for every plain getColor assignment in this method.
        todayHighlightColor =
            ThemeUtils.getColor(context, ResColor.todayHighlight)

        disabledColor = resolveColor(context, ResColor.disabled, secondaryColor)
        unselectedColor =
                ThemeUtils.getColor(context, ResColor.unselected)

        selectedColor = resolveColor(context, ResColor.selected, secondaryColor)
        selectedDayTextColor = ThemeUtils.getColor(context, ResColor.selectedDayText)
        weekBackgroundColor = ThemeUtils.getColor(context, ResColor.weekBackground)
        weekdayTextColor = resolveColor(context, ResColor.weekdayText, secondaryColor)
        dayOfMonthTextColor = ThemeUtils.getColor(context, ResColor.dayOfMonthText)
        currentDayColor = resolveColor(context, ResColor.currentDay, secondaryColor)

        eventIndicatorColor = ThemeUtils.getColor(context, ResColor.eventIndicator)
        secondaryDayColor = ThemeUtils.getColor(context, ResColor.secondaryDay)

        // The header color falls back to the primary color, while the day colors above fall back
        // to the secondary one. ScheduleEmptyStateBinder tints its icons with this value.
        weekHeaderColor = resolveColor(context, ResColor.weekHeader, primaryColor)

        // Day indicator background, tinted with the selected color
        val dayIndicatorBg = ThemeUtils.getDrawable(
            "schedule_v2_day_pager_selected", true)?.apply { setTint(selectedColor) } ?: ColorDrawable(Color.TRANSPARENT)
        // Only the selected state has an entry, so an unselected view matches no state and nothing
        // is drawn. If the themed drawable is missing, the selected state shows a transparent
        // ColorDrawable.
        daySelectorIndicatorBackgroundLocal = StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_selected), dayIndicatorBg)
        }

        // ColorStateList for day-of-week text
        run {
            // ColorStateList uses the first row whose states all match, so row order decides. A
            // selected, disabled day gets selectedColor. An enabled, highlighted day also gets
            // selectedColor, because that row comes before the plain enabled row. An enabled day
            // with neither state gets unselectedColor.
            val states = arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(ScheduleThemeColors.dayHighlightState),
                intArrayOf(android.R.attr.state_enabled)
            )
            val colors = intArrayOf(
                selectedColor,
                disabledColor,
                selectedColor,
                unselectedColor
            )
            daySelectorDayOfWeekColorStateList = ColorStateList(states, colors)
        }

        // ColorStateList for day-of-month text
        run {
            val states = arrayOf(
                intArrayOf(android.R.attr.state_selected),
                intArrayOf(-android.R.attr.state_enabled),
                intArrayOf(ScheduleThemeColors.dayHighlightState),
                intArrayOf(android.R.attr.state_enabled)
            )
            // Uses the same states as the day-of-week list. Only the selected row differs, taking
            // selectedDayTextColor instead of selectedColor.
            val colors = intArrayOf(
                selectedDayTextColor,
                disabledColor,
                selectedColor,
                unselectedColor
            )
            daySelectorDayOfMonthColorStateList = ColorStateList(states, colors)
        }

        // Day cell gradients
        selectedDayGradientColors = intArrayOf(
            resolveColor(context, ResColor.selectedDayGradientStart, primaryColor),
            resolveColor(context, ResColor.selectedDayGradientEnd, primaryColor)
        )

        // Both gradients fall back to the primary color. With no key overrides and a primary color
        // set, each array holds that color twice.
        dayGradientColors = intArrayOf(
            resolveColor(context, ResColor.dayGradientStart, primaryColor),
            resolveColor(context, ResColor.dayGradientEnd, primaryColor)
        )

        // With a null fallback, resolveColor goes from the key lookup straight to the resource
        // value, and the result is stored as a raw Int.
        dayIndicatorSize =
            resolveColor(context, ResColor.dayIndicatorSize, null)

        dayTextSize =
            resolveColor(context, ResColor.dayTextSize, null)

        // Paddings and header heights go through getColor on their resource ids, with no key
        // lookup or fallback.
        dayPaddingStart = ThemeUtils.getColor(context, ResColor.dayPaddingStart)
        dayPaddingEnd = ThemeUtils.getColor(context, ResColor.dayPaddingEnd)
        dayPaddingBottom = ThemeUtils.getColor(context, ResColor.dayPaddingBottom)
        weekHeaderHeight = ThemeUtils.getColor(context, ResColor.weekHeaderHeight)
        monthHeaderHeight = ThemeUtils.getColor(context, ResColor.monthHeaderHeight)
        yearHeaderHeight = ThemeUtils.getColor(context, ResColor.yearHeaderHeight)

        // Reads an integer by key, passing ScheduleThemeDefaults.sectionHeaderGradientAngle as the
        // default.
        gradientAngle = ThemeUtils.getInteger(
            "schedule_v2_section_header_bg_color_gradient_angle",
            ScheduleThemeDefaults.sectionHeaderGradientAngle
        )

        sectionHeaderTextColor = ThemeUtils.getColor(context, ResColor.sectionHeaderText)

        // These come from ScheduleThemeDefaults.
        sectionHeaderGradientStartColor = ThemeUtils.getColor(context, ScheduleThemeDefaults.sectionHeaderGradientStart)
        sectionHeaderGradientEndColor = ThemeUtils.getColor(context, ScheduleThemeDefaults.sectionHeaderGradientEnd)

        dayIndicatorRadius = ThemeUtils.getColor(context, ResColor.dayIndicatorRadius)
        // Title and icon colors come from the action bar color resources rather than from the
        // schedule keys.
        titleColor = ThemeUtils.getColor(context, app.schedule.R.color.actionbar_textColor)
        iconColor = ThemeUtils.getColor(context, app.schedule.R.color.actionbarIconColor)
    }
}
