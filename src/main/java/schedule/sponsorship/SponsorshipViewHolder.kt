/*
 * Binds a sponsorship view model to a reusable schedule row. The row gets an optional
 * click-through that opens the link and records an analytics event, and the first image is loaded
 * with Glide into a resizable image view. If the load fails, alternative text is shown instead,
 * and a row with no image hides itself. Because holders are recycled, bind first resets the click
 * listener, text visibility and layout listener. The inner SponsorshipImageListener shares the
 * altTextLayoutListener field and the views with the holder.
 */
package schedule.sponsorship

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewTreeObserver
import android.widget.TextView
import app.analytics.AnalyticsComponent
import app.analytics.AnalyticsTrackUseCase
import app.core.feature.sponsorship.R
import app.core.feature.sponsorship.integration.analytics.AnalyticsEvent
import sponsorship.model.SponsorshipViewModel
import app.extensions.getAppComponent
import app.component.shortcut.Product
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolder
import com.pritelor.ui.GlideApp
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.view.ResizableImageView
import kotlinx.coroutines.CoroutineScope

open class SponsorshipViewHolder(
    itemView: View,
    private val backgroundScope: CoroutineScope,
    protected open val analyticsUseCase: AnalyticsTrackUseCase = Product.getInstance().getAppComponent(
        AnalyticsComponent::class
    ).analyticsTrackUseCase
) : ScheduleViewHolder<SponsorshipViewModel>(itemView) {

    protected open val adImage: ResizableImageView =
        itemView.findViewById<ResizableImageView>(R.id.iv_ad_image)
    protected open val altText: TextView = itemView.findViewById<TextView>(R.id.tv_alt_text)
    protected open val placeholder = ColorDrawable()
    /**
     * Holds the layout listener added on a failed load, so a rebind or a later failure can
     * unregister it before another is added.
     */
    private var altTextLayoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null

    override fun bind(item: SponsorshipViewModel) {
        // set the click-through link if it is exist
        if (item.link.isNullOrBlank()) {
            // Clearing both matters because a recycled holder may still carry the previous item's
            // click handler.
            itemView.setOnClickListener(null)
            itemView.isClickable = false
        } else {
            itemView.isClickable = true
            itemView.setOnClickListener {
                // The row's context must be an Activity, or this cast throws ClassCastException.
                SponsorshipLinkOpener.openLink(item.link, itemView.context as Activity)
                analyticsUseCase.track(
                    AnalyticsEvent(
                        eventLabel = "schedule",
                        eventAction = item.link,
                        eventValue = item.altText
                    )
                ) { it }
            }
        }

        // The text starts hidden and any old layout listener is dropped, so only a failed load for
        // this item can show the text.
        altText.visibility = View.GONE
        altTextLayoutListener?.let { altText.viewTreeObserver.removeOnGlobalLayoutListener(it) }
        altTextLayoutListener = null
        // set the alternative text, shown only if the image fails to load
        altText.text = item.altText
        altText.setTextColor(parseColor(item.altTextColor, Color.BLACK))
        adImage.setContentDescription(item.altText)

        // Reset because an earlier item without images may have left the row GONE.
        itemView.visibility = View.VISIBLE

        // if we have an image to display, bind the image to the view using the Glide library
        val image = item.images.firstOrNull()

        if (image != null) {
            // While loading, the placeholder shows the item's color, or is transparent if that
            // color does not parse.
            placeholder.color = parseColor(item.color, Color.TRANSPARENT)

            // if the height is available and is greater than zero, use that to calculate the ratio. otherwise default to 1
            val aspectRatio =
                image.height.takeIf { it > 0 }?.let { (image.width.toFloat() / it) } ?: 1f
            // For a 600 by 200 image the ratio is 600/200 = 3.0. A height of zero or less falls
            // back to 1.
            adImage.setFixedRatio(aspectRatio)

            // Glide is given the whole view model as its load model, not an image url.
            GlideApp.with(itemView).load(
                item
            ).placeholder(placeholder).listener(
                SponsorshipImageListener(item)
            ).into(adImage)
        } else {
            // otherwise, hide the item
            itemView.visibility = View.GONE
        }
    }

    /**
     * Color.parseColor throws IllegalArgumentException for text it cannot parse. That case is
     * logged and defaultColor is returned.
     */
    protected open fun parseColor(colorText: String, defaultColor: Int): Int {
        return try {
            Color.parseColor(colorText)
        } catch (e: IllegalArgumentException) {
            LogUtil.logVerbose("SponsorshipViewHolder", "Unknown color for sponsorship item: $colorText")
            defaultColor
        }
    }

    /**
     * Declared inner so it can reach adImage, altText and altTextLayoutListener of the holder that
     * started the load.
     */
    inner class SponsorshipImageListener(private val item: SponsorshipViewModel) :
        RequestListener<Drawable> {

        override fun onResourceReady(
            resource: Drawable?,
            model: Any?,
            target: Target<Drawable>?,
            dataSource: DataSource?,
            isFirstResource: Boolean
        ): Boolean {
            // On success the fixed ratio is cleared to 0 and the text is hidden. Returning false
            // lets Glide put the drawable into the target.
            adImage.setFixedRatio(0f)
            altText.visibility = View.GONE
            return false
        }

        override fun onLoadFailed(
            e: GlideException?,
            model: Any?,
            target: Target<Drawable>?,
            isFirstResource: Boolean
        ): Boolean {
            // once laid out, limit the alternative text to the number of lines that fit in the view
            altTextLayoutListener?.let { altText.viewTreeObserver.removeOnGlobalLayoutListener(it) }
            // The view's height is only known after layout, so the line limit is worked out in a
            // global layout listener. It stays registered until the next bind or failure removes
            // it.
            altTextLayoutListener =
                object : ViewTreeObserver.OnGlobalLayoutListener {
                    override fun onGlobalLayout() {
                        // With height 100, padding 10 top and bottom and lineHeight 20, this gives
                        // (100 - 20) / 20 = 4 lines. A view shorter than its padding gets 0.
                        val newMaxLines =
                            maxOf(
                                (altText.height - altText.paddingTop - altText.paddingBottom) / altText.lineHeight,
                                0
                            )

                        // The limit is changed only when it differs, so layout passes that keep
                        // the same height don't set the text again.
                        if (altText.maxLines != newMaxLines) {
                            altText.maxLines = newMaxLines
                            altText.text = item.altText
                        }
                    }
                }.also { altText.viewTreeObserver.addOnGlobalLayoutListener(it) }
            altText.visibility = View.VISIBLE
            // Returning true tells Glide the failure is handled, so the target's own failure
            // handling does not run.
            return true
        }
    }
}
