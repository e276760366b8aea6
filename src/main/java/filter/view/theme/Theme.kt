package filter.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/** Colours and drawables of the filter widgets (titles, values, slider, chips). */
interface Theme {
    fun titleTextColor(): Int
    fun valueTextColor(): Int
    fun thumbDrawable(context: Context): Drawable
    fun trackDrawable(context: Context): Drawable
    fun selectedRangeDrawable(context: Context): Drawable
    fun chipTextColor(): ColorStateList
    fun chipBackgroundColor(): ColorStateList
    fun chipStrokeColor(): ColorStateList
}
