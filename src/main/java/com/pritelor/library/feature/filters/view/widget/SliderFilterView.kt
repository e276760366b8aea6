package com.pritelor.library.feature.filters.view.widget

import android.content.Context
import android.util.AttributeSet

/** Filter of one category among several: like [ToggleFilterView], but only one chip stays checked. */
open class SliderFilterView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null)
    : ToggleFilterView(context, attrs) {

    init {
        chipGroup.isSingleSelection = true
    }
}
