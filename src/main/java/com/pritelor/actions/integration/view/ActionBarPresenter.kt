/*
 * Shows a row of actions: one primary action at the start edge, up to a limited number of icon
 * actions at the end edge, and an overflow view that stands in for icons that do not fit. bindRow
 * must come first, because it clears all state and creates the RowLayout; before that, bindActions
 * only fills the maps and creates no views. bindActions gives each bound action a child index,
 * primaries first and then icons, and populate appends the overflow view last, so bindAction can
 * later rebind one child by that index. measureRow and layoutRow forward to RowLayout, which picks
 * visibility from the position tags 1, 16 and 256 and then places the visible children.
 */
package com.pritelor.actions.integration.view

import android.util.Size
import android.view.View
import android.view.ViewGroup
import actions.core.ActionItem
import actions.core.ActionKey
import shared.core.actions.model.ActionViewStyle
import app.core.actions.resources.ActionIds
import kotlin.math.max
import kotlin.math.min

internal class ActionBarPresenter(
  private val primaryActions: Set<ActionKey>,
  private val iconActions: Set<ActionKey>,
  private val maxIcons: Int = 3,
) : ActionLayoutView {
  /**
   * Set only by bindRow; while it is null, actions returns an empty list.
   */
  var actionRow: ActionViewRow? = null
    private set
  /**
   * Recreated on each non-null bindRow; while it is null, measureRow returns (0, 0) and layout and
   * bind calls do nothing.
   */
  private var layoutHelper: RowLayout? = null
  /**
   * Last emptiness passed to emptyListener; null means unknown, so the next measureRow always
   * notifies.
   */
  private var emptyState: Boolean? = null
  var emptyListener: ((Boolean) -> Unit)? = null
  var clickListener: (ActionItem) -> Unit = NoOpClickHandler
    private set
  /**
   * Keys of the last full bind; the same non-empty key set on the next bindActions takes the
   * rebind-only path.
   */
  private var visibleActions: Set<ActionKey> = setOf()
  // ActionItem keys mapped to their bound actions and to their child index in the row.
  private val primaryActionMap = LinkedHashMap<ActionKey, ActionItem?>()
  private val primaryIndexMap = LinkedHashMap<ActionKey, Int>()
  private val iconActionMap = LinkedHashMap<ActionKey, ActionItem?>()
  private val iconIndexMap = LinkedHashMap<ActionKey, Int>()
  /**
   * Holds icon indices only, so the actions getter can never return a primary action.
   */
  private val indexToAction = LinkedHashMap<Int, ActionKey>()

  init {
    // Prepopulate action maps
    primaryActions.forEach { primaryActionMap[it] = null }
    iconActions.forEach { iconActionMap[it] = null }
  }

  private fun createActionView(recycler: ActionViewFactory, style: ActionViewStyle, action: ActionItem) =
    recycler.obtainActionView(style, action).apply {
      // The lambda reads clickListener at click time, so a later setActionListener also reaches
      // views created before it.
      actionOnClickListener = { clickListener(it) }
    }

  /**
   * Restores the maps to the constructor keys with null values and empties visibleActions, which
   * forces the next bindActions onto the full rebuild path.
   */
  private fun resetViews(row: ActionViewRow) {
    visibleActions = setOf()
    primaryActionMap.clear()
    primaryIndexMap.clear()
    primaryActions.forEach { primaryActionMap[it] = null }
    iconActionMap.clear()
    iconIndexMap.clear()
    indexToAction.clear()
    iconActions.forEach { iconActionMap[it] = null }
    row.removeAllViews()
  }

  override fun measureRow(parentView: ActionViewRow, widthSpec: Int, heightSpec: Int): Size {
    val maxSize =
      layoutHelper?.measureChildren(
        parentView,
        iconActionMap.values.count { it != null },
        widthSpec,
        heightSpec,
      )
        ?: Size(0, 0)

    // A row with only the overflow view measures (0, 0) in measureChildren and counts as empty.
    val isEmpty = maxSize.height == 0 && maxSize.width == 0
    if (isEmpty != emptyState) {
      emptyState = isEmpty
      emptyListener?.invoke(isEmpty)
    }
    return maxSize
  }

  override fun layoutRow(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    layoutHelper?.layoutChildren(left, top, right, bottom)
  }

  override fun bindActions(recycler: ActionViewFactory, actions: Map<ActionKey, ActionItem>) {
    // Any new binding must be reported again by the next measureRow, even if emptiness is
    // unchanged.
    emptyState = null
    // Items are compared with !=, so equal items are not rebound. Keys found in neither map are
    // ignored.
    if (visibleActions.isNotEmpty() && actions.keys == visibleActions) {
      // Rebind only.
      actions.forEach {
        if (primaryActionMap.containsKey(it.key)) {
          if (primaryActionMap[it.key] != it.value) {
            primaryActionMap[it.key] = it.value
            bindAction(recycler, it.value)
          }
        } else if (iconActionMap.containsKey(it.key)) {
          if (iconActionMap[it.key] != it.value) {
            iconActionMap[it.key] = it.value
            bindAction(recycler, it.value)
          }
        }
      }
    } else {
      visibleActions = actions.keys
      var index = 0
      // Keys and their order are kept, but values are cleared, so actions missing from this bind
      // stay null.
      primaryActionMap.keys.forEach { primaryActionMap[it] = null }
      iconActionMap.keys.forEach { iconActionMap[it] = null }
      primaryIndexMap.clear()
      iconIndexMap.clear()
      indexToAction.clear()

      // Don't increment indices for keys without an action.
      primaryActionMap.keys.forEach {
        actions[it]?.apply {
          primaryActionMap[key] = this
          primaryIndexMap[it] = index
          index += 1
        }
      }
      // Icon indices continue after the primaries, in the same order populate adds views. For
      // example, one bound primary and two icons get 0, 1 and 2, and the overflow view lands at 3.
      iconActionMap.keys.forEach {
        actions[it]?.apply {
          iconActionMap[key] = this
          iconIndexMap[it] = index
          indexToAction[index] = it
          index += 1
        }
      }
      // Without a row, only the maps change; bindRow resets them, so views get created on a full
      // bind that follows bindRow.
      if (layoutHelper != null) {
        val primaries = primaryActionMap.values.filterNotNull().map { ButtonAction ->
          createActionView(recycler, ActionViewStyle.Small, ButtonAction)
        }
        val icons = iconActionMap.values.filterNotNull().map { iconAction ->
          createActionView(recycler, ActionViewStyle.Icon, iconAction)
        }
        layoutHelper?.populate(primaries, icons)
      }
    }
  }

  /**
   * Returns bound icon actions whose non-empty views are GONE, for example those that
   * measureChildren hid once the overflow group began.
   */
  override val actions: List<ActionItem> get() {
    val row = actionRow ?: return emptyList()
    val visibleIconActions = mutableListOf<ActionItem>()
    for (i in 0 until row.childCount) {
      row.getChildAt(i).apply {
        if (this is ViewDefinitionView &&
          !isEmpty() &&
          visibility == View.GONE
        ) {
          indexToAction[i]?.let { iconActionMap[it]?.apply { visibleIconActions.add(this) } }
        }
      }
    }
    return visibleIconActions
  }

  override fun bindRow(parentView: ActionViewRow?) {
    actionRow = parentView
    // Passing null only clears actionRow; layoutHelper and the maps keep their old values.
    if (parentView != null) {
      resetViews(parentView)
      layoutHelper = RowLayout(parentView, maxIcons)
    }
  }

  override fun setActionListener(listener: (ActionItem) -> Unit) {
    clickListener = listener
  }

  /**
   * Works only with indices from the last full bindActions and does not update the maps itself. A
   * key with no index is ignored.
   */
  fun bindAction(recycler: ActionViewFactory, action: ActionItem) {
    // Try to bind as a primary action first and fall back to an icon.
    val primaryIndex = primaryIndexMap[action.key]
    emptyState = null
    if (primaryIndex != null) {
      layoutHelper?.bindChild(recycler, primaryIndex, ActionViewStyle.Small, action)
    } else {
      iconIndexMap[action.key]?.let { iconIndex ->
        layoutHelper?.bindChild(recycler, iconIndex, ActionViewStyle.Icon, action)
      }
    }
  }

  /**
   * Style widths are read once, when the layout is created.
   */
  private class RowLayout(private val row: ActionViewRow, private val maxItems: Int) {
    private val iconWidth = row.styleable.iconStyle.width.toInt()
    private val smallWidth = row.styleable.smallStyle.width.toInt()
    private val largeWidth = row.styleable.overflowStyle.width.toInt()
    /**
     * The space left for the child is the parent's padding plus the child's margins, which
     * getChildMeasureSpec subtracts from the parent spec.
     */
    private fun measureChild(
      parent: View,
      child: View,
      widthMeasureSpec: Int,
      heightMeasureSpec: Int,
    ) {
      val lp = child.layoutParams
      var horizontalPadding = parent.paddingLeft + parent.paddingRight
      var verticalPadding = parent.paddingTop + parent.paddingBottom

      if (lp is ViewGroup.MarginLayoutParams) {
        horizontalPadding += lp.leftMargin + lp.rightMargin
        verticalPadding += lp.topMargin + lp.bottomMargin
      }
      child.measure(
        ViewGroup.getChildMeasureSpec(widthMeasureSpec, horizontalPadding, lp.width),
        ViewGroup.getChildMeasureSpec(heightMeasureSpec, verticalPadding, lp.height),
      )
    }

    /**
     * Places the first visible primary at the start edge, then packs visible icon and overflow
     * children against the opposite edge. The bottom passed to child.layout is the child height,
     * not childTop plus that height.
     */
    fun layoutChildren(left: Int, top: Int, right: Int, bottom: Int) {
      val buttonCount = row.childCount
      val paddingTop = row.paddingTop
      val paddingBottom = row.paddingBottom
      val paddingLeft = row.paddingStart
      val paddingRight = row.paddingEnd
      val childTop = paddingTop
      val childHeight = bottom - top
      // Starting cursor for the icon pass in LTR, and the end of the primary in RTL.
      var middle = right - left - paddingRight
      val isLayoutRtl = row.layoutDirection == View.LAYOUT_DIRECTION_RTL
      var i = 0
      var layoutLeft =
        when (isLayoutRtl) {
          true -> paddingLeft
          false -> middle
        }
      var layoutRight = layoutLeft
      var currentChildHeight: Int
      var primaryActionCount = 0

      // Layout the primary action.
      while (i < buttonCount) {
        val child = row.getChildAt(i) ?: return
        val position = child.getTag(ActionIds.position) as? Int
        if (position != null) {
          // Position tags are bit flags: 1 marks a primary, 16 an icon and 256 the overflow view.
          val isPrimaryAction = (position and 1) == 1
          if (isPrimaryAction) {
            // Counts primary tags up to and including the first visible one, where the loop
            // breaks; the icon pass stops at this index.
            primaryActionCount++
          }
          if (child.visibility != View.GONE && isPrimaryAction) {
            val width = child.measuredWidth
            currentChildHeight = child.measuredHeight
            when (child.layoutParams.height) {
              ViewGroup.LayoutParams.WRAP_CONTENT -> {}
              ViewGroup.LayoutParams.MATCH_PARENT -> currentChildHeight = childHeight
              else -> currentChildHeight = child.layoutParams.height
            }
            if (isLayoutRtl) {
              val l = middle - width
              child.layout(
                l,
                childTop,
                middle,
                currentChildHeight,
              )
            } else {
              child.layout(
                paddingLeft,
                childTop,
                paddingLeft + width,
                currentChildHeight,
              )
            }
            break
          }
        }
        i++
      }

      // Layout the icon and overflow actions, last child first, from the side opposite the
      // primary action.
      i = buttonCount
      if (i < primaryActionCount) {
        return
      }
      while (true) {
        val child = row.getChildAt(i)
        val position = child?.getTag(ActionIds.position) as? Int
        if (child != null && position != null) {
          val isIconAction = (position and 16) == 16
          val isOverflowAction = (position and 256) == 256
          val isActionVisible = child.visibility != View.GONE
          if ((isIconAction || isOverflowAction) && isActionVisible) {
            val width = child.measuredWidth
            currentChildHeight = child.measuredHeight
            when (child.layoutParams.height) {
              ViewGroup.LayoutParams.WRAP_CONTENT -> {}
              ViewGroup.LayoutParams.MATCH_PARENT ->
                currentChildHeight = childHeight - paddingBottom
              else -> currentChildHeight = child.layoutParams.height
            }
            // Cursors move away from the edge. For example, in LTR with middle 400, a 48-wide
            // overflow view takes 352 to 400 and the next icon takes 304 to 352; RTL mirrors this
            // from paddingStart.
            if (isLayoutRtl) {
              layoutRight += width
              child.layout(layoutLeft, childTop, layoutRight, currentChildHeight)
              layoutLeft += width
            } else {
              layoutLeft -= width
              child.layout(layoutLeft, childTop, layoutRight, currentChildHeight)
              layoutRight -= width
            }
          }
        }
        if (i == primaryActionCount) {
          break
        }
        i--
      }
    }

    /**
     * Measures the contents of the given row. Actions are shown while they fit; the remaining
     * ones are hidden and the overflow view is shown instead.
     *
     * @return A new [Size] that measures the total space for the visible views or a (0, 0) size
     *   object if the contents are empty.
     */
    fun measureChildren(
      parentView: ActionViewRow,
      iconActionsSize: Int,
      widthSpec: Int,
      heightSpec: Int,
    ): Size {
      // Leaves out the overflow view, which populate appends last.
      val childCount = parentView.childCount - 1
      if (childCount <= 0) return Size(0, 0)
      var maxHeight = 0
      val paddingLeft = row.paddingStart
      val paddingRight = row.paddingEnd
      var childWidth: Int
      val wrapContentAll = parentView.layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
      val layoutWidth = View.MeasureSpec.getSize(widthSpec) - paddingLeft - paddingRight
      // With 400 available and a 48 overflow width, icons leave 352.
      val remainingSpace = layoutWidth - if (iconActionsSize > 0) largeWidth else 0
      var overflowGroup = false

      // When the small width does not fit, the result is -1, which equals MATCH_PARENT, so
      // calculateWidth treats the primary as match-parent.
      val configuredPrimaryWidth = if (smallWidth <= remainingSpace) smallWidth else -1
      // For example, with remainingSpace 352, a small width of 120 and an icon width of 48, the
      // limit is (352 - 120) / 48 = 4, then min with maxItems 3 gives 3; four icons then exceed it
      // below.
      val maxIcons =
        when {
          configuredPrimaryWidth == -1 && childCount > 1 -> {
            // Primary action does not fit and there is more than one action: use the overflow.
            overflowGroup = true
            0
          }
          iconWidth > 0 -> {
            // Fixed icon width: limit the icons to the space left after the primary action,
            // unless the row wraps its content.
            if (wrapContentAll) maxItems
            else min(maxItems, (remainingSpace - configuredPrimaryWidth) / iconWidth)
          }
          iconWidth == ViewGroup.LayoutParams.MATCH_PARENT -> {
            // Icons match the parent width, so only one fits.
            1
          }
          else -> maxItems
        }
      if (iconActionsSize > maxIcons) {
        overflowGroup = true
      }
      var actionWidthSum = 0
      var totalWidth = 0
      var currentOverflowGroup = false
      var primaryActionAdded = false
      val buttonCount = parentView.childCount
      var index = 0
      var iconsAdded = 0
      while (index < buttonCount) {
        val button = parentView.getChildAt(index)
        var hasBeenMeasured = false
        val position = button.getTag(ActionIds.position) as? Int
        val isPrimaryAction = position != null && (position and 1) == 1
        val isIconAction = position != null && (position and 16) == 16
        val isOverflowAction = position != null && (position and 256) == 256

        // Once the overflow group starts, every later non-overflow child is hidden without adding
        // to the width sum.
        if (currentOverflowGroup && !isOverflowAction) {
          button.visibility = View.GONE
        } else if (button is ViewDefinitionView && button.isEmpty()) {
          button.visibility = View.GONE
        } else if (button is ViewDefinitionView && !isPrimaryAction && !isIconAction) {
          button.visibility = View.GONE
        } else {
          // Only ViewDefinitionView icons are counted; the overflow view is never counted.
          if (button is ViewDefinitionView && !isPrimaryAction) {
            iconsAdded++
          }

          fun calculateWidth(styleWidth: Int, remain: Int, parentSize: Int): Int {
            // Children in a wrap-content row, or wrap-styled children, are measured to their
            // content.
            val measuredChildWidth = if (wrapContentAll && styleWidth == ViewGroup.LayoutParams.MATCH_PARENT || styleWidth == ViewGroup.LayoutParams.WRAP_CONTENT) {
              button.layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT
              measureChild(parentView, button, widthSpec, heightSpec)
              hasBeenMeasured = true
              button.measuredWidth
            } else if (styleWidth == ViewGroup.LayoutParams.MATCH_PARENT) {
              if (overflowGroup) {
                remain
              } else {
                parentSize
              }
            } else {
              button.layoutParams.width
            }
            return measuredChildWidth
          }
          // Only the first primary gets a width; later primaries fall to 0 and are hidden below.
          childWidth =
            when {
              isOverflowAction -> {
                largeWidth
              }
              isPrimaryAction && !primaryActionAdded -> {
                calculateWidth(configuredPrimaryWidth, remainingSpace, layoutWidth)
              }
              isIconAction -> {
                calculateWidth(
                  iconWidth,
                  remainingSpace - configuredPrimaryWidth,
                  layoutWidth - configuredPrimaryWidth,
                )
              }
              else -> {
                0
              }
            }
          if (childWidth > 0) {
            actionWidthSum += childWidth
          }
          if (!isOverflowAction) {
            // This flag stays on once set. In the example above, the fourth icon makes iconsAdded
            // 4, which is more than 3, so that icon is hidden itself and the overflow view becomes
            // visible.
            currentOverflowGroup =
              currentOverflowGroup ||
              (overflowGroup && iconsAdded > maxIcons) ||
              (!wrapContentAll && actionWidthSum > layoutWidth && iconsAdded < maxIcons)
          }

          // The overflow view is visible only while the overflow group is on, and it then hides
          // every other non-overflow child.
          button.visibility =
            if (
              (isPrimaryAction && primaryActionAdded) ||
              (currentOverflowGroup && !isOverflowAction) ||
              (!currentOverflowGroup && isOverflowAction)
            ) {
              View.GONE
            } else {
              View.VISIBLE
            }
          if (!primaryActionAdded && isPrimaryAction) primaryActionAdded = true
          if (button.visibility != View.GONE) {
            // A child already measured to its content keeps that size; other children get
            // childWidth as their layout width before measuring.
            if (!hasBeenMeasured) {
              button.layoutParams.width = childWidth
              measureChild(parentView, button, widthSpec, heightSpec)
            }
            totalWidth += button.measuredWidth
            maxHeight = max(maxHeight, button.measuredHeight)
          }
        }
        index++
      }
      return Size(totalWidth, maxHeight)
    }

    fun populate(
      primaryActionView: List<ViewDefinitionView>,
      iconActionViews: List<ViewDefinitionView>,
    ) {
      // Primaries go first, then icons, then the overflow view, which matches the indices
      // bindActions assigns. Every child starts GONE until measureChildren decides.
      row.removeAllViews()

      // Add all button ActionBar buttons, they will be visible when space is available
      primaryActionView.forEach {
        it.visibility = View.GONE
        it.setTag(ActionIds.position, 1)
        ViewGroup.LayoutParams(smallWidth, ViewGroup.LayoutParams.MATCH_PARENT).apply {
          row.addView(it, this)
        }
      }

      // Add all Icon ActionBar icons, they will be visible when space is available
      iconActionViews.forEach {
        it.visibility = View.GONE
        it.setTag(ActionIds.position, 16)
        ViewGroup.LayoutParams(iconWidth, ViewGroup.LayoutParams.MATCH_PARENT).apply {
          row.addView(it, this)
        }
      }

      row.overflowView.apply {
        visibility = View.GONE
        setTag(ActionIds.position, 256)
        row.addView(this)
      }
    }

    /**
     * Does nothing when the index is out of range or holds a non-ViewDefinitionView. The Large
     * style binds but keeps the existing layout params.
     */
    fun bindChild(recycler: ActionViewFactory, index: Int, style: ActionViewStyle, action: ActionItem) {
      val child = row.getChildAt(index) as? ViewDefinitionView ?: return
      child.visibility = View.VISIBLE
      recycler.bindActionView(style, action, child)
      val width =
        when (style) {
          ActionViewStyle.Icon -> iconWidth
          ActionViewStyle.Small -> smallWidth
          ActionViewStyle.Large -> return
        }
      child.layoutParams = ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT)
    }
  }
}
