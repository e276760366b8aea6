/*
 * A collapsible panel with a tappable header (title, counter and a rotating indicator) above a
 * content frame that holds the views passed to addContent. Tapping the header flips expanded. Its
 * setter calls animateExpansion before it stores the new value. animateExpansion first updates the
 * accessibility texts. It then either animates the indicator's rotation, the content height and
 * the indicator tint together, or, when opening while unattached or unmeasured, jumps straight to
 * the final state. semantics supplies every spoken and counter string, so a null semantics leaves
 * those texts null.
 */
package com.pritelor.library.feature.filters.view.widget

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ArgbEvaluator
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.AccessibilityDelegateCompat
import androidx.core.view.ViewCompat
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat

import app.filter.strings.FilterStrings
import app.schedule.FilterStringKeys
import app.schedule.IdRes
import app.schedule.LayoutRes
import app.schedule.StyleableRes

open class ExpandableView(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0, strings: FilterStrings? = null)
    : ConstraintLayout(context, attrs, defStyle) {

  var semantics: FilterStrings? = strings
  protected val headerPanelAccessibilityDelegate = HeaderPanelDelegate(context.getString(FilterStringKeys.header_description))
  val titleText: TextView
  protected val counterText: TextView
  protected val toggleImage: ImageView
  protected val contentLayout: FrameLayout
  protected val headerPanel: ConstraintLayout
  protected var panelAnimator: Animator? = null
  protected var indicatorAnimator: Animator? = null
  protected var colorAnimator: Animator? = null
  /**
   * Applied only when count is positive, and it is not reset when count drops back to zero.
   */
  var countTextColor: Int? = null
  // Color applied to the expander when the panel is opened
  var expanderOpenColor: Int = 0
  // Color applied to the expander when the panel is closed
  var expanderClosedColor: Int = 0

  /**
   * Assigning the current value does nothing, so neither the animation nor onExpansionListener
   * runs again.
   */
  open var expanded: Boolean = false
    set(value) {
      if (field != value) {
        animateExpansion(value)
        field = value
      }
    }

  /**
   * For example, count 3 shows getItemCountText(3), while 0 or a negative value shows empty text.
   * The content description is set from getResultCountText(value) in both cases.
   */
  open var count: Int = 0
    set(value) {
      if (value > 0) {
        counterText.text = semantics?.getItemCountText(value)
        countTextColor?.let { counterText.setTextColor(it) }
      } else {
        counterText.text = ""
      }
      counterText.contentDescription = semantics?.getResultCountText(value)
      field = value
    }

  var onExpansionListener: ((Boolean) -> Unit)? = null

  init {
    inflate(context, LayoutRes.expandable_view, this)
    titleText = findViewById(IdRes.title_text)
    counterText = findViewById(IdRes.counter_text)
    toggleImage = findViewById(IdRes.toggle_image)
    toggleImage.setColorFilter(expanderClosedColor)
    contentLayout = findViewById(IdRes.content_layout)
    headerPanel = findViewById(IdRes.header_panel)
    headerPanel.setOnClickListener {
      expanded = !expanded
    }
    ViewCompat.setAccessibilityDelegate(headerPanel, headerPanelAccessibilityDelegate)
    // Starts with the collapsed texts, matching expanded's initial false.
    setAccessibilityText(false)


    // Each attribute falls back to the title's current value: its pixel size for titleTextSize and
    // its typeface style for titleTextStyle. recycle runs even if reading fails.
    context.theme.obtainStyledAttributes(attrs, StyleableRes.ExpandableView, 0, 0).apply {
      try {
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimension(StyleableRes.ExpandableView_titleTextSize, titleText.textSize))
        titleText.setTypeface(null, getInt(StyleableRes.ExpandableView_titleTextStyle, titleText.typeface.style))
      } finally {
        recycle()
      }
    }
  }

  /**
   * Two-argument form used when the view is inflated from XML.
   */
  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0, null)

  protected fun setAccessibilityText(isExpanded: Boolean) {
    // The first text states the indicator's current state. The second labels the header's click
    // action with the opposite action, so an expanded panel offers "collapse".
    val (newAccessibilityText: String?, newDelegateText: String?) = if (isExpanded) {
      Pair(semantics?.getExpandedDescription(), semantics?.getCollapseDescription())
    } else {
      Pair(semantics?.getCollapsedDescription(), semantics?.getExpandDescription())
    }
    toggleImage.contentDescription = newAccessibilityText
    headerPanelAccessibilityDelegate.setDescription(newDelegateText)
  }

  open fun addContent(contentView: View) {
    contentLayout.addView(contentView)
  }

  protected open fun animateExpansion(open: Boolean) {
    setAccessibilityText(open)
    // We only want to do the open animation if we can see the view.  If we can't then
    // we just make it visible.
    if ((parent != null && width != 0) || !open) {
      // Cancelling fires the old panel animator's onAnimationEnd, so an interrupted close sets
      // GONE before a new open sets VISIBLE. Without this, two animators would write the same
      // properties.
      indicatorAnimator?.cancel()
      panelAnimator?.cancel()
      colorAnimator?.cancel()

      indicatorAnimator = ObjectAnimator.ofFloat(toggleImage, View.ROTATION, if (open) 180f else 0f).also {
        it.start()
      }

      contentLayout.run {
        // The height spec 0 means UNSPECIFIED, so measuredHeight is the content's full natural
        // height. A 240px content animates from 0 to 240 on open.
        measure(View.MeasureSpec.makeMeasureSpec(this@ExpandableView.width, View.MeasureSpec.EXACTLY), 0)
        val childMeasuredHeight = measuredHeight

        val (fromHeight, toHeight) = if (open) Pair(0, childMeasuredHeight) else Pair(childMeasuredHeight, 0)
        if (open) {
          visibility = View.VISIBLE
        }

        panelAnimator = ValueAnimator.ofInt(fromHeight, toHeight).apply {
          addUpdateListener {
            val animatedValue = it.animatedValue as Int
            var layoutParams = layoutParams
            layoutParams?.height = animatedValue
            this@run.layoutParams = layoutParams
          }

          addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
              if (!open) {
                // GONE removes the collapsed frame from layout, not just its height.
                this@run.visibility = View.GONE
              } else {
                // WRAP_CONTENT is restored after opening, so the content can still resize later
                // instead of staying at the measured pixel height.
                layoutParams?.height = ConstraintLayout.LayoutParams.WRAP_CONTENT
                this@run.layoutParams = layoutParams
              }
            }
          })
          start()
        }
      }

      val (fromColor, toColor) = if (open) Pair(expanderClosedColor, expanderOpenColor) else Pair(expanderOpenColor, expanderClosedColor)
      colorAnimator = ValueAnimator.ofObject(ArgbEvaluator(), fromColor, toColor).apply {
        addUpdateListener {
          val animatedValue = it.animatedValue as Int
          toggleImage.setColorFilter(animatedValue)
        }
        start()
      }
      // Only the animated path notifies the listener; the jump path below does not.
      onExpansionListener?.invoke(open)

    } else {
      // Same end state as the animations, applied at once.
      contentLayout.visibility = if (open) View.VISIBLE else View.GONE
      toggleImage.rotation = if (open) 180f else 0f
      toggleImage.setColorFilter(if (open) expanderOpenColor else expanderClosedColor)
    }
  }

  protected class HeaderPanelDelegate(private var description: String?) : AccessibilityDelegateCompat() {
    override fun onInitializeAccessibilityNodeInfo(view: View?, info: AccessibilityNodeInfoCompat?) {
      super.onInitializeAccessibilityNodeInfo(view, info)
      // Replaces the click action's spoken label; a null description yields an empty label.
      info?.addAction(AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, description ?: ""))
    }

    fun setDescription(description: String?) {
      this.description = description
    }
  }
}
