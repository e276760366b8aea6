/*
 * Inflates the generic carousel card layout and sets fonts and accent colours once, when the
 * holder is created. Each bind then fills the header, body and action texts. Tapping either the
 * action button or the whole card sends the item's intent to onClick, so both taps lead to the
 * same action.
 */
package com.pritelor.library.feature.today.view

import android.content.res.ColorStateList
import android.view.LayoutInflater
import android.view.ViewGroup
import app.core.modules.base.shared.R
import app.core.modules.base.shared.databinding.TodayCarouselGenericBinding
import com.selbero.azimov.Controller
import com.selbero.azimov.agenda.CustomFontManager
import com.selbero.azimov.model.ThemeUtils

class GenericCarouselViewHolder(
    parent: ViewGroup,
    private val onClick: (CardIntent) -> Unit
) : ItemViewHolder<TodayCarouselGenericBinding, GenericCarouselCardVM>(
    TodayCarouselGenericBinding.inflate(LayoutInflater.from(parent.context), parent, false)
) {
    init {
        CustomFontManager.getInstance(Controller.getAppContext())
            .applyDefaultFont(binding.header)

        CustomFontManager.getInstance(Controller.getAppContext())
            .applyDefaultFont(binding.body)

        CustomFontManager.getInstance(Controller.getAppContext())
            .applyDefaultFont(binding.action)


        // The colour is resolved from the current theme attribute, so the button's ripple, stroke,
        // icon and text all follow the active theme.
        val accentColor = ThemeUtils.resolveColor(binding.root.context, R.attr.accentColor)
        binding.action.apply {
            rippleColor = ColorStateList.valueOf(accentColor)
            strokeColor = ColorStateList.valueOf(accentColor)
            iconTint = ColorStateList.valueOf(accentColor)
            setTextColor(accentColor)
        }
    }

    override fun TodayCarouselGenericBinding.onBind(item: ListItem) {
        // Items of any other type are ignored, which leaves the previous texts and listeners on a
        // recycled holder.
        if (item !is GenericCarouselCardVM) return
        header.text = item.header
        body.text = item.body
        action.text = item.action

        // Listeners are set again on every bind, which replaces those captured for a previously
        // bound item.
        action.setOnClickListener { onClick(item.intent) }
        root.setOnClickListener { onClick(item.intent) }
    }
}
