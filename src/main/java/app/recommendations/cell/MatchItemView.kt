/*
 * Shows one recommendation match as a cell of image, time, title, subtitle, venue, phrase, rating
 * and favorite views. initLayout inflates the layout and fills the lateinit view fields. bindItem
 * then reads the match's data object and runs one open update step per child. Each step sets the
 * child's visibility from a config flag, from the subtype, or from whether the match supplies
 * text, so subclasses can override any single step. Unless a config is passed in, it comes from
 * the recommendation feature provider's settings, and the subtype lists are read from it at
 * construction.
 */
package app.recommendations.cell

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.component.shortcut.ProductManager
import com.app.library.feature.recommendations.CellViewIds
import com.app.library.feature.recommendations.R
import app.matches.feature.MatchesCellConfig
import app.matches.feature.RecommendationFeatureApi
import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.Controller
import com.selbero.azimov.agenda.ImageUtil
import com.selbero.azimov.agenda.ViewUtil
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue
import com.selbero.azimov.view.FavoriteView

/**
 * A generic view for representing the cell.
 */
open class MatchItemView @JvmOverloads constructor(
    context: Context,
    protected val subtype: String? = null,
    protected val config: MatchesCellConfig =
        ProductManager
            .getInstance()
            .getProvider(RecommendationFeatureApi::class.java)
            .settings,
) : MatchItemBase(context) {
    /**
     * A null subtype never matches this list, because its elements are non-null; so with no
     * subtype, an EventType hides its image.
     */
    protected val entityThumbnailSubtypes: List<String> = config.thumbnailSubtypes
    /**
     * The rating icon is shown only when the subtype is in this list, so a null subtype always
     * hides it.
     */
    protected val ratingSubtypes: List<String> = config.ratingSubtypes

    protected lateinit var ivImage: ImageView
    protected lateinit var tvTitle: TextView
    protected lateinit var tvSubtitle: TextView
    protected lateinit var tvPhrase: TextView
    protected lateinit var ivRating: ImageView
    protected lateinit var favoriteView: FavoriteView
    protected lateinit var tvTime: TextView
    protected lateinit var tvVenue: TextView

    override fun initLayout() {
        // Attaching to this view lets the findViewById calls below resolve the children. These
        // lateinit fields must be set before bindItem runs.
        LayoutInflater.from(context).inflate(R.layout.cell_recommendation_item, this, true)

        favoriteView = findViewById(CellViewIds.favorite)
        ivImage = findViewById(CellViewIds.image)
        tvTime = findViewById(CellViewIds.time)
        tvTitle = findViewById(CellViewIds.tvTitle)
        tvSubtitle = findViewById(CellViewIds.subtitle)
        tvVenue = findViewById(CellViewIds.venue)
        tvPhrase = findViewById(CellViewIds.phrase)
        ivRating = findViewById(CellViewIds.rating)
    }

    /**
     * The data object is read once and passed to every step that branches on its type; title,
     * phrase and rating read only the match.
     */
    override fun bindItem(activity: Activity) {
        val dataObject = match.dataObject

        updateFavorite(activity, dataObject)
        updateImage(activity, dataObject)
        updateTime(activity, dataObject)
        updateTitle(activity)
        updateSubtitle(activity, dataObject)
        updateVenue(activity, dataObject)
        updatePhrase(activity)
        updateRating(activity)
    }

    protected open fun updateFavorite(
        activity: Activity,
        dataObject: DataObject,
    ) {
        // When the flag is off, the favorite view is neither bound nor hidden, so it keeps
        // whatever the layout gives it.
        if (config.isShowFavoriteEnabled) {
            // The activity must be a FragmentActivity here, or the cast throws.
            favoriteView.bind(dataObject, "", activity as FragmentActivity, false)
        }
    }

    protected open fun updateImage(
        activity: Activity,
        dataObject: DataObject,
    ) {
        // An Event always hides the image, and an EventType shows it only for a listed subtype.
        // Every other data object shows it; for example, a Venue with a null subtype still loads
        // its image.
        if (dataObject is Event || (dataObject is EventType && !entityThumbnailSubtypes.contains(subtype))) {
            ivImage.visibility = View.GONE
        } else {
            ivImage.visibility = View.VISIBLE

            val context = Controller.getAppContext()
            val dataObject = match.dataObject
            // The placeholder is chosen by the object's display kind and is shown until the image
            // at match.imageUrl loads.
            val placeHolder = ViewUtil.getPlaceholderDrawable(context, dataObject.getDisplayKind())

            val request = ImageUtil.ImageLoader.createFromString(ivImage, match.imageUrl)
            request.setPlaceholder(placeHolder)
            request.load()
        }
    }

    protected open fun updatePhrase(activity: Activity) {
        if (config.isShowPhraseEnabled) {
            tvPhrase.text = match.phrase
            tvPhrase.visibility = View.VISIBLE
        } else {
            tvPhrase.visibility = View.GONE
        }
    }

    protected open fun updateRating(activity: Activity) {
        if (ratingSubtypes.contains(subtype)) {
            // Every rated cell uses the same configured icon.
            ivRating.setImageDrawable(config.icon)
            ivRating.visibility = View.VISIBLE
        } else {
            ivRating.visibility = View.GONE
        }
    }

    protected open fun updateSubtitle(
        activity: Activity,
        dataObject: DataObject,
    ) {
        val subtitle = match.subtitle

        // A subtitle that is only whitespace, such as "  ", counts as blank and hides the view.
        if (!subtitle.isNullOrBlank()) {
            tvSubtitle.text = match.subtitle
            tvSubtitle.visibility = View.VISIBLE
        } else {
            tvSubtitle.visibility = View.GONE
        }
    }

    protected open fun updateTime(
        activity: Activity,
        dataObject: DataObject,
    ) {
        // Time appears only for events, and only when the config enables it; the text comes from
        // the event's start, stop and time-display values.
        if (dataObject is Event && config.isShowTimeEnabled) {
            tvTime.text = Event.formatDateRange(dataObject.getStartTime(), dataObject.getStopTime(), dataObject.getTimeDisplay())
            tvTime.visibility = View.VISIBLE
        } else {
            tvTime.visibility = View.GONE
        }
    }

    protected open fun updateTitle(activity: Activity) {
        tvTitle.text = match.title
    }

    protected open fun updateVenue(
        activity: Activity,
        dataObject: DataObject,
    ) {
        // -1 marks an event without a venue
        if (dataObject is Event && config.isShowVenueEnabled && dataObject.getVenueSerial() != -1L) {
            // The venue is looked up by its serial, and a missing or blank name hides the row
            // instead of showing an empty one.
            val venue = Venue(dataObject.getVenueSerial())
            val venueName = venue.name()
            if (!venueName.isNullOrBlank()) {
                tvVenue.text = venueName
                tvVenue.visibility = View.VISIBLE
            } else {
                tvVenue.visibility = View.GONE
            }
        } else {
            tvVenue.visibility = View.GONE
        }
    }

    /**
     * The listener is wrapped so that it receives this cell rather than the tapped image. A null
     * listener leaves a click handler that does nothing. initLayout must run first so that
     * ivRating is set.
     */
    override fun setOnRatingClickListener(listener: ClickListener?) {
        ivRating.setOnClickListener(
            object : OnClickListener {
                override fun onClick(v: View) {
                    listener?.invoke(this@MatchItemView)
                }
            },
        )
    }
}
