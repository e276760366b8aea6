/*
 * Arranges action views inside an ActionViewRow as one row or one column, hiding actions that do
 * not fit and showing the row's overflow view in their place. The outer class keeps the bound
 * actions in three maps keyed by ActionKey and by child position, and hands measuring, layout and
 * child population to a private strategy chosen by orientation. The expected order is bindRow to
 * attach a row and build the strategy, then bindActions to create and add child views, then
 * measureRow and layoutRow from the row's own measure and layout passes. revealAction rebinds one
 * action in place. Until bindRow gets a non-null row the strategy is null, so measuring yields
 * Size(0, 0) and binding attaches no views.
 */
package com.pritelor.actions.integration.view

import android.util.Size
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import kotlin.math.max
import kotlin.math.min
import actions.core.ActionItem
import actions.core.ActionKey
import shared.core.actions.model.ActionViewStyle
import shared.core.actions.resources.ActionDimens

/**
 * A [ActionLayoutView] implementation using a linear layout style, displaying each action horizontally or vertically in their respective sizes.
 * The horizontal orientation can be rendered in reverse.
 */
internal class ActionRowLayoutImpl(
    private val style: ActionViewStyle = ActionViewStyle.Icon,
    private val orientation: ActionLayoutView.Orientation = ActionLayoutView.Orientation.Horizontal,
    /** This is the horizontal reverse rendering, not the RTL direction */
    private val reverse: Boolean = false,
    /**
     * Upper limit of the actions shown before the overflow menu is used.
     */
    private val maxVisible: Int = 42,
) : ActionLayoutView {

    /**
     * See the [ViewDefinitionView.actionOnClickListener]
     */
    private var actionListener: (ActionItem) -> Unit = {}

    /**
     * Views created earlier call actionListener through a lambda that reads this field on every
     * click, so replacing the listener also affects views that already exist.
     */
    override fun setActionListener(listener: (ActionItem) -> Unit) { actionListener = listener }

    /**
     * Key set of the last full bind. bindActions compares it with the incoming keys to choose
     * between rebinding changed items in place and rebuilding every child view.
     */
    private var currentKeys: Set<ActionKey> = emptySet()
    /**
     * Latest item for each bound key. Its size is the item count that measureRow passes to the
     * strategy.
     */
    private val actionsByKey: MutableMap<ActionKey, ActionItem> = mutableMapOf()
    /**
     * Position of each key in the iteration order of the last rebuilt map. This equals the child
     * index, because populate adds the views in that same order, before the overflow view.
     */
    private val indexByKey: MutableMap<ActionKey, Int> = mutableMapOf()
    /**
     * Reverse of indexByKey, used by the actions getter to turn a child index back into a key.
     */
    private val keyByIndex: MutableMap<Int, ActionKey> = mutableMapOf()

    private fun createActionView(
        recycler: ActionViewFactory,
        action: ActionItem,
    ): ViewDefinitionView = recycler.obtainActionView(style, action).apply {
        // Forwards clicks to whatever listener is current at click time, not the one set when the
        // view was created.
        actionOnClickListener = { clickedAction ->
            this@ActionRowLayoutImpl.actionListener(clickedAction)
        }
    }

    /**
     * Created by bindRow for the bound row. Measure, layout and populate calls are skipped while
     * it is null.
     */
    private var layoutStrategy: LayoutStrategy? = null
    private var currentRow: ActionViewRow? = null

    val row
        get() = currentRow

    /**
     * Starts as null, so the first measureRow always differs from it and notifies emptyListener
     * with the initial state.
     */
    private var lastEmpty: Boolean? = null

    var emptyListener: ((Boolean) -> Unit)? = null
        private set

    /**
     * Walks the row's children and returns the item of every ViewDefinitionView child whose
     * visibility is GONE, in child order. It looks up the key by child index and then the item by
     * key. Because populate adds views as GONE and measureContent hides actions past the cutoff,
     * this list holds the actions that are not currently shown. It is empty when no row is bound.
     */
    override val actions: List<ActionItem>
        get() = row?.let { group ->
            (0 until group.childCount).mapNotNull { index ->
                val view = group.getChildAt(index)
                if (view is ViewDefinitionView && view.visibility == View.GONE) {
                    keyByIndex[index]?.let {
                        actionsByKey[it]
                    }
                } else {
                    // Visible children and children that are not ViewDefinitionView map to null
                    // and are dropped by mapNotNull.
                    null
                }
            }
        } ?: emptyList()

    /**
     * Only the horizontal strategy takes the reverse flag. The vertical strategy takes its
     * direction from the row's layout direction alone.
     */
    private fun createLayoutStrategy(
        row: ActionViewRow,
    ): LayoutStrategy = when (orientation) {
        ActionLayoutView.Orientation.Horizontal -> HorizontalStrategy(
            row, style,
            reverse,
            maxVisible,
        )
        ActionLayoutView.Orientation.Vertical -> VerticalStrategy(
            row, style,
            maxVisible,
        )
    }

    /**
     * Clearing currentKeys makes the next bindActions take the full rebuild path, because the
     * in-place path needs a non-empty key set.
     */
    private fun resetRow(row: ActionViewRow) {
        this.currentKeys = emptySet()
        this.actionsByKey.clear()
        this.indexByKey.clear()
        this.keyByIndex.clear()
        row.removeAllViews()
    }

    /**
     * The item count passed on is the number of bound actions, not the child count, which also
     * includes the overflow view.
     */
    override fun measureRow(
        parentView: ActionViewRow,
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ): Size {
        /** Layout strategy manages the measurement and display state */
        val size = layoutStrategy?.measureContent(
            parentView,
            actionsByKey.size,
            widthMeasureSpec,
            heightMeasureSpec,
        ) ?: Size(0, 0)

        // The row counts as empty only when both dimensions are zero, for example when the
        // strategy returns Size(0, 0) because the row holds no action views.
        val isEmpty = size.height == 0 && size.width == 0
        // The listener fires only when the state changes, so repeated measure passes with the same
        // result do not notify it again.
        if (isEmpty != lastEmpty) {
            lastEmpty = isEmpty
            emptyListener?.invoke(isEmpty)
        }
        return size
    }

    override fun layoutRow(
        changed: Boolean,
        left: Int,
        top: Int,
        right: Int,
        bottom: Int,
    ) {
        // Child positions come from the measured sizes, so this relies on measureRow having run
        // first in the same pass.
        layoutStrategy?.layoutChildren(changed, left, top, right, bottom)
    }

    /**
     * A non-empty key set equal to the current one rebinds only the items that changed, using the
     * existing child views. Any other key set rebuilds every view. Set equality ignores order, so
     * the same keys in a new order keep their old positions.
     */
    override fun bindActions(recycler: ActionViewFactory, actions: Map<ActionKey, ActionItem>) {
        val newKeys = actions.keys

        if (currentKeys.isNotEmpty() && newKeys == currentKeys) {
            actions.onEach { (key, action) ->
                if (actionsByKey[key] != action) { // changed, rebind
                    actionsByKey[key] = action
                    // revealAction also makes the whole row visible.
                    revealAction(recycler, action)
                }
            }
        } else {
            val layoutViews = mutableListOf<ViewDefinitionView>()
            this.currentKeys = newKeys
            this.actionsByKey.clear()
            this.indexByKey.clear()
            this.keyByIndex.clear()

            // Positions follow the values' iteration order. The maps are keyed by each item's own
            // key, while currentKeys holds the map's keys.
            for ((index, action) in actions.values.withIndex()) {
                val key = action.key
                actionsByKey[key] = action
                indexByKey[key] = index
                keyByIndex[index] = key

                layoutViews.add(
                    createActionView(recycler, action),
                )
            }

            // populate replaces all of the row's children. With no strategy, the views are created
            // but never added to a row.
            layoutStrategy?.populate(recycler, layoutViews)
        }
    }

    /**
     * A null row only clears the row reference: the maps and the old strategy stay. A non-null row
     * is emptied and gets a new strategy, which reads its sizes from this row's resources.
     */
    override fun bindRow(row: ActionViewRow?) {
        this.currentRow = row
        row?.let {
            resetRow(row)
            layoutStrategy = createLayoutStrategy(row)
        }
    }

    /**
     * Shows the row, then rebinds the child at the key's stored index. A key that was never bound
     * is ignored.
     */
    fun revealAction(recycler: ActionViewFactory, action: ActionItem) {
        row?.apply { visibility = View.VISIBLE }

        indexByKey[action.key]?.let { index ->
            layoutStrategy?.bindAction(recycler, index, action)
        }
    }

    /**
     * Sealed, so the when in createLayoutStrategy covers both orientations without an else branch.
     */
    private sealed class LayoutStrategy {

        abstract fun layoutChildren(
            changed: Boolean,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
        )

        abstract fun measureContent(parentView: ActionViewRow, itemCount: Int, widthMeasureSpec: Int, heightMeasureSpec: Int): Size
        abstract fun populate(recycler: ActionViewFactory, layoutViews: List<ViewDefinitionView>)
        abstract fun bindAction(recycler: ActionViewFactory, index: Int, action: ActionItem)

        /**
         * Measures a child against the parent's spec after removing the parent's padding and the
         * child's margins. The two totals hold the space those take up, not specs. For example, an
         * EXACTLY 400 spec with 16 + 16 padding gives EXACTLY 100 for a width of 100, EXACTLY 368
         * for MATCH_PARENT and AT_MOST 368 for WRAP_CONTENT.
         */
        protected fun measureChild(parent: View, child: View, widthMeasureSpec: Int, heightMeasureSpec: Int) {
            val lp = child.layoutParams

            var childWidthSpec = parent.paddingLeft + parent.paddingRight
            var childHeightSpec = parent.paddingTop + parent.paddingBottom

            if (lp is ViewGroup.MarginLayoutParams) {
                childWidthSpec += lp.leftMargin + lp.rightMargin
                childHeightSpec += lp.topMargin + lp.bottomMargin
            }

            val usedWidth = ViewGroup.getChildMeasureSpec(widthMeasureSpec, childWidthSpec, lp.width)
            val usedHeight = ViewGroup.getChildMeasureSpec(heightMeasureSpec, childHeightSpec, lp.height)

            child.measure(usedWidth, usedHeight)
        }
    }

    /**
     * Performs the layout for arranging icons in a row.
     * The overflow menu is automatically used for actions that can't be displayed entirely.
     */
    private class HorizontalStrategy(
        private val row: ActionViewRow,
        private val style: ActionViewStyle,
        /** This is the horizontal reverse rendering, not the RTL direction */
        private val reverse: Boolean,
        private val maxVisible: Int,
    ) : LayoutStrategy() {

        /**
         * Width of one action in pixels, chosen by style from dimension resources. measureContent
         * also checks it against the MATCH_PARENT and WRAP_CONTENT constants.
         */
        private val itemSize: Int = row.resources.getDimensionPixelSize(
            when (style) {
                ActionViewStyle.Icon -> ActionDimens.actionRowIconWidth
                ActionViewStyle.Small -> ActionDimens.actionRowSmallWidth
                ActionViewStyle.Large -> ActionDimens.actionRowLargeWidth
            },
        )
        /**
         * Width reserved for the overflow view, taken from the row's overflow style.
         */
        private val overflowSize: Int = row.styleable.overflowStyle.width.toInt()

        /**
         * Places the visible children side by side, starting from the last child, which is the
         * overflow view, and moving a cursor by each measured width.
         */
        override fun layoutChildren(
            changed: Boolean,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
        ) {

            val count = row.childCount

            val parentTop = row.paddingTop
            val parentBottom = row.paddingBottom
            val parentLeft: Int = row.paddingStart
            val parentRight: Int = row.paddingEnd

            val height = bottom - top

            // Right edge of the content area, in coordinates relative to the row.
            val end = (right - left) - parentRight

            // The reverse flag flips the side set by the layout direction. For example, reverse
            // false in RTL gives true: the cursor starts at the left padding and moves right, so
            // the overflow view sits at the far left. In LTR without reverse it sits at the far
            // right.
            val reverse = reverse xor (row.layoutDirection == View.LAYOUT_DIRECTION_RTL)

            var cursor = if (reverse) {
                parentLeft
            } else {
                end
            }

            for (index in count - 1 downTo 0) {
                val child: View? = row.getChildAt(index)

                // GONE children, meaning overflowed or not yet measured actions, take no space and
                // leave no gap.
                if (child != null && child.visibility != View.GONE) {
                    val measuredWidth = child.measuredWidth
                    val measuredHeight = child.measuredHeight

                    // This value is passed as the child's bottom edge. MATCH_PARENT gives the row
                    // height less the bottom padding, WRAP_CONTENT gives the measured height, and
                    // a fixed size gives the layout params height.
                    val childHeight = when (child.layoutParams.height) {
                        MATCH_PARENT -> height - parentBottom
                        WRAP_CONTENT -> measuredHeight
                        else -> child.layoutParams.height
                    }

                    if (reverse) {
                        child.layout(cursor, parentTop, cursor + measuredWidth, childHeight)
                        cursor += measuredWidth
                    } else {
                        child.layout(cursor - measuredWidth, parentTop, cursor, childHeight)
                        cursor -= measuredWidth
                    }
                }
            }
        }

        /**
         * Ensures the overflow icon is always on the end, and any icons that don't fit overflow to the menu.
         */
        override fun measureContent(
            parentView: ActionViewRow,
            itemCount: Int,
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
        ): Size {

            // The overflow view is the last child, so this counts only action views. With none,
            // the method returns before any child is measured or its visibility changed.
            val childCount = parentView.childCount - 1 // always reserve room for overflow

            if (childCount <= 0) {
                return Size(0, 0)
            }

            val parentLeft: Int = row.paddingStart
            val parentRight: Int = row.paddingEnd

            // True when the row wraps its content. In that case the cutoff is maxVisible, and the
            // running width is not checked against the available width.
            val parentWidthFixed = parentView.layoutParams.width == WRAP_CONTENT

            // Example: a spec size of 400 with 8 + 8 padding and a 48 px overflow view gives 384,
            // or 336 once the overflow view is reserved.
            val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec) - parentLeft - parentRight
            val availableWidthAdjusted = availableWidth - overflowSize

            /** Number of actions shown before the overflow menu is needed */
            val maxVisibleItems = if (itemSize > 0) {
                // With itemSize 48, 384 px available, 336 adjusted and 10 items, 384 / 48 = 8 is
                // less than 10, so the cutoff is 336 / 48 = 7. With 5 items and maxVisible 42, it
                // is min(42, 8) = 8.
                if (parentWidthFixed) {
                    maxVisible
                } else {
                    if (availableWidth / itemSize < itemCount) {
                        // we can't fit all the icons, so reserve room for menu overflow
                        availableWidthAdjusted / itemSize
                    } else {
                        if (maxVisible < itemCount) {
                            // more actions than the limit, so reserve room for menu overflow
                            availableWidthAdjusted / itemSize
                        } else {
                            min(maxVisible, availableWidth / itemSize)
                        }
                    }
                }
            } else {
                // itemSize is not a positive size here. MATCH_PARENT shows a single item, and any
                // other value falls back to maxVisible.
                when (itemSize) {
                    MATCH_PARENT -> 1
                    else -> maxVisible
                }
            }

            /** In some cases we need to limit the visible to allow the menu to get in */
            val overflow = itemCount > maxVisibleItems
            // Becomes true at the first action past the cutoff and stays true for the rest of the
            // loop.
            var overflowed = false

            var maxHeight = 0
            var contentWidth = 0
            var runningWidth = 0
            var actualVisible = 0
            var childWidth = 0

            // Children are visited in order, so actions are filled first and the overflow view is
            // reached last.
            for (index in 0 until parentView.childCount) {
                val child: View = parentView.getChildAt(index)
                val isOverflow = child == parentView.overflowView

                // Once the cutoff is passed, each later action is hidden without being measured
                // and adds nothing to the size.
                if (overflowed && !isOverflow) {
                    child.visibility = View.GONE
                } else {
                    // Counts every action reached, including the one that crosses the cutoff.
                    if (child is ViewDefinitionView) {
                        actualVisible += 1
                    }

                    var measured = false
                    if (!isOverflow) {
                        childWidth = when {
                            // A wrapping row with MATCH_PARENT items measures each child as
                            // WRAP_CONTENT and uses its measured width.
                            parentWidthFixed && itemSize == MATCH_PARENT -> {
                                /** Let the child wrap content if the parent does */
                                child.layoutParams.width = WRAP_CONTENT
                                measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
                                measured = true
                                child.measuredWidth
                            }
                            itemSize == WRAP_CONTENT -> {
                                child.layoutParams.width = WRAP_CONTENT
                                measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
                                measured = true
                                child.measuredWidth
                            }
                            // In a sized row each MATCH_PARENT item is given the whole available
                            // width, less the overflow view's share when overflow is expected.
                            itemSize == MATCH_PARENT -> {
                                /** Just calculate the constant width of each item */
                                if (overflow) {
                                    availableWidthAdjusted
                                } else {
                                    availableWidth
                                }
                            }
                            else -> {
                                /** Use the set [itemSize] constant as the child size */
                                child.layoutParams.width
                            }
                        }
                    } else {
                        // The overflow view is always counted at its reserved width.
                        childWidth = overflowSize
                    }

                    // Sentinel or zero widths are not added to the running total.
                    if (childWidth > 0) {
                        runningWidth += childWidth
                    }

                    // With a cutoff of 7 and overflow expected, the 8th action raises
                    // actualVisible to 8, so it and every later action are hidden. The second
                    // clause cuts off earlier when the running width already exceeds the available
                    // width.
                    if (!isOverflow) {
                        // fill with items until the overflow point is reached,
                        // once overflowed the remaining actions are hidden
                        overflowed = overflowed || (
                            (overflow && actualVisible > maxVisibleItems) ||
                                (!parentWidthFixed && runningWidth > availableWidth && actualVisible < maxVisibleItems)
                            )
                    }

                    // Hidden actions are GONE. The overflow view is shown only if some action was
                    // cut off, and every other child is shown.
                    child.visibility = if (overflowed && !isOverflow) {
                        View.GONE
                    } else if (!overflowed && isOverflow) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                    // Only shown children are measured and counted: their widths add up, and the
                    // tallest sets the height.
                    if (child.visibility != View.GONE) {
                        if (!measured) {
                            // assign the final width if not already measured
                            child.layoutParams.width = childWidth
                            // The computed width is written into the layout params first, so for
                            // the overflow view the measure uses overflowSize.
                            measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
                        }
                        contentWidth += child.measuredWidth
                        maxHeight = max(maxHeight, child.measuredHeight)
                    }
                }
            }

            // The size covers the children only. The padding is not added.
            return Size(contentWidth, maxHeight)
        }

        /**
         * Replaces all children with the given views in order, each GONE at itemSize wide and full
         * height, then adds the overflow view. Because the overflow view comes last, its index is
         * childCount - 1, which measureContent and layoutChildren depend on.
         */
        override fun populate(recycler: ActionViewFactory, layoutViews: List<ViewDefinitionView>) {
            row.removeAllViews()

            layoutViews.onEach { view ->
                view.visibility = View.GONE
                row.addView(
                    view,
                    ViewGroup.LayoutParams(
                        itemSize,
                        MATCH_PARENT,
                    ),
                )
            }

            // The overflow view starts hidden, and measureContent shows it once some action is cut
            // off.
            row.overflowView
                .apply {
                    visibility = View.GONE
                    layoutParams = ViewGroup.LayoutParams(
                        overflowSize,
                        MATCH_PARENT,
                    )
                }
                .apply {
                    row.addView(this)
                }
        }

        /**
         * The index comes from indexByKey, so it matches the position set by populate. A child
         * that is not a ViewDefinitionView is skipped.
         */
        override fun bindAction(recycler: ActionViewFactory, index: Int, action: ActionItem) {
            val view = row.getChildAt(index) as? ViewDefinitionView
            view?.let {
                view.visibility = View.VISIBLE
                recycler.bindActionView(style, action, view)
                // measureContent overwrites lp.width, so the original item width is restored here.
                view.layoutParams = ViewGroup.LayoutParams(
                    itemSize,
                    MATCH_PARENT,
                )
            }
        }
    }

    /**
     * Performs the layout for arranging icons in a column.
     * The overflow menu is automatically used for actions that can't be displayed entirely.
     */
    private class VerticalStrategy(
        private val row: ActionViewRow,
        private val style: ActionViewStyle,
        private val maxVisible: Int,
    ) : LayoutStrategy() {

        /**
         * Height of one action in pixels, chosen by style. measureContent compares it with the
         * same sentinel constants as the horizontal strategy.
         */
        private val itemSize: Int = row.resources.getDimensionPixelSize(
            when (style) {
                ActionViewStyle.Icon -> ActionDimens.actionColumnIconHeight
                ActionViewStyle.Small -> ActionDimens.actionColumnSmallHeight
                ActionViewStyle.Large -> ActionDimens.actionColumnLargeHeight
            },
        )
        private val overflowSize: Int = row.styleable.overflowStyle.width.toInt()

        /**
         * Stacks the visible children top-down from the top padding in child order, each at its
         * measured height. Actions start at the left padding, and the overflow view is pinned to
         * the right edge, or to the left edge in RTL.
         */
        override fun layoutChildren(
            changed: Boolean,
            left: Int,
            top: Int,
            right: Int,
            bottom: Int,
        ) {
            val isReverse = row.layoutDirection == View.LAYOUT_DIRECTION_RTL

            val width = right - left

            val count = row.childCount

            var parentTop = row.paddingTop
            var parentBottom = row.paddingBottom

            val parentLeft = row.paddingStart
            val parentRight = row.paddingEnd

            var l: Int
            var t = parentTop
            var b = parentTop
            var r: Int

            for (index in 0 until count) {
                val child: View = row.getChildAt(index)

                if (child.visibility != View.GONE) {
                    val measuredWidth = child.measuredWidth
                    val measuredHeight = child.measuredHeight

                    if (child == row.overflowView) {
                        if (isReverse) {
                            l = 0 + parentLeft
                            r = measuredWidth + parentLeft
                        } else {
                            l = width - parentRight - measuredWidth
                            r = width - parentRight
                        }
                    } else {
                        l = parentLeft
                        // This value is the child's right edge. MATCH_PARENT gives the width less
                        // the end padding, WRAP_CONTENT gives the measured width, and a fixed size
                        // gives the layout params width.
                        r = when (child.layoutParams.width) {
                            MATCH_PARENT -> width - parentRight
                            WRAP_CONTENT -> measuredWidth
                            else -> child.layoutParams.width
                        }
                    }

                    // The bottom edge advances before layout and the top edge after it, so each
                    // child occupies the span from t to t plus its height.
                    b += measuredHeight
                    child.layout(l, t, r, b)
                    t += measuredHeight
                }
            }
        }

        /**
         * Follows the horizontal measure, but along the height. The cutoff is min(maxVisible,
         * availableHeight / itemSize), with no room reserved for the overflow view. Example: a
         * height of 600, no padding and itemSize 56 give min(42, 10) = 10, so with 12 items the
         * 11th and 12th are hidden.
         */
        override fun measureContent(
            parentView: ActionViewRow,
            itemCount: Int,
            widthMeasureSpec: Int,
            heightMeasureSpec: Int,
        ): Size {

            val parentTop = row.paddingTop
            val parentBottom = row.paddingBottom

            // Excludes the overflow view, which populate adds last. Returns zero before touching
            // any child when no action views exist.
            val childCount = parentView.childCount - 1 // always reserve room for overflow

            if (childCount <= 0) {
                return Size(0, 0)
            }

            // True when the column wraps its height. In that case the cutoff is maxVisible and the
            // running height is not checked.
            val parentHeightFixed = parentView.layoutParams.height == WRAP_CONTENT

            /** Room left for the items once the overflow view and the padding are reserved */
            val availableHeight = View.MeasureSpec.getSize(heightMeasureSpec) - parentTop - parentBottom
            val availableHeightAdjusted = availableHeight - overflowSize

            /**
             * Number of actions shown before the overflow menu is needed.
             *
             * In some cases we need to limit the visible to allow the menu to get in
             */
            val maxVisibleItems = if (itemSize > 0) {
                if (parentHeightFixed) {
                    maxVisible
                } else {
                    min(maxVisible, availableHeight / itemSize)
                }
            } else {
                when (itemSize) {
                    MATCH_PARENT -> 1
                    else -> maxVisible
                }
            }

            // True when more actions are bound than the cutoff allows.
            val overflow = itemCount > maxVisibleItems
            var overflowed = false

            var maxWidth = 0
            var contentHeight = 0
            var runningHeight = 0
            var actualVisible = 0
            var childHeight = 0

            for (index in 0 until parentView.childCount) {
                val child: View = parentView.getChildAt(index)

                // Compared with the strategy's own row, while the loop walks the parentView passed
                // in.
                val isOverflow = child == row.overflowView

                if (overflowed && !isOverflow) {
                    child.visibility = View.GONE
                } else {
                    if (child is ViewDefinitionView) {
                        actualVisible++
                    }

                    var measured = false
                    if (!isOverflow) {
                        childHeight = when {
                            // Sets the height to itemSize, which is MATCH_PARENT in this branch,
                            // and keeps the measured height.
                            parentHeightFixed && itemSize == MATCH_PARENT -> {
                                /** Set child to the item height */
                                child.layoutParams.height = itemSize
                                measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
                                measured = true
                                child.measuredHeight
                            }
                            // Sets the height to itemSize, which is WRAP_CONTENT in this branch,
                            // and keeps the measured height.
                            itemSize == WRAP_CONTENT -> {
                                child.layoutParams.height = itemSize
                                measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
                                measured = true
                                child.measuredHeight
                            }
                            // In a sized column each MATCH_PARENT item takes the whole available
                            // height, less overflowSize when overflow is expected.
                            itemSize == MATCH_PARENT -> {
                                /** Just calculate the constant height of each item, maintaining space for the overflow icon */
                                if (overflow) {
                                    availableHeightAdjusted
                                } else {
                                    availableHeight
                                }
                            }
                            else -> {
                                /** Use the set [itemSize] constant as the child size */
                                child.layoutParams.height
                            }
                        }
                    } else {
                        // The overflow view is counted at overflowSize along the height.
                        childHeight = overflowSize
                    }

                    if (childHeight > 0) {
                        runningHeight += childHeight
                    }

                    // With a cutoff of 10 and overflow expected, the 11th action raises
                    // actualVisible to 11 and sets overflowed, which hides it and every later
                    // action.
                    if (!isOverflow) {
                        /** fill with items until the overflow point is reached, once overflowed the remaining actions are hidden */
                        overflowed = overflowed || (overflow && actualVisible > maxVisibleItems) ||
                            (!parentHeightFixed && runningHeight > availableHeight && actualVisible < maxVisibleItems)
                    }

                    // Same rule as the row: actions past the cutoff are GONE, and the overflow
                    // view shows only after a cutoff.
                    child.visibility = if (overflowed && !isOverflow) {
                        View.GONE
                    } else if (!overflowed && isOverflow) {
                        View.GONE
                    } else {
                        View.VISIBLE
                    }

                    // Shown children add their heights, and the widest child sets the width.
                    if (child.visibility != View.GONE) {
                        if (!measured) {
                            // assign the final height if not already measured
                            child.layoutParams.height = childHeight
                            measureChild(parentView, child, widthMeasureSpec, heightMeasureSpec)
                        }
                        contentHeight += child.measuredHeight
                        maxWidth = max(maxWidth, child.measuredWidth)
                    }
                }
            }
            // Width is the widest child and height is the sum of the children. The padding is not
            // added.
            return Size(maxWidth, contentHeight)
        }

        /**
         * Adds the action views full width at itemSize high and GONE, then the overflow view last
         * at overflowSize high and wrapped width, also GONE.
         */
        override fun populate(recycler: ActionViewFactory, layoutViews: List<ViewDefinitionView>) {
            row.removeAllViews()

            layoutViews.onEach { view ->
                view.visibility = View.GONE
                row.addView(
                    view,
                    ViewGroup.LayoutParams(
                        MATCH_PARENT,
                        itemSize,
                    ),
                )
            }

            row.overflowView
                .apply {
                    visibility = View.GONE
                    layoutParams = ViewGroup.LayoutParams(
                        WRAP_CONTENT,
                        overflowSize,
                    )
                }
                .apply {
                    row.addView(this)
                }
        }

        /**
         * Rebinds in place and restores the height that measureContent overwrites. Visibility is
         * left as it is.
         */
        override fun bindAction(recycler: ActionViewFactory, index: Int, action: ActionItem) {
            val viewDefinition = row.getChildAt(index) as? ViewDefinitionView
            viewDefinition?.let {
                recycler.bindActionView(style, action, viewDefinition)
                viewDefinition.layoutParams = ViewGroup.LayoutParams(
                    MATCH_PARENT,
                    itemSize,
                )
            }
        }
    }
}
