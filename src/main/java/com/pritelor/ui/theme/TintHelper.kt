package com.pritelor.ui.theme

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.TypedValue
import android.widget.Button
import com.google.android.material.textfield.TextInputLayout
import kotlin.math.roundToInt

/**
 * The minus sign makes this set match views that are not enabled.
 */
private val enabledStateSet = intArrayOf(-android.R.attr.state_enabled)
private val focusedStateSet = intArrayOf(android.R.attr.state_focused)
/**
 * An empty set matches every state, so it must come last as the fallback.
 */
private val emptyStateSet = intArrayOf()

private fun disabledButtonColor(ctx: Context): Int {
    val disabledAlpha: Float = TypedValue().run {
        ctx.theme.resolveAttribute(android.R.attr.disabledAlpha, this, true)
        float
    }

    // The disabled color is the theme's normal button color at the theme's disabled alpha.
    val baseColor = resolveThemeColor(ctx, android.R.attr.colorButtonNormal)

    // With an opaque base color (alpha 255) and disabledAlpha 0.3, the alpha is 76.5, rounded to
    // 77.
    val alpha = (Color.alpha(baseColor) * disabledAlpha).roundToInt()

    return androidx.core.graphics.ColorUtils.setAlphaComponent(baseColor, alpha)
}

/**
 * - Disabled buttons:
 *   - Use the theme's normal button color with the theme's disabled alpha
 * - Enabled buttons:
 *   - Applies the provided color
 */
fun Button.setButtonTint(ctx: Context, normalColor: Int) {
    // ColorStateList takes the first matching set, and colors pair with states by index. The
    // disabled entry must precede the catch-all.
    val states =
        arrayOf(
            enabledStateSet,
            emptyStateSet
        )
    val colors =
        intArrayOf(
            disabledButtonColor(ctx),
            normalColor
        )

    backgroundTintList = ColorStateList(states, colors)
}

/**
 * - Sets the [TextInputLayout]'s hint text color based on the focused state
 *   - If Focused: [focusedColor]
 *   - Otherwise: [defaultColor]
 */
fun TextInputLayout.setHintTextColor(
    defaultColor: Int,
    focusedColor: Int
) {
    // Focused is checked first, and every other state falls through to defaultColor.
    val states =
        arrayOf(
            focusedStateSet,
            emptyStateSet
        )
    val colors =
        intArrayOf(
            focusedColor,
            defaultColor
        )

    defaultHintTextColor = ColorStateList(states, colors)
}

/**
 * Resolves a color attribute from the theme.
 */
private fun resolveThemeColor(ctx: Context, attr: Int): Int {
    val array = ctx.obtainStyledAttributes(null, intArrayOf(attr))
    // Yields 0, a fully transparent color, if the attribute is not set.
    val color = array.getColor(0, 0)
    array.recycle()
    return color
}
