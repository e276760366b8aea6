/*
 * Hosts a vertical, small-style ActionViewRow inside a PopupWindow anchored to a view. setAnchor
 * and setActions both run showOrUpdatePopup, which measures the height (creating the row on first
 * use), derives offsets from the anchor, then either shows the popup as a drop-down or updates it
 * in place. The row only exists after a show with an anchor, so setActions before setAnchor, or
 * after dismiss, does nothing.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.graphics.Rect
import android.os.Build
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import actions.core.ActionItem
import actions.core.ActionKey
import shared.core.actions.model.ActionViewStyle
import sdk.core.actions.res.ActionStyleRes

/**
 * Popup that actions are installed into
 */
@Suppress("deprecation")
class ActionPopup(
    private val context: Context,
    parent: ActionViewRow
) {
    private val popupWindow =
        PopupWindow(context, null, ActionStyleRes.popupStyle, 0)
    /**
     * Read once from the parent and handed to every row this popup creates.
     */
    private val recycler = parent.recycler
    private val actionOnClick = parent.actionOnClick

    // the styled width of the popup window
    private val width = parent.styleable.popupStyle.width.toInt()

    // padding around the row, also taken off the row width on both sides
    private val padding = parent.styleable.popupStyle.padding.toInt()

    // the actual width that the row can utilize, this is the width of the row
    private val rowWidth =
        if (width >= 0) {
            // Example: width 300 with padding 16 gives 268, while width 20 with padding 16 would
            // give -12, so -1 (MATCH_PARENT) is used; negative styled widths pass through
            // unchanged.
            if (width - (padding * 2) <= 0) {
                -1
            } else {
                width - (padding * 2)
            }
        } else {
            width
        }

    /**
     * Both offsets go to showAsDropDown and update; verticalOffset is also passed to the
     * available-height query during measuring.
     */
    private var verticalOffset: Int = 0
    private var horizontalOffset: Int = 0
    /**
     * Scratch rect shared by measureHeight and availableHeight; measureHeight reads the background
     * padding out of it before availableHeight overwrites it.
     */
    private val tempRect = Rect()

    private var actionRow: ActionViewRow? = null
    private var anchorView: View? = null

    init {
        popupWindow.inputMethodMode = PopupWindow.INPUT_METHOD_NEEDED
    }

    /**
     * Creates and installs the row if needed, then returns its measured height plus background and
     * row vertical padding, e.g. 200 + (8 + 8) + (16 + 16) = 248.
     */
    private fun measureHeight(view: View): Int {
        val row = actionRow ?: run {
            val row = createActionRow(context)
            row.recycler = recycler
            row.actionOnClick = actionOnClick
            row.isFocusable = true
            row.isFocusableInTouchMode = true
            popupWindow.contentView = row
            actionRow = row
            row
        }

        // maxWidth accumulates the background's top and bottom padding; with no background it
        // stays 0 and verticalOffset keeps its earlier value.
        var maxWidth = 0
        tempRect.setEmpty()
        popupWindow.background?.let { ppBackground ->
            ppBackground.getPadding(tempRect)
            maxWidth += tempRect.top + tempRect.bottom
            verticalOffset = -tempRect.top
        }

        val availableHeight = availableHeight(view)

        // A non-negative styled width is measured exactly; MATCH_PARENT or WRAP_CONTENT leave the
        // width unconstrained.
        val widthMeasureSpec =
            if (width >= 0) {
                View.MeasureSpec.makeMeasureSpec(
                    width,
                    View.MeasureSpec.EXACTLY
                )
            } else {
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
            }
        val height =
            measureRowHeight(widthMeasureSpec, availableHeight)

        // Row padding is added only to a positive result, so -1 from a missing row gets only the
        // background padding.
        return if (height > 0) {
            height + maxWidth + (row.paddingTop + row.paddingBottom)
        } else {
            height + maxWidth
        }
    }

    private fun createActionRow(context: Context) =
        ActionViewRow(context).apply {
            layoutManager = ActionRowLayoutImpl(
                ActionViewStyle.Small,
                ActionLayoutView.Orientation.Vertical
            )
            layoutParams = ViewGroup.MarginLayoutParams(
                rowWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            setPadding(padding, padding, padding, padding)
        }

    /**
     * Because init sets INPUT_METHOD_NEEDED, bottom decorations are not ignored; before N the
     * whole visible display frame height is used instead.
     */
    private fun availableHeight(view: View): Int {
        val ignoreBottomDecorations =
            popupWindow.inputMethodMode ==
                PopupWindow.INPUT_METHOD_NOT_NEEDED
        return when {
            Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.N ->
                popupWindow.getMaxAvailableHeight(
                    view,
                    verticalOffset,
                    ignoreBottomDecorations
                )
            else -> {
                tempRect.setEmpty()
                view.getWindowVisibleDisplayFrame(tempRect)
                tempRect.bottom - tempRect.top
            }
        }
    }

    /**
     * Gives -1 when no row exists; otherwise the row's layout manager measures it, with the
     * available height passed only as an UNSPECIFIED hint.
     */
    private fun measureRowHeight(
        widthMeasureSpec: Int,
        availableHeight: Int
    ): Int =
        actionRow?.let { view ->
            val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                availableHeight,
                View.MeasureSpec.UNSPECIFIED
            )
            view.layoutManager.measureRow(
                view,
                widthMeasureSpec,
                heightMeasureSpec
            ).height
        } ?: -1

    /**
     * Does nothing without an anchor. Offsets are a quarter of the anchor's size: a 100x40 anchor
     * gives vertical 10 and horizontal -25 in LTR or +25 in RTL.
     */
    private fun showOrUpdatePopup() {
        val buildVersion = Build.VERSION.SDK_INT
        anchorView?.let { anchorView ->
            val popupHeight = measureHeight(anchorView)

            val isRtl =
                anchorView.layoutDirection == View.LAYOUT_DIRECTION_RTL
            verticalOffset =
                anchorView.height / 4
            horizontalOffset =
                (if (isRtl) anchorView.width else -anchorView.width) / 4
            popupWindow.windowLayoutType =
                WindowManager.LayoutParams.TYPE_APPLICATION_SUB_PANEL
            popupWindow.isFocusable = true
            if (popupWindow.isShowing) {
                // Returns early so a detached anchor is never used to position the update.
                if (!anchorView.isAttachedToWindow) {
                    return
                }

                // WRAP_CONTENT is resolved by measuring the content unconstrained; other widths go
                // through coerceAtLeast(-1), so update never receives a value below -1.
                val newWidth = if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    popupWindow.apply {
                        contentView.measure(0, 0)
                    }.contentView.measuredWidth
                } else {
                    width.coerceAtLeast(-1)
                }

                val newHeight =
                    popupHeight.coerceAtLeast(-1)
                // The call to PopupWindow's update method below can accept either a width or a
                // height of -1 to leave that dimension unchanged.
                popupWindow.isOutsideTouchable = true
                popupWindow.update(
                    anchorView,
                    horizontalOffset,
                    verticalOffset,
                    newWidth,
                    newHeight
                )

                if (buildVersion >= Build.VERSION_CODES.O) {
                    popupWindow.contentView.restoreDefaultFocus()
                }
            } else {
                // First show: size, outside touch and overlap are set before showAsDropDown places
                // the popup at the anchor's end with the offsets applied.
                if (buildVersion >= Build.VERSION_CODES.Q) {
                    popupWindow.setIsClippedToScreen(true)
                }

                popupWindow.width = width
                popupWindow.height = popupHeight
                popupWindow.isOutsideTouchable = true
                popupWindow.overlapAnchor = true
                popupWindow.showAsDropDown(
                    anchorView,
                    horizontalOffset,
                    verticalOffset,
                    Gravity.CENTER_VERTICAL or Gravity.END
                )

                if (buildVersion >= Build.VERSION_CODES.O) {
                    popupWindow.contentView.restoreDefaultFocus()
                }
            }
        }
    }

    /**
     * Clearing the row's recycler and click handler and nulling actionRow means the next show
     * builds a fresh row.
     */
    fun dismiss() {
        popupWindow.dismiss()
        // manually reset the content view so it can be garbage collected
        popupWindow.contentView = null
        actionRow?.recycler = null
        actionRow?.actionOnClick = null
        actionRow = null
    }

    fun isShowing() = popupWindow.isShowing

    /**
     * Replaces the row's actions and re-measures, so the popup resizes to fit them.
     */
    fun setActions(actions: Map<ActionKey, ActionItem>) {
        actionRow?.let { row ->
            row.actions = actions
            showOrUpdatePopup()
        }
    }

    private class DismissCallback(val dismissListener: () -> Unit) :
        PopupWindow.OnDismissListener {
        override fun onDismiss() {
            dismissListener()
        }
    }

    /**
     * PopupWindow keeps one dismiss listener, so each call replaces the previous one.
     */
    fun setOnDismissListener(dismissListener: () -> Unit) {
        popupWindow.setOnDismissListener(
            DismissCallback(
                dismissListener
            )
        )
    }

    /**
     * This is what first creates the row, so it must come before setActions.
     */
    fun setAnchor(anchor: View) {
        anchorView = anchor
        showOrUpdatePopup()
    }
}
