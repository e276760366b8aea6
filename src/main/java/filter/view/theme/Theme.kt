package filter.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.drawable.Drawable

/** Colours and drawables of the filter screen and its widgets (titles, values, slider, chips). */
interface Theme {
    val backgroundColor: Int
    val titleColor: Int
    val backIconTint: Int
    val resetTextColor: Int
    val applyButtonColor: Int
    fun titleTextColor(): Int
    fun valueTextColor(): Int
    fun thumbDrawable(context: Context): Drawable
    fun trackDrawable(context: Context): Drawable
    fun selectedRangeDrawable(context: Context): Drawable
    fun chipTextColor(): ColorStateList
    fun chipBackgroundColor(): ColorStateList
    fun chipStrokeColor(): ColorStateList
}
