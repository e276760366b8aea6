/*
 * Shows a two-thumb slider for picking a span of minutes within a day and publishes the picked
 * span as an IntRange. setupFilter must run first: it takes the allowed IntRange from sourceData,
 * inflates the layout into this view, themes the slider and installs a listener that redraws the
 * label and emits on every thumb move. bindFilterItem later moves the thumbs to a given range,
 * clamped to the allowed one. formatRange and formatTime turn minute counts into localized clock
 * times for the label.
 */
package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import app.schedule.IdRes
import app.schedule.LayoutRes
import app.schedule.ResColor
import filter.view.FilterView
import app.filter.strings.FilterStrings
import filter.view.theme.Theme
import io.apptik.widget.MultiSlider
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import java.text.SimpleDateFormat
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit

open class RangeFilterView : FrameLayout, FilterView {

    protected open lateinit var valueText : TextView
    protected open lateinit var slider : MultiSlider
    /**
     * Allowed minutes for the slider, taken from sourceData; bindFilterItem clamps incoming ranges
     * to it.
     */
    protected open lateinit var sliderRange : IntRange
    protected lateinit var semantics : FilterStrings
    /**
     * A BehaviorSubject, so a late subscriber still receives the most recently emitted range.
     */
    protected open val selectionSubject = BehaviorSubject.create<Any>()
    /**
     * Midnight of the day this view was created; only its date is used, as the base that minute
     * offsets are added to.
     */
    protected open val today: ZonedDateTime = ZonedDateTime.now().truncatedTo(ChronoUnit.DAYS)


    override val view: View
        get() = this

    override val selectionOutput: Observable<Any>
        get() = selectionSubject

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : super(context, attrs, defStyle)

    override fun setupFilter(title: String, semantics: FilterStrings, theme: Theme,  sourceData: Any, extra: Any?) {
        // Any other source type leaves the view uninflated and the lateinit fields unset, so
        // bindFilterItem relies on a setupFilter call that got an IntRange.
        if (sourceData !is IntRange) return
        sliderRange = sourceData
        this.semantics = semantics
        LayoutInflater.from(context).inflate(LayoutRes.filter_time_range, this, true)
        slider = findViewById(IdRes.ms_filter)
        valueText = findViewById(IdRes.tv_filter_value)
        // The title view may be absent from the layout, hence the nullable lookup.
        val headerText = findViewById<TextView?>(IdRes.tv_filter_title)
        if (headerText != null) {
            headerText.text = title
            headerText.setTextColor(theme.titleTextColor())
        }
        slider = findViewById(IdRes.ms_filter)

        slider.max = sliderRange.last
        slider.min = sliderRange.first

        visibility = View.VISIBLE

        slider.setOnThumbValueChangeListener(object : MultiSlider.OnThumbValueChangeListener {
            override fun onValueChanged(slider: MultiSlider, thumb: MultiSlider.Thumb, thumbIndex: Int, value: Int) {
                val r = IntRange(slider.getThumb(0).value, slider.getThumb(1).value)
                valueText.text = formatRange(r.first, r.last)
                // A thumb resting at either end of the slider stands for the start or end of the day
                val minValue = if (r.first != this@RangeFilterView.slider.min) r.first else 0
                // For example, with a 360..1320 slider and thumbs at 360 and 900, the label shows
                // the thumb values but the emitted range is 0..900.
                val maxValue = if (r.last != this@RangeFilterView.slider.max) r.last else 24*60
                selectionSubject.onNext(IntRange(minValue, maxValue))
            }
        })
        valueText.setTextColor(theme.valueTextColor())
        slider.getThumb(0).setThumb(theme.thumbDrawable(context))
        slider.getThumb(1).setThumb(theme.thumbDrawable(context))
        slider.trackDrawable = theme.trackDrawable(context)
        slider.getThumb(1).setRange(theme.selectedRangeDrawable(context))
        slider.getThumb(0).setRange(theme.trackDrawable(context))
        slider.background = null
    }

    override fun bindFilterItem(newValue: Any) {
        if (newValue !is IntRange) return
        // With sliderRange 360..1320, an incoming 0..1440 places the thumbs at 360 and 1320.
        val start = maxOf(sliderRange.first, newValue.first)
        val end = minOf(sliderRange.last, newValue.last)
        slider.getThumb(1).setValue(end)
        slider.getThumb(0).setValue(start)
        valueText.text = formatRange(start, end)
    }

    protected open fun formatRange(start: Int, end: Int): Spanned {
        val startString = formatTime(start)
        val endString = formatTime(end)
        val formatted = String.format(semantics.temporalFilterSubtitle, startString, endString)
        val spannable = SpannableString(formatted)
        val span = ForegroundColorSpan(ContextCompat.getColor(context, ResColor.filter_value_highlight))
        // Colours the template text that follows the start time
        spannable.setSpan(span, startString.length, startString.length + String.format(semantics.temporalFilterSubtitle, "", "").length, 0)
        return spannable
    }

    protected open fun formatTime(input: Int): String {
        // The input is minutes after midnight: 90 becomes 01:30, and 1440 rolls over to the next
        // midnight.
        val time = today.toLocalDate().atStartOfDay().plusMinutes(input.toLong())
        // Uses the device's time format pattern, so times follow the user's 12 or 24 hour setting.
        val sdf = android.text.format.DateFormat.getTimeFormat(context) as SimpleDateFormat
        return time.format(DateTimeFormatter.ofPattern(sdf.toPattern()))
    }
}
