package com.pritelor.library.feature.schedule.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/**
 * Colours and sizes of the schedule screens (sections, day selector, gaps, sessions); set by
 * [applyTheme]. The view-facing functions read the values that [applyTheme] resolved.
 */
interface ScheduleTheme {
    var sectionHeaderTextColor: Int
    var sectionHeaderGradientStartColor: Int
    var sectionHeaderGradientEndColor: Int
    var gradientAngle: Int
    var weekBackgroundColor: Int
    var selectedDayGradientColors: IntArray
    var dayGradientColors: IntArray
    var todayHighlightColor: Int
    var dayIndicatorRadius: Int
    var weekdayTextColor: Int
    var dayOfMonthTextColor: Int
    var currentDayColor: Int
    var dayIndicatorSize: Int
    var dayTextSize: Int
    var eventIndicatorColor: Int
    var secondaryDayColor: Int
    var daySelectorDayOfWeekColorStateList: ColorStateList
    var daySelectorDayOfMonthColorStateList: ColorStateList
    var dayPaddingStart: Int
    var dayPaddingEnd: Int
    var dayPaddingBottom: Int
    var weekHeaderHeight: Int
    var monthHeaderHeight: Int
    var yearHeaderHeight: Int
    var weekHeaderColor: Int
    /** Toolbar title and icon colours of the schedule screens. */
    var titleColor: Int
    var iconColor: Int

    fun createDayIndicatorBackgroundCopy(): Drawable?

    fun applyTheme(context: Context)

    fun dayOfMonthBackground(): Drawable? = createDayIndicatorBackgroundCopy()

    fun dayOfWeekTextColor(): ColorStateList = daySelectorDayOfWeekColorStateList

    fun dayOfMonthTextColor(): ColorStateList = daySelectorDayOfMonthColorStateList

    fun sectionBackgroundStartColor(): Int = sectionHeaderGradientStartColor

    fun sectionBackgroundEndColor(): Int = sectionHeaderGradientEndColor

    fun sectionTitleTextColor(): Int = sectionHeaderTextColor

    fun sectionBorderColor(): Int = weekHeaderColor

    fun gapBackgroundColor(): Int = weekBackgroundColor

    fun gapBorderColor(): Int = weekHeaderColor

    fun gapTimeTextColor(): Int = weekHeaderColor

    fun gapTitleTextColor(): Int = dayOfMonthTextColor

    fun gapSubtitleTextColor(): Int = weekdayTextColor

    fun gapActionTextColor(): Int = currentDayColor

    /** A Typeface style for the session titles, or -1 to keep the layout's. */
    fun primaryTextStyle(): Int = -1

    /** A Typeface style for the session times and venues, or -1 to keep the layout's. */
    fun secondaryTextStyle(): Int = -1
}
