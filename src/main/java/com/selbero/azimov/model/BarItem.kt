package com.selbero.azimov.model

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.selbero.azimov.Dimens
import com.selbero.azimov.Fonts
import com.selbero.azimov.ResourceIds2
import com.selbero.azimov.ResourceIds3
import com.selbero.azimov.StringIds
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.ViewUtil
import com.selbero.azimov.view.BottomBarView

/**
 * A class representing an item in the BottomBar
 *
 * @constructor
 *
 * @param builder the [BarItem.BarItemBuilder] that describes this element.
 */
open class BarItem private constructor(builder: BarItemBuilder) {

    // Variables

    private val itemView: View
    private val labelView: TextView?
    private val iconView: ImageView?

    private val color: Int

    // Init
    init {
        // setBar must be called on the builder first; otherwise this throws before anything is
        // inflated.
        val view = builder.bar
                ?: throw IllegalStateException("BarItemBuilder was not attached to a BottomBarView")

        // The view is inflated against the bar for its layout params but not attached; addToBar
        // attaches it.
        itemView = inflateItem(view)

        // A color given to the builder wins over the theme's bottom bar color. It must be set
        // before setIcon and setLabel, which both use it.
        color = builder.color ?: ThemeUtils.ColorBuilder.from(view.context).let {
            it.setColorRes(StringIds.bottomBarColor)
            it.build()
        }

        // A missing icon or label view is only logged; setIcon and setLabel skip a null view.
        iconView = itemView.findViewById(ResourceIds2.barItemIcon)
        if (iconView == null) {
            LogUtil.logTaggedError(TAG, "ImageView missing from bottom bar view")
        }

        labelView = itemView.findViewById(ResourceIds2.barItemLabel)
        if (labelView == null) {
            LogUtil.logTaggedError(TAG, "TextView missing from bottom bar view")
        }

        // Fill in relevant fields
        setTag(builder.tag)
        // These calls must come after color, iconView and labelView are assigned, because the
        // setters read them.
        setIcon(builder.icon, builder.isIconSet)
        setLabel(builder.label, builder.isVisible)
        itemView.contentDescription = builder.label
        itemView.setOnClickListener(builder.clickListener)

        addToBar(view)
    }

    /**
     * Add the item to the bar
     */
    private fun addToBar(view: BottomBarView) {
        // With zero width and weight 1, every item gets an equal share of the bar's width.
        val params = LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f)
        view.addItem(itemView, params)

        // The bar is made visible once it holds an item.
        view.visibility = View.VISIBLE
    }

    /**
     * Inflate the bar item layout
     */
    private fun inflateItem(view: BottomBarView): View {
        return LayoutInflater.from(view.context)
                .inflate(ResourceIds3.bottomBarItem, view, false)
    }

    private fun setIcon(drawable: Drawable?, visible: Boolean) {
        // A null drawable or missing view leaves the icon untouched, whatever the visibility flag
        // says.
        if (drawable != null && iconView != null) {
            if (!visible) {
                iconView.visibility = View.GONE
            } else {
                // mutate() keeps the tint from reaching other users of the drawable's shared
                // state.
                val tinted = drawable.mutate()
                ViewUtil.tintDrawable(tinted, color)

                iconView.setImageDrawable(drawable)
                iconView.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Set the [tag] on the item view
     */
    private fun setTag(tag: Any?) {
        itemView.tag = tag
    }

    /**
     * Set the [label] to the bar
     */
    fun setLabel(label: CharSequence, visible: Boolean) {
        // An empty label leaves the label view untouched, so hide() has no effect on it.
        if (labelView != null && label.isNotEmpty()) {
            if (!visible) {
                labelView.visibility = View.GONE
            } else {
                labelView.setTextColor(color)
                labelView.setTextSize(ThemeUtils.getDimension("bottombar_textSize", Dimens.bottomBarTextSize))
                labelView.setTypeface(null, ThemeUtils.getInteger("bottombar_textStyle", Fonts.bottomBarTextStyle))
                labelView.text = label
            }
        }
    }

    /**
     * This class is used to setup a [BarItem] to a [BottomBarView]
     * @param label the label for the BarItem
     * @param icon the icon for the BarItem
     *
     */
    open class BarItemBuilder(val label: CharSequence, val icon: Drawable?) {

        // Variables

        var tag: Any? = null
            private set
        var bar: BottomBarView? = null
            private set
        var color: Int? = null
            private set
        var clickListener: View.OnClickListener? = null
            private set
        var isIconSet: Boolean = icon != null
            private set
        var isVisible = true
            private set

        open fun setTag(tag: Any?): BarItemBuilder {
            this.tag = tag
            return this
        }

        open fun setBar(bar: BottomBarView?): BarItemBuilder {
            this.bar = bar
            return this
        }

        /**
         * Build the [BarItem]
         */
        open fun build(): BarItem {
            return BarItem(this)
        }

        /**
         * Hide the label of this item.
         *
         * @return this builder
         */
        fun hide(): BarItemBuilder {
            isVisible = false
            return this
        }

        /**
         * Perform the specified click listener when this icon is clicked by the user.
         *
         * @param listener the listener to invoke, or null.
         *
         * @return this builder
         */
        open fun setClickListener(listener: View.OnClickListener?): BarItemBuilder {
            this.clickListener = listener
            return this
        }

        /**
         * Perform the specificed clickAction when this icon is clicked by the user.
         *
         * @param action a click action to perform, or null.
         *
         * @return this builder
         */
        open fun setClickAction(action: Runnable?): BarItemBuilder {
            // A null action clears any listener set earlier, including one from setClickListener.
            this.clickListener = if (action != null) RunnableClickListener(action) else null
            return this
        }

        fun setColor(color: Int?): BarItemBuilder {
            this.color = color
            return this
        }

        private class RunnableClickListener(private val runnable: Runnable) : View.OnClickListener {

            override fun onClick(view: View) {
                runnable.run()
            }
        }
    }

    companion object {

        private const val TAG = "BarItem"
    }
}
