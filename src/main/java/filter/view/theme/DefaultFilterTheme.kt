/*
 * Supplies the filter screen's colours and drawables from three colour resources. The accent marks
 * what is chosen or can be acted on, the title colour serves text and icons, and the background
 * colour fills the screen. Slider parts are GradientDrawables sized in dp. Chip colours are
 * ColorStateLists that switch on the checked state. Subclasses can reuse the protected colours and
 * helpers to override single members.
 */
package filter.view.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import androidx.core.content.ContextCompat
import com.selbero.azimov.R

/** The filter screen's colours from the app's colour resources: accent for what is chosen. */
open class DefaultFilterTheme(context: Context) : Theme {
    /**
     * Resolved once, when the theme is built, so this instance does not follow later resource
     * changes.
     */
    protected val accent = ContextCompat.getColor(context, R.color.accent)
    protected val text = ContextCompat.getColor(context, R.color.title_text)
    protected val background = ContextCompat.getColor(context, R.color.background)

    override val backgroundColor: Int get() = background
    override val titleColor: Int get() = text
    override val backIconTint: Int get() = text
    override val resetTextColor: Int get() = accent
    override val applyButtonColor: Int get() = accent

    override fun titleTextColor(): Int = text
    override fun valueTextColor(): Int = text

    /**
     * A circular accent thumb of 20 dp. Each call returns a new drawable, so two sliders never
     * share one drawable's state.
     */
    override fun thumbDrawable(context: Context): Drawable = GradientDrawable().apply {
        shape = GradientDrawable.OVAL
        setColor(accent)
        setSize(dp(context, 20), dp(context, 20))
    }

    override fun trackDrawable(context: Context): Drawable = line(context, Color.LTGRAY)
    override fun selectedRangeDrawable(context: Context): Drawable = line(context, accent)

    /**
     * Checked chips get white text on an accent fill; unchecked chips get title-coloured text on
     * the background colour.
     */
    override fun chipTextColor(): ColorStateList = checkedList(Color.WHITE, text)
    override fun chipBackgroundColor(): ColorStateList = checkedList(accent, background)
    override fun chipStrokeColor(): ColorStateList = ColorStateList.valueOf(accent)

    /**
     * Intrinsic size is 1 dp wide by 4 dp tall, so at density 2.0 it is 2 by 8 px.
     */
    protected fun line(context: Context, color: Int): Drawable = GradientDrawable().apply {
        setColor(color)
        setSize(dp(context, 1), dp(context, 4))
    }

    /**
     * The first matching state set wins. The empty array matches every state, so it must stay last
     * or the checked colour would never apply.
     */
    protected fun checkedList(checked: Int, unchecked: Int) = ColorStateList(
        arrayOf(intArrayOf(android.R.attr.state_checked), intArrayOf()), intArrayOf(checked, unchecked))

    /**
     * Converts dp to px and truncates: 20 dp at density 2.625 is 52.5, which becomes 52 px.
     */
    protected fun dp(context: Context, value: Int) = (value * context.resources.displayMetrics.density).toInt()
}
