/*
 * Creates RecyclerView's default edge glow for each direction and tints it with the single color
 * given at construction.
 */
package com.pritelor.library.feature.today.view

import android.widget.EdgeEffect
import androidx.recyclerview.widget.RecyclerView

class EdgeFactory(private val color: Int) : RecyclerView.EdgeEffectFactory() {
    override fun createEdgeEffect(view: RecyclerView, direction: Int): EdgeEffect {

        val edgeEffect = super.createEdgeEffect(view, direction)

        edgeEffect.color = color
        return edgeEffect
    }
}
