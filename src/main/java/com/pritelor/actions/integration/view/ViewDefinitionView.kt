/*
 * Builds a tree of Android views from an ActionViewDefinition node model and hosts it as the only
 * child of this FrameLayout. The init block resolves styled attributes, falling back to library
 * dimensions and theme colours, into a Styleable that later builders read for text, image,
 * progress and placeholder styling. setViewDefinition clears the old content and calls createView,
 * which dispatches on node type and recurses through containers and linear layouts. Each builder
 * turns node sizes, gravity, margins and paddings into view params using density-scaled pixels.
 * Button and container clicks pass their ActionItem to actionOnClickListener.
 */
package com.pritelor.actions.integration.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Typeface
import android.graphics.drawable.Icon
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.util.AttributeSet
import android.util.SizeF
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import com.google.android.material.button.MaterialButton
import com.selbero.azimov.agenda.CustomFontManager
import com.selbero.azimov.view.AzimovTextView
import actions.core.ActionItem
import shared.actions.core.model.view.ActionViewDefinition
import shared.actions.core.model.view.node.ButtonNode
import shared.actions.core.model.view.node.ContainerNode
import shared.actions.core.model.view.node.ContentNode
import shared.actions.core.model.view.node.IconNode
import shared.actions.core.model.view.node.LinearLayoutNode
import shared.actions.core.model.view.node.SpinnerNode
import shared.actions.core.model.view.node.TextNode
import shared.actions.core.model.view.node.ViewNode
import shared.actions.core.ui.R
import java.lang.ref.WeakReference

/**
 * Shows nothing until setViewDefinition is called; until then isEmpty returns true.
 */
class ViewDefinitionView(
  context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

  /**
   * size is in pixels, because getDimension returns pixels and the builders apply it with
   * COMPLEX_UNIT_PX; typeface is a Typeface style constant passed to setTypeface(null, style).
   */
  data class TextStyle(
    val size: Float, val color: Int, val typeface: Int, val uppercase: Boolean,
  )

  data class PlaceholderStyle(
    val color: Int,
  )

  /**
   * Sizes are in pixels; icon can have different width and height, while small and large are
   * always square.
   */
  data class ImageStyle(
    val icon: SizeF, val small: SizeF, val large: SizeF,
  )

  /**
   * All three sizes are square pixels; spinner Small, Medium and Large map to icon, small and
   * large in that order.
   */
  data class ProgressStyle(
    val icon: SizeF, val small: SizeF, val large: SizeF,
  )

  data class Styleable(
    val imageStyle: ImageStyle,
    val progressStyle: ProgressStyle,
    val titleTextStyle: TextStyle,
    val subtitleTextStyle: TextStyle,
    val textTextStyle: TextStyle,
    val placeholderStyle: PlaceholderStyle,
  )

  /**
   * Assigned in the init block below, which runs before any builder can read it.
   */
  lateinit var styleable: Styleable

  /**
   * Click lambdas read this property when the click happens, so replacing it also affects views
   * that were already built; the default ignores clicks.
   */
  var actionOnClickListener: (ActionItem) -> Unit = {}

  /**
   * Stays true until setViewDefinition produces a root view.
   */
  private var empty = true

  init {
    val theme = context.theme
    val typedArray =
      theme.obtainStyledAttributes(attrs, R.styleable.ViewDefinitionView, 0, 0)
    // The finally block recycles the TypedArray even if a colour or dimension lookup throws.
    try {
      // Each dimension falls back to a library dimen resource when the attribute is absent; all
      // values are in pixels.
      val imageIconWidth =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_imageIconWidth,
          typedArray.resources.getDimension(R.dimen.action_image_icon_width)
        )
      val imageIconHeight =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_imageIconHeight,
          typedArray.resources.getDimension(R.dimen.action_image_icon_height)
        )
      val imageSmallSize =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_imageSmallSize,
          typedArray.resources.getDimension(R.dimen.action_image_small_size)
        )
      val imageLargeSize =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_imageLargeSize,
          typedArray.resources.getDimension(R.dimen.action_image_large_size)
        )
      val progressIconSize =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_progressIconSize,
          typedArray.resources.getDimension(R.dimen.action_progress_icon_size)
        )
      val progressSmallSize =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_progressSmallSize,
          typedArray.resources.getDimension(R.dimen.action_progress_small_size)
        )
      val progressLargeSize =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_progressLargeSize,
          typedArray.resources.getDimension(R.dimen.action_progress_large_size)
        )
      val titleTextSize =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_titleTextSize,
          typedArray.resources.getDimension(R.dimen.action_title_text_size)
        )
      val subtitleTextSize =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_subtitleTextSize,
          typedArray.resources.getDimension(R.dimen.action_subtitle_text_size)
        )
      val normalTextSize =
        typedArray.getDimension(
          R.styleable.ViewDefinitionView_normalTextSize,
          typedArray.resources.getDimension(R.dimen.action_normal_text_size)
        )
      // The all-caps flags default to false for every text style.
      val titleTextUppercase = typedArray.getBoolean(
        R.styleable.ViewDefinitionView_titleTextAllCaps, false
      )
      val subtitleTextUppercase =
        typedArray.getBoolean(R.styleable.ViewDefinitionView_subtitleTextAllCaps, false)
      val normalTextUppercase = typedArray.getBoolean(
        R.styleable.ViewDefinitionView_normalTextAllCaps, false
      )
      // This TypedValue is reused: each resourceId must be read before the next resolveAttribute
      // call overwrites it.
      val typedValue = TypedValue()
      theme.resolveAttribute(android.R.attr.textColorPrimary, typedValue, true)
      val fallbackTitleTextColor = context.getColor(typedValue.resourceId)
      theme.resolveAttribute(android.R.attr.textColor, typedValue, true)
      val fallbackTextColor = context.getColor(typedValue.resourceId)
      // The subtitle fallback resolves into its own TypedValue.
      val secondaryTypedValue = TypedValue()
      theme.resolveAttribute(android.R.attr.textColorSecondary, secondaryTypedValue, true)
      val fallbackSubtitleTextColor = context.getColor(secondaryTypedValue.resourceId)
      val titleTextColor = typedArray.getColor(
        R.styleable.ViewDefinitionView_titleTextColor, fallbackTitleTextColor
      )
      val subtitleTextColor = typedArray.getColor(
        R.styleable.ViewDefinitionView_subtitleTextColor, fallbackSubtitleTextColor
      )
      // The normal text colour reads its own attribute and falls back to the theme text colour
      val normalTextColor = typedArray.getColor(
        R.styleable.ViewDefinitionView_normalTextColor, fallbackTextColor
      )
      // Defaults: the title is bold, while subtitle and normal text use the normal style.
      val titleTextTypeface =
        typedArray.getInteger(R.styleable.ViewDefinitionView_titleTextTypeface, Typeface.BOLD)
      val subtitleTextTypeface =
        typedArray.getInteger(R.styleable.ViewDefinitionView_subtitleTextTypeface, Typeface.NORMAL)
      val normalTextTypeface =
        typedArray.getInteger(R.styleable.ViewDefinitionView_normalTextTypeface, Typeface.NORMAL)
      val placeholderColor = typedArray.getColor(
        R.styleable.ViewDefinitionView_placeholderColor,
        context.getColor(R.color.actionPlaceholderBackground)
      )
      // Only the image icon keeps separate width and height; every other size is built as a square
      // from one dimension.
      styleable = Styleable(
        imageStyle = ImageStyle(
          icon = SizeF(imageIconWidth, imageIconHeight),
          small = SizeF(imageSmallSize, imageSmallSize),
          large = SizeF(imageLargeSize, imageLargeSize),
        ),
        progressStyle = ProgressStyle(
          icon = SizeF(progressIconSize, progressIconSize),
          small = SizeF(progressSmallSize, progressSmallSize),
          large = SizeF(progressLargeSize, progressLargeSize),
        ),
        titleTextStyle = TextStyle(
          size = titleTextSize,
          color = titleTextColor,
          typeface = titleTextTypeface,
          uppercase = titleTextUppercase,
        ),
        subtitleTextStyle = TextStyle(
          size = subtitleTextSize,
          color = subtitleTextColor,
          typeface = subtitleTextTypeface,
          uppercase = subtitleTextUppercase,
        ),
        textTextStyle = TextStyle(
          size = normalTextSize,
          color = normalTextColor,
          typeface = normalTextTypeface,
          uppercase = normalTextUppercase,
        ),
        placeholderStyle = PlaceholderStyle(
          color = placeholderColor,
        ),
      )
    } finally {
      typedArray.recycle()
    }
  }

  /**
   * Converts node dp values to pixels in applyMargins and applyPadding; for example, 8 at density
   * 2.75 gives 22.0, which truncates to 22.
   */
  private val density = resources.displayMetrics.density
  /**
   * Buttons are created with this context, so MaterialButton resolves its styling against
   * ActionsTheme instead of the host theme.
   */
  private val themedContext = ContextThemeWrapper(context, R.style.ActionsTheme)
  /**
   * Each button layout is parsed once per host view; the set holds the root element's attributes
   * and is reused for every button of that type.
   */
  private val primaryAttributes = LayoutAttributeParser.inflateAttributeSet(
    resources = themedContext.resources, id = R.layout.action_primary_button
  )
  private val secondaryAttributes = LayoutAttributeParser.inflateAttributeSet(
    resources = themedContext.resources, id = R.layout.action_secondary_button
  )
  private val tertiaryAttributes = LayoutAttributeParser.inflateAttributeSet(
    resources = themedContext.resources, id = R.layout.action_tertiary_button
  )

  /**
   * Only the two size modes exist, so no other case is needed.
   */
  private fun ViewNode.SizeMode.toLayoutSize(): Int = when (this) {
    ViewNode.SizeMode.MATCH_PARENT -> LayoutParams.MATCH_PARENT
    ViewNode.SizeMode.WRAP_CONTENT -> LayoutParams.WRAP_CONTENT
  }

  private fun ViewNode.Gravity.toGravity(): Int = when (this) {
    ViewNode.Gravity.START -> android.view.Gravity.START
    ViewNode.Gravity.END -> android.view.Gravity.END
    ViewNode.Gravity.TOP -> android.view.Gravity.TOP
    ViewNode.Gravity.BOTTOM -> android.view.Gravity.BOTTOM
    ViewNode.Gravity.CENTER -> android.view.Gravity.CENTER
    ViewNode.Gravity.CENTER_VERTICAL -> android.view.Gravity.CENTER_VERTICAL
    ViewNode.Gravity.CENTER_HORIZONTAL -> android.view.Gravity.CENTER_HORIZONTAL
    ViewNode.Gravity.NONE -> android.view.Gravity.NO_GRAVITY
  }

  /**
   * Setup shared by action buttons and button placeholders: one line, ellipsized at the end, with
   * size, typeface and caps taken from the normal text style whatever the button type.
   */
  private fun createButton(attrs: AttributeSet?): MaterialButton {
    val button = MaterialButton(themedContext, attrs)
    button.ellipsize = TextUtils.TruncateAt.END
    button.maxLines = 1
    button.setTextSize(TypedValue.COMPLEX_UNIT_PX, styleable.textTextStyle.size)
    button.setTypeface(null, styleable.textTextStyle.typeface)
    val fontManager = CustomFontManager.getInstance(context)
    fontManager.applyDefaultFont(button)
    button.isAllCaps = styleable.textTextStyle.uppercase
    button.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
    return button
  }

  /**
   * Recursive dispatch. ActionViewDefinition is checked first. Nodes of any other type give null,
   * which linear layouts drop and which positioned and container nodes pass up to their caller.
   */
  private fun ViewNode.createView(): View? = when (this) {
    is ActionViewDefinition -> createPositionedView()
    is ContainerNode -> createClickableView()
    is LinearLayoutNode -> createLinearLayout()
    is TextNode -> createTextView()
    is IconNode -> createImageView()
    is SpinnerNode -> createProgressBar()
    is ContentNode -> createPlaceholderView()
    is ButtonNode -> createActionButton()
    else -> null
  }

  /**
   * Only the three text types produce a view; any other type yields null.
   */
  private fun ContentNode.createPlaceholderText(type: ContentNode.Type) = when (type) {
    ContentNode.Type.Title -> createStyledTextView(styleable.titleTextStyle)
    ContentNode.Type.Subtitle -> createStyledTextView(styleable.subtitleTextStyle)
    ContentNode.Type.Text -> createStyledTextView(styleable.textTextStyle)
    else -> null
  }

  /**
   * TEXT_ALIGNMENT_GRAVITY lets the gravity set later by the caller control alignment; colour is
   * left to the caller.
   */
  private fun createStyledTextView(style: TextStyle): TextView {
    return AzimovTextView(context).apply {
      isAllCaps = style.uppercase
      setTextSize(TypedValue.COMPLEX_UNIT_PX, style.size)
      setTypeface(null, style.typeface)
      textAlignment = TEXT_ALIGNMENT_GRAVITY
      textDirection = TEXT_DIRECTION_LOCALE
    }
  }

  /**
   * Places the root view in this FrameLayout. Node margin becomes view padding and node padding
   * becomes layout margins, the same convention used by every builder here.
   */
  private fun ActionViewDefinition.createPositionedView(): View? {
    return node.createView()?.also {
      applyPadding(it, node.margin)
      // Keeps the width and height set by the child builder, or uses wrap_content in both
      // directions when the builder set no params.
      val params = it.layoutParams ?: LayoutParams(
        LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
      )
      val p = FrameLayout.LayoutParams(params)
      applyMargins(p, node.padding)
      p.gravity = node.layout.gravity.toGravity()
      it.layoutParams = p
    }
  }

  private fun LinearLayoutNode.createLinearLayout(): View {
    // Children whose builder returns null are skipped, so the layout can end up with fewer views
    // than nodes.
    val childViews = children.mapNotNull { child ->
      child.createView()?.also {
        val params = it.layoutParams ?: LayoutParams(
          LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT
        )
        val p = LinearLayout.LayoutParams(params)
        p.gravity = child.layout.gravity.toGravity()
        // Extra space is shared in proportion to weight; for example, a NORMAL and a HEAVY sibling
        // split the leftover space 1:2, and NONE takes none.
        p.weight = when (child.layout.weight) {
          ViewNode.Weight.NONE -> 0f
          ViewNode.Weight.NORMAL -> 1f
          ViewNode.Weight.HEAVY -> 2f
        }
        applyMargins(p, child.padding)
        it.layoutParams = p
        // Children copy the host's direction, so start and end paddings follow the host's
        // left-to-right or right-to-left layout.
        it.layoutDirection = this@ViewDefinitionView.layoutDirection
      }
    }
    val layout = LinearLayout(context)
    layout.layoutDirection = this@ViewDefinitionView.layoutDirection
    // Plain ViewGroup params; the parent builder wraps them into its own params type.
    layout.layoutParams = ViewGroup.LayoutParams(
      this.layout.width.toLayoutSize(), this.layout.height.toLayoutSize()
    )
    layout.orientation = when (orientation) {
      LinearLayoutNode.Orientation.HORIZONTAL -> LinearLayout.HORIZONTAL
      LinearLayoutNode.Orientation.VERTICAL -> LinearLayout.VERTICAL
    }
    childViews.forEach { layout.addView(it) }
    return layout
  }

  /**
   * Starts from the parsed button layout attributes for the type, then applies node colours,
   * action, size and padding.
   */
  private fun ButtonNode.createActionButton(): View {
    val attributes = when (type) {
      ButtonNode.Type.PRIMARY -> primaryAttributes
      ButtonNode.Type.SECONDARY -> secondaryAttributes
      ButtonNode.Type.TERTIARY -> tertiaryAttributes
    }
    val button = createButton(attributes)
    button.text = text
    button.icon = icon?.loadDrawable(context)
    when (type) {
      ButtonNode.Type.PRIMARY -> {
        val backgroundColor = backgroundColor
        val textColor = textColor
        // Custom colours apply only when both are present; otherwise the parsed layout styling
        // stays as it is.
        if (backgroundColor != null && textColor != null) {
          button.setBackgroundColor(backgroundColor)
          button.setTextColor(textColor)
          button.iconTint = ColorStateList.valueOf(textColor)
          button.strokeColor = ColorStateList.valueOf(textColor)
          button.rippleColor = ColorStateList.valueOf(textColor)
        }
      }

      // For these types, backgroundColor colours the text, stroke, ripple and icon; the button
      // background itself is not changed.
      ButtonNode.Type.SECONDARY, ButtonNode.Type.TERTIARY -> {
        backgroundColor?.let { color ->
          button.rippleColor = ColorStateList.valueOf(color)
          button.strokeColor = ColorStateList.valueOf(color)
          button.iconTint = ColorStateList.valueOf(color)
          button.setTextColor(color)
        }
      }
    }
    val action = action
    // A button without an action is shown disabled instead of clickable.
    if (action != null) button.setOnClickListener { actionOnClickListener(action) }
    else button.isEnabled = false
    button.gravity = layout.gravity.toGravity()
    button.iconGravity = MaterialButton.ICON_GRAVITY_TEXT_START
    button.layoutParams = ViewGroup.LayoutParams(
      layout.width.toLayoutSize(), layout.height.toLayoutSize()
    )
    button.minimumHeight = resources.getDimension(R.dimen.action_button_minimum_height).toInt()
    applyPadding(button, margin)
    return button
  }

  /**
   * Adds no view of its own. The click listener and background go onto the child view, replacing
   * any listener or background the child already had. Without ripple the resource id is 0, which
   * clears the background.
   */
  private fun ContainerNode.createClickableView(): View? {
    return child.createView()?.also {
      val outValue = TypedValue()
      val drawableId = if (ripple) {
        context.theme.resolveAttribute(
          android.R.attr.selectableItemBackground, outValue, true
        )
        outValue.resourceId
      } else 0
      it.setOnClickListener { actionOnClickListener(action) }
      it.setBackgroundResource(drawableId)
    }
  }

  private fun IconNode.createImageView(): View {
    val sizeF = when (size) {
      IconNode.Size.Icon -> styleable.imageStyle.icon
      IconNode.Size.Small -> styleable.imageStyle.small
      IconNode.Size.Large -> styleable.imageStyle.large
    }.let {
      // MATCH_PARENT is kept; any other mode uses the style size truncated to an int, for example
      // a 40.7f small size gives 40 px.
      val width =
        if (layout.width == ViewNode.SizeMode.MATCH_PARENT) LayoutParams.MATCH_PARENT else it.width.toInt()
      val height =
        if (layout.height == ViewNode.SizeMode.MATCH_PARENT) LayoutParams.MATCH_PARENT else it.height.toInt()
      SizeF(width.toFloat(), height.toFloat())
    }
    return ImageView(context).apply {
      contentDescription = description
      applyPadding(this, margin)
      layoutParams = ViewGroup.LayoutParams(sizeF.width.toInt(), sizeF.height.toInt())
      // Sizes above Icon load their drawable asynchronously
      if (size > IconNode.Size.Icon) {
        // The drawable arrives later on the main thread, so the view is empty until then.
        loadIconAsync(this, icon)
      } else {
        // Icon-sized images load synchronously, get a minimum size, are centred without scaling
        // and take the optional tint.
        minimumWidth = resources.getDimension(R.dimen.min_width).toInt()
        minimumHeight = resources.getDimension(R.dimen.min_height).toInt()
        scaleType = ImageView.ScaleType.CENTER
        val drawable = icon.loadDrawable(context)
        tint?.let {
          drawable.setTint(it.toInt())
        }
        setImageDrawable(drawable)
      }
    }
  }

  /**
   * Builds a pulsing placeholder with the placeholder colour, described by the placeholder string.
   */
  private fun ContentNode.createPlaceholderView(): View? {
    val description = context.getString(R.string.action_placeholder_text)
    // Non-image types start from WRAP_CONTENT (-2) in both directions, which survives the float
    // round trip: -2f becomes -2 again, which is WRAP_CONTENT.
    val sizeF = when (type) {
      ContentNode.Type.Icon -> styleable.imageStyle.icon
      ContentNode.Type.Small -> styleable.imageStyle.small
      ContentNode.Type.Large -> styleable.imageStyle.large
      else -> SizeF(LayoutParams.WRAP_CONTENT.toFloat(), LayoutParams.WRAP_CONTENT.toFloat())
    }.let {
      // The Icon type takes icon_width and icon_height from resources instead of the styleable
      // icon size and ignores the layout mode.
      val width =
        if (type == ContentNode.Type.Icon) resources.getDimension(R.dimen.icon_width).toInt()
        else if (layout.width == ViewNode.SizeMode.MATCH_PARENT) LayoutParams.MATCH_PARENT else it.width.toInt()
      val height =
        if (type == ContentNode.Type.Icon) resources.getDimension(R.dimen.icon_height).toInt()
        else if (layout.height == ViewNode.SizeMode.MATCH_PARENT) LayoutParams.MATCH_PARENT else it.height.toInt()
      SizeF(width.toFloat(), height.toFloat())
    }
    // Text types become styled TextViews, Button becomes a primary-styled button, and every other
    // type becomes a plain View.
    val view: View? = when (type) {
      ContentNode.Type.Title, ContentNode.Type.Subtitle, ContentNode.Type.Text -> {
        createPlaceholderText(type)
      }

      ContentNode.Type.Button -> {
        createButton(primaryAttributes)
      }

      else -> View(context)
    }
    // MaterialButton is a TextView, so button placeholders also get the placeholder text and
    // colour.
    if (view is TextView) {
      view.text = description
      view.setTextColor(context.getColor(R.color.placeholder))
    }
    if (view != null) {
      view.contentDescription = description
      applyPadding(view, margin)
      // This colour replaces any background from the button styling.
      view.setBackgroundColor(styleable.placeholderStyle.color)
      view.layoutParams = ViewGroup.LayoutParams(sizeF.width.toInt(), sizeF.height.toInt())
      view.startAnimation(
        AnimationUtils.loadAnimation(view.context, R.anim.action_placeholder_pulse)
      )
    }
    return view
  }

  private fun SpinnerNode.createProgressBar(): View {
    // Tiny and Determinate use the tiny layout, and the three named sizes use the regular one.
    val layoutId = when (type) {
      SpinnerNode.Type.Small, SpinnerNode.Type.Medium, SpinnerNode.Type.Large -> R.layout.action_progress_bar
      SpinnerNode.Type.Tiny, SpinnerNode.Type.Determinate -> R.layout.action_tiny_progress_bar
    }
    return LayoutInflater.from(context).inflate(layoutId, this@ViewDefinitionView, false).let {
      (it as ProgressBar).also { progressBar ->
        val sizeF = when (type) {
          SpinnerNode.Type.Small -> styleable.progressStyle.icon
          SpinnerNode.Type.Medium -> styleable.progressStyle.small
          SpinnerNode.Type.Large -> styleable.progressStyle.large
          else -> null
        }?.let {
          val width =
            if (layout.width == ViewNode.SizeMode.MATCH_PARENT) LayoutParams.MATCH_PARENT else it.width.toInt()
          val height =
            if (layout.height == ViewNode.SizeMode.MATCH_PARENT) LayoutParams.MATCH_PARENT else it.height.toInt()
          SizeF(width.toFloat(), height.toFloat())
        } ?: SizeF(
          layout.width.toLayoutSize().toFloat(), layout.height.toLayoutSize().toFloat()
        )
        // Progress is applied only when the node provides it.
        progress?.let { progressValue -> progressBar.progress = progressValue.toInt() }
        // Only Determinate shows progress; every other type spins indefinitely.
        progressBar.isIndeterminate = type != SpinnerNode.Type.Determinate
        // The tint target depends on the mode, so this must run after isIndeterminate is set.
        tint?.let { color ->
          val colorValue = color.toInt()
          if (progressBar.isIndeterminate) {
            progressBar.indeterminateTintList = ColorStateList.valueOf(colorValue)
          } else {
            progressBar.progressTintList = ColorStateList.valueOf(colorValue)
          }
        }
        progressBar.contentDescription = description
        applyPadding(progressBar, margin)
        progressBar.layoutParams =
          ViewGroup.LayoutParams(sizeF.width.toInt(), sizeF.height.toInt())
      }
    }
  }

  /**
   * The style picks size, typeface, caps and default colour; the node supplies text, gravity, size
   * mode and margin.
   */
  private fun TextNode.createTextView(): View {
    val textStyle = when (style) {
      TextNode.Style.Title -> styleable.titleTextStyle
      TextNode.Style.Subtitle -> styleable.subtitleTextStyle
      TextNode.Style.Text -> styleable.textTextStyle
    }
    return createStyledTextView(textStyle).also {
      it.text = text
      // A node colour overrides the style colour.
      it.setTextColor(color ?: textStyle.color)
      // Setting a listener makes the view clickable, so it handles taps itself instead of passing
      // them to an enclosing clickable layout; a ContainerNode directly around this text replaces
      // the listener.
      it.setOnClickListener {}
      it.gravity = gravity.toGravity()
      it.layoutParams = ViewGroup.LayoutParams(
        layout.width.toLayoutSize(), layout.height.toLayoutSize()
      )
      applyPadding(it, margin)
    }
  }

  /**
   * Converts node padding from dp to pixels, truncating each side, and stores it as absolute left,
   * top, right and bottom margins.
   */
  private fun applyMargins(params: ViewGroup.MarginLayoutParams, padding: ViewNode.Padding) {
    params.setMargins(
      (padding.left * density).toInt(),
      (padding.top * density).toInt(),
      (padding.right * density).toInt(),
      (padding.bottom * density).toInt()
    )
  }

  /**
   * Sets relative padding, so start and end swap sides in right-to-left layouts.
   */
  private fun applyPadding(view: View, margin: ViewNode.Margin) {
    view.setPaddingRelative(
      (margin.start * density).toInt(), (margin.top * density).toInt(),
      (margin.end * density).toInt(), (margin.bottom * density).toInt()
    )
  }

  /**
   * The WeakReference stops a pending load from keeping the view alive. The Handler delivers the
   * result on the main thread, and the load uses the application context.
   */
  private fun loadIconAsync(view: ImageView, icon: Icon) {
    val viewReference = WeakReference(view)
    icon.loadDrawableAsync(
      view.context.applicationContext,
      Icon.OnDrawableLoadedListener { drawable -> viewReference.get()?.setImageDrawable(drawable) },
      Handler(Looper.getMainLooper())
    )
  }

  /**
   * Reflects the most recent setViewDefinition call.
   */
  fun isEmpty() = empty

  fun setViewDefinition(viewDefinition: ActionViewDefinition) {
    // Gives the view a concrete direction from the configuration before the builders copy
    // layoutDirection to children.
    if (!isLayoutDirectionResolved) {
      layoutDirection = resources.configuration.layoutDirection
    }
    // Old content is always removed first, so a definition that builds nothing leaves the host
    // empty.
    removeAllViews()
    // The definition's margin pads this host, while createPositionedView also pads the root view
    // with the node's margin.
    applyPadding(this@ViewDefinitionView, viewDefinition.margin)
    val newView = viewDefinition.createView()
    empty = newView == null
    if (newView != null) {
      this@ViewDefinitionView.addView(newView)
    }
  }
}
