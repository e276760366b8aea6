/*
 * Supplies the action UI's spacing, item width, corner radius, elevation, stroke width and margin
 * as Ints by passing the Context and the matching ActionDimenRes entry to ThemeUtils.dimension.
 * Nothing is cached, so each call resolves the value again for whatever Context it is given.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import com.selbero.azimov.model.ThemeUtils
import sdk.core.actions.model.view.ActionDimensionProvider
import sdk.core.actions.res.ActionDimenRes

class ActionDimensions: ActionDimensionProvider {
  override fun getSpacing(context: Context): Int = 
    ThemeUtils.dimension(context, ActionDimenRes.spacing)

  override fun getItemWidth(context: Context): Int = 
    ThemeUtils.dimension(context, ActionDimenRes.itemWidth)

  override fun getCornerRadius(context: Context): Int = 
    ThemeUtils.dimension(context, ActionDimenRes.cornerRadius)

  override fun getElevation(context: Context): Int =
    ThemeUtils.dimension(context, ActionDimenRes.elevation)

  override fun getStrokeWidth(context: Context): Int =
    ThemeUtils.dimension(context, ActionDimenRes.strokeWidth)

  override fun getMargin(context: Context): Int =
    ThemeUtils.dimension(context, ActionDimenRes.margin)
}
