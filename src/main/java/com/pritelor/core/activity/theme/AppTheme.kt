/*
 * Abstract set of values that ThemeController and the themers read from a theme; a null
 * statusBarColor makes StatusBarThemer leave the status bar as it is.
 */
package com.pritelor.core.activity.theme

import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt

abstract class AppTheme  {

    abstract fun styleRes(): Int

    abstract fun backgroundDrawable(): Drawable

    abstract fun titleColor(): Int

    abstract fun titleStyle(): Int

    @ColorInt
    abstract fun statusBarColor(): Int?

}
