/*
 * Gives plain top-level wrappers for the imported visibility extensions, and a helper that colours
 * a shape's border. The border width is 1dp converted with the system display metrics and
 * truncated to whole pixels; for example, at density 2.75 it is 2 px.
 */
package com.pritelor.library.feature.schedule.view.widget

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.View
import com.pritelor.library.feature.schedule.view.common.setGone as gone
import com.pritelor.library.feature.schedule.view.common.setVisible as visible

fun setGone(view: View) = view.gone()

fun setVisible(view: View) = view.visible()

/** Sets the colour of the shape's 1dp border. */
fun GradientDrawable.setStrokeColor(color: Int) =
    setStroke(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics).toInt(), color)
