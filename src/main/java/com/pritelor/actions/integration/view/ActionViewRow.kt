/*
 * Hosts a row of action views and hands their measuring and placing to a replaceable
 * ActionLayoutView, with an overflow button that opens an ActionPopup. Construction reads two
 * groups of themed attributes. One group styles the row, its overflow button and its popup. The
 * other is handed to whichever ActionViewFactory is set as recycler. Assigning actions only stores
 * them until a recycler is set; after that, the layout manager binds them through the recycler,
 * and after the next layout any open popup is refreshed from the layout manager's actions. The
 * click handler is stored on the row and applied again whenever the layout manager is replaced.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import actions.core.ActionItem
import actions.core.ActionKey
import app.core.actions.resources.R

class ActionViewRow @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null, defStyle: Int = 0
) : ViewGroup(context, attrs, defStyle) {

    data class IconStyle(val width: Float)
    data class SmallStyle(val width: Float)
    data class OverflowStyle(
            val icon: Drawable?,
            val tint: Int,
            val foreground: Drawable?,
            val padding: Float,
            val width: Float
    )
    data class PopupStyle(val width: Float, val padding: Float)

    /**
     * Row-level styling resolved once in init. All dimensions are pixels as returned by
     * TypedArray.getDimension.
     */
    data class Styleable(
            val iconStyle: IconStyle,
            val smallStyle: SmallStyle,
            val overflowStyle: OverflowStyle,
            val popupStyle: PopupStyle
    )

    val styleable: Styleable

    /**
     * Built in init from the ActionViewDefinitionView attributes and pushed to every recycler
     * assigned later.
     */
    val actionViewStyleable: ViewDefinitionView.Styleable
    var recycler: ActionViewFactory? = null
        set(value) {
            // Links the factory back to this row and gives it the item styles. Replacing the
            // recycler does not rebind the current actions; only the next assignment of actions
            // uses it.
            field = value
            value?.actionRowView = this
            value?.styleable = actionViewStyleable
        }

    var layoutManager: ActionLayoutView = ActionRowLayoutImpl()
        set(value) {
            // A replacement manager is bound to this row first, so it can see the row before it
            // receives the click handler.
            field = value
            value.bindRow(this)
            // Only a non-null handler is passed on; with none, the new manager keeps whatever
            // listener it already had.
            if (actionOnClick != null) {
                value.setActionListener(actionOnClick!!)
            }
        }

    var actionOnClick: ((ActionItem) -> Unit)? = null
        set(value) {
            field = value
            // Null becomes NoOpClickListener, so the layout manager is always handed a listener it
            // can invoke.
            if (value != null) {
                layoutManager.setActionListener(value)
            } else {
                layoutManager.setActionListener(NoOpClickListener)
            }
        }

    init {
        // The TypedArray is recycled in finally, so it is released even if building a style
        // throws.
        styleable = context.theme.obtainStyledAttributes(attrs, R.styleable.ActionRowView, 0, 0).run {
            try {
                val w = getDimension(R.styleable.ActionRowView_actionItemWidth,
                        resources.getDimension(R.dimen.action_row_item_width))

                val iconStyle = IconStyle(w)

                val sm = getDimension(R.styleable.ActionRowView_smallWidth,
                        resources.getDimension(R.dimen.action_row_small_item_width))
                val smallStyle = SmallStyle(sm)
                // A missing attribute throws here and falls back to the default drawable
                val icon = try {
                    getDrawable(R.styleable.ActionRowView_overflowIcon)!!
                } catch (e: RuntimeException) {
                    context.getDrawable(R.drawable.ic_action_action_overflow)
                }
                // With no attribute, the theme's borderless selectable background is used instead.
                // If that attribute yields no resource, getDrawable throws and the foreground
                // stays null.
                val background = try {
                    getDrawable(R.styleable.ActionRowView_overflowForeground)!!
                } catch (e: RuntimeException) {
                    val v = TypedValue()
                    context.theme.resolveAttribute(android.R.attr.selectableItemBackgroundBorderless, v, true)
                    try {
                        context.getDrawable(v.resourceId)
                    } catch (e: RuntimeException) {
                        null
                    }
                }
                // Each attribute falls back to a library resource when the theme and attrs leave
                // it unset.
                val tint = getColor(R.styleable.ActionRowView_overflowTint,
                        context.getColor(R.color.action_row_overflow_icon_tint))
                val padding = getDimension(R.styleable.ActionRowView_overflowPadding,
                        resources.getDimension(R.dimen.action_row_overflow_item_padding))
                val width = getDimension(R.styleable.ActionRowView_overflowWidth,
                        resources.getDimension(R.dimen.action_row_overflow_item_width))
                val overflowStyle = OverflowStyle(
                        icon,
                        tint,
                        background,
                        padding,
                        width
                )
                val popupWidth = getDimension(R.styleable.ActionRowView_popupWidth,
                        resources.getDimension(R.dimen.action_row_overflow_popup_width))
                val popupPadding = getDimension(R.styleable.ActionRowView_popupPadding,
                        resources.getDimension(R.dimen.action_row_overflow_popup_padding))
                val popupStyle = PopupStyle(popupWidth, popupPadding)
                Styleable(iconStyle, smallStyle, overflowStyle, popupStyle)
            } finally {
                recycle()
            }
        }

        // The second attribute group, read the same way and also recycled in finally.
        actionViewStyleable = context.theme.obtainStyledAttributes(attrs, R.styleable.ActionViewDefinitionView, 0, 0)
                .run {
                    try {
                        val iconWidth = getDimension(R.styleable.ActionViewDefinitionView_avdIconWidth,
                                resources.getDimension(R.dimen.action_row_item_width))
                        val iconHeight = getDimension(R.styleable.ActionViewDefinitionView_avdIconHeight,
                                resources.getDimension(R.dimen.avd_icon_height))
                        val smallMax = getDimension(R.styleable.ActionViewDefinitionView_avdSmallMax,
                                resources.getDimension(R.dimen.avd_small_max_width_height))
                        val imageRound = getDimension(R.styleable.ActionViewDefinitionView_avdImageRoudning,
                                resources.getDimension(R.dimen.avd_image_rounding))
                        // smallMax is used for both width and height, and the rounding applies
                        // equally to both axes.
                        val imageStyle = ViewDefinitionView.ImageStyle(
                                SizeF(iconWidth, iconHeight),
                                SizeF(smallMax, smallMax),
                                SizeF(imageRound, imageRound)
                        )

                        val iconSize = getDimension(R.styleable.ActionViewDefinitionView_avdProgressIconSize,
                                resources.getDimension(R.dimen.avd_progress_icon_size))
                        val smallSize = getDimension(R.styleable.ActionViewDefinitionView_avdProgressSmallSize,
                                resources.getDimension(R.dimen.avd_progress_small_width_height))
                        val largeSize = getDimension(R.styleable.ActionViewDefinitionView_avdProgressLargeSize,
                                resources.getDimension(R.dimen.avd_progress_large_width_height))
                        val progressStyle = ViewDefinitionView.ProgressStyle(
                                SizeF(iconSize, iconSize),
                                SizeF(smallSize, smallSize),
                                SizeF(largeSize, largeSize)
                        )

                        val headerSize = getDimension(R.styleable.ActionViewDefinitionView_avdHeaderTextSize,
                                resources.getDimension(R.dimen.avd_header_text_size))
                        val subSize = getDimension(R.styleable.ActionViewDefinitionView_avdSubTextSize,
                                resources.getDimension(R.dimen.avd_sub_text_size))
                        val textSize = getDimension(R.styleable.ActionViewDefinitionView_avdTextSize,
                                resources.getDimension(R.dimen.avd_text_size))
                        // All-caps is off unless an attribute turns it on.
                        val headerAll = getBoolean(R.styleable.ActionViewDefinitionView_avdHeaderAllCaps, false)
                        val subAll = getBoolean(R.styleable.ActionViewDefinitionView_avdsubAllCaps, false)

                        val textAll = getBoolean(R.styleable.ActionViewDefinitionView_avdAllCaps, false)
                        // value is reused: the later resolveAttribute overwrites it, so
                        // headerColor has to be read before that call.
                        val value = TypedValue()
                        context.theme.resolveAttribute(android.R.attr.textColorPrimary, value, true)
                        val headerColor = getColor(R.styleable.ActionViewDefinitionView_avdHeaderColor,
                                context.getColor(value.resourceId))
                        context.theme.resolveAttribute(android.R.attr.textColor, value, true)
                        val textColor = getColor(R.styleable.ActionViewDefinitionView_avdHeaderColor,
                                context.getColor(value.resourceId))
                        val value1 = TypedValue()
                        context.theme.resolveAttribute(android.R.attr.textColorSecondary, value1, true)
                        val subColor = getColor(R.styleable.ActionViewDefinitionView_avdSubColor,
                                context.getColor(value1.resourceId))
                        // 0 is Typeface.NORMAL; only the header defaults to bold.
                        val textStyle = getInteger(R.styleable.ActionViewDefinitionView_avdTextStyle, 0)
                        val headerStyle = getInteger(R.styleable.ActionViewDefinitionView_avdHeaderStyle, Typeface.BOLD)
                        val subTextStyle = getInteger(R.styleable.ActionViewDefinitionView_avdSubTextStyle, 0)

                        val primaryStyle = ViewDefinitionView.TextStyle(headerSize, headerColor, headerStyle, headerAll)
                        val subStyle = ViewDefinitionView.TextStyle(subSize, subColor, subTextStyle, subAll)
                        val textviewStyle = ViewDefinitionView.TextStyle(textSize, textColor, textStyle, textAll)

                        val placeHolderColor = getColor(R.styleable.ActionViewDefinitionView_avdPlaceHolderColor,
                                context.getColor(R.color.placeholder_color))

                        val placeholderStyle = ViewDefinitionView.PlaceholderStyle(placeHolderColor)
                        ViewDefinitionView.Styleable(imageStyle, progressStyle,
                                primaryStyle, subStyle, textviewStyle, placeholderStyle)
                    } finally {
                        recycle()
                    }
                }
    }

    /**
     * Declared after init, so styleable is already assigned when this initializer runs. Moving it
     * above init would read it before assignment.
     */
    val overflowView = ImageView(context).apply {
        val styleableOverflowStyle = styleable.overflowStyle
        // The tint is set on the styled drawable itself before the drawable is shown.
        val icon = styleableOverflowStyle.icon?.apply {
            setTint(styleableOverflowStyle.tint)
        }
        setImageDrawable(icon)
        // toInt truncates, so a padding of 12.7px becomes 12 on every side.
        val pad = styleableOverflowStyle.padding.toInt()
        setPadding(pad, pad, pad, pad)
        foreground = styleableOverflowStyle.foreground
        // Starts hidden; populateOverflow only ever hides it again.
        visibility = View.GONE
        contentDescription = context.getString(R.string.action_content_description)
        layoutParams = LayoutParams(
                styleableOverflowStyle.width.toInt(),
                LayoutParams.MATCH_PARENT
        )
        setOnClickListener {
            populateOverflow(layoutManager.actions)
        }
    }

    /**
     * Held only while a popup is live; the popup's dismiss listener clears it.
     */
    private var overflowMenu: ActionPopup? = null


    /**
     * With no actions, the button is hidden and a relayout is requested so the row can reclaim its
     * width, and no popup is touched.
     */
    private fun populateOverflow(actions: List<ActionItem>) {
        if (actions.isEmpty()) {
            overflowView.visibility = View.GONE
            requestLayout()
            return
        }
        val overflowMenu = overflowMenu
        // A popup that exists but is not showing is dismissed and dropped, so a new one is built
        // and anchored to the overflow button. A showing popup is reused and only receives the new
        // actions.
        val menu = if (overflowMenu != null && !overflowMenu.isShowing()) {
            overflowMenu.dismiss()
            this.overflowMenu = null
            null
        } else {
            overflowMenu
        } ?: ActionPopup(context, this).apply {
            setOnDismissListener { this@ActionViewRow.overflowMenu = null }
            setAnchor(overflowView)
            this@ActionViewRow.overflowMenu = this
        }
        // associateBy keeps the last item for a repeated key, so three items where two share a key
        // give two entries.
        menu.setActions(actions.associateBy { it.key })
    }


    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        // All child placement is decided by the layout manager.
        layoutManager.layoutRow(changed,l,t,r,b)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        when (visibility) {
            // A gone row reports 0×0 and does not ask the layout manager to measure.
            GONE -> setMeasuredDimension(0, 0)
            else -> {
                // measureResult is content size without padding; padding is added below.
                val measureResult = layoutManager.measureRow(this,widthMeasureSpec,heightMeasureSpec)
                var childState = 0
                // Collects the too-small flags of visible children so the parent learns when they
                // were squeezed.
                for (i in 0..childCount - 1) {
                    val child = getChildAt(i)
                    if (child.visibility == View.GONE) {
                        continue
                    }
                    childState = combineMeasuredStates(childState, child.measuredState)
                }

                // For example, content 300 wide with 8px padding each side gives 316. Under
                // AT_MOST 280, resolveSizeAndState returns 280 with MEASURED_STATE_TOO_SMALL;
                // under EXACTLY 400, it returns 400.
                var width = measureResult.width + paddingLeft + paddingRight
                var height = measureResult.height + paddingTop + paddingBottom

                width = Math.max(width, suggestedMinimumWidth)
                height = Math.max(height, suggestedMinimumHeight)

                // Shifting moves the children's height flag into the position resolveSizeAndState
                // expects for the height state.
                setMeasuredDimension(
                        resolveSizeAndState(width, widthMeasureSpec, childState),
                        resolveSizeAndState(height, heightMeasureSpec,
                                childState shl ViewGroup.MEASURED_HEIGHT_STATE_SHIFT))
            }
        }
    }


    /**
     * Stored even without a recycler, but binding and showing the row only happen once a recycler
     * is set.
     */
    var actions: Map<ActionKey, ActionItem> = emptyMap()
        set(actions) {
        field = actions
        val recycler = recycler
        if (recycler != null) {
            // Made visible even for an empty map; this setter never hides the row.
            visibility = View.VISIBLE
            layoutManager.bindActions(recycler,actions)
            // Refresh the overflow popup once, after the next layout pass
            addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
                // Each assignment registers its own listener, so two assignments before a layout
                // run two refreshes, each reading the layout manager's actions at that moment.
                override fun onLayoutChange(v: View,
                        left: Int, top: Int, right: Int, bottom: Int,
                        oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int) {
                    val layoutActions = layoutManager.actions
                    if (layoutActions.isEmpty()) {
                        // When the layout leaves no actions, any open popup is closed and emptied
                        // instead of keeping stale items.
                        overflowMenu?.dismiss()
                        overflowMenu?.setActions(emptyMap())
                    } else {
                        overflowMenu?.setActions(layoutActions.associateBy { it.key })
                    }
                    // Removes itself so the refresh runs once per assignment, not on every later
                    // layout.
                    removeOnLayoutChangeListener(this)
                }
            })
        }
    }
    /**
     * Shared stateless handler that ignores clicks, used whenever actionOnClick is null.
     */
    private object NoOpClickListener : Function1<ActionItem, Unit>{
        override fun invoke(action: ActionItem) {

        }
    }
}
