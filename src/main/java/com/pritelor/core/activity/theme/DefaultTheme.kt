/*
 * Supplies theme values from the context's resources, first trying a lookup through the ThemeUtils
 * builders and falling back to fixed color resources when that lookup yields null. The tablet flag
 * is read once at construction, and styleRes uses it to choose the phone or tablet style.
 * Subclasses override styleRes to pick other style families and reuse everything else.
 */
package com.pritelor.core.activity.theme

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.selbero.azimov.DefaultPrefs
import com.selbero.azimov.Fonts
import com.selbero.azimov.R
import com.selbero.azimov.ResourceIds
import com.selbero.azimov.ThemeResources
import com.selbero.azimov.model.ThemeUtils
open class DefaultTheme constructor(
    protected val context: Context
) : AppTheme()  {

    /**
     * Read once at construction; isTabletLayout exposes it to subclasses as read-only.
     */
    private val tabletLayout = context.resources.getBoolean(DefaultPrefs.TABLET_LAYOUT)

    protected val isTabletLayout: Boolean
        get() = tabletLayout

    /**
     * If the builder yields no drawable, a plain ColorDrawable of the fixed action bar background
     * color is returned, so the action bar always gets a non-null drawable.
     */
    override fun backgroundDrawable(): Drawable {
        return ThemeUtils.DrawableBuilder.with(context)
            .resource(ResourceIds.actionbarBackground)
            .build() ?: ColorDrawable(
                ContextCompat.getColor(
                    context,
                    R.color.actionbar_background
                )
            )
    }

    /**
     * Same lookup-then-fallback order as backgroundDrawable, with both steps using the same color
     * resource.
     */
    override fun titleColor(): Int {
        return ThemeUtils.ColorBuilder.with(context)
            .resource(R.color.actionbar_textColor)
            .get() ?: ContextCompat.getColor(context, R.color.actionbar_textColor)
    }

    override fun titleStyle(): Int {
        return context.resources.getInteger(Fonts.TITLE_STYLE)
    }

    /**
     * There is no fallback here, so a null result reaches StatusBarThemer, which then leaves the
     * window's status bar color unchanged.
     */
    override fun statusBarColor(): Int? {
        return ThemeUtils.ColorBuilder.with(context)
            .resource(R.color.statusBar)
            .get()
    }

    override fun styleRes(): Int {
        return if (isTabletLayout) ThemeResources.DEFAULT_TABLET else ThemeResources.DEFAULT_PHONE
    }


}
