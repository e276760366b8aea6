package app.recommendations.cell

import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.pritelor.library.feature.recommendations.CellViewIds
import com.pritelor.library.feature.recommendations.ColorIds
import com.pritelor.library.feature.recommendations.DrawableIds
import com.pritelor.library.feature.recommendations.LayoutIds
import app.recommendation.sync.ObjectTypeDto
import app.matches.feature.RecommendationHeaderProvider
import com.pritelor.library.feature.recommendations.screen.view.model.HeaderViewModel
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.agenda.ImageUtil
import com.selbero.azimov.contracts.BooleanCallback
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.model.ThemeUtils
import com.selbero.azimov.services.AttendeeApi

/**
 * View factory for the match header rows
 */
open class MatchRowViewFactory(private val config: RecommendationHeaderProvider) {

    /**
     * Binds the ViewModel for the row view
     * @param type the row type
     * @param types the object type list
     * @param parent the parent view
     * @param viewModel the view model
     * @return view or null if not bound
     */
    protected open fun bindViewModel(type: String?,
                                     types: List<ObjectTypeDto>,
                                     parent: ViewGroup,
                                     viewModel: HeaderViewModel): View? {

        // A hidden header returns null, so nothing is inflated or attached to parent.
        return if (viewModel.isHidden) {
            null
        } else {

            // With attachToRoot set to true, inflate returns parent itself, so the background and
            // the view lookups below act on parent, and parent is the view returned.
            val parentView = LayoutInflater.from(parent.context)
                    .inflate(LayoutIds.matchHeader, parent, true)

            parentView?.apply {
                background = ThemeUtils.DrawableBuilder
                        .fromResource(DrawableIds.headerBackground)
                        .build()

                val titleView = findViewById<View>(CellViewIds.headerTitle) as TextView
                titleView.text = viewModel.title()

                val imageView = findViewById<View>(CellViewIds.headerImage) as ImageView
                val loader = ImageUtil.ImageLoader
                        .createFromString(imageView, viewModel.imageUri())

                // A failed image load hides the image view instead of leaving an empty slot.
                loader.setHideOnFailure(true)
                loader.setResultCallback(object : BooleanCallback {
                    override fun onResult(result: Boolean?) {
                        // The result is nullable, and only an explicit false centres the title.
                        // True or null keep the layout gravity.
                        if (result == false) {
                            titleView.gravity = Gravity.CENTER
                        }
                    }

                })

                // The load starts only after the callback is set, so its result is always seen.
                loader.load()
            }
        }
    }

    /**
     * Generates views for the child
     * @param type the row type
     * @param types the object type list
     * @param parent the parent view
     * @return the created view
     */
    fun createView(type: String?, types: List<ObjectTypeDto>, parent: ViewGroup): View? {
        // Only the first type's name selects the header. An empty list, or no header for that
        // name, falls back to the empty view.
        val model = if (types.isNotEmpty()) {
            config.getHeader(types[0].name)
        } else {
            null
        }
        return if (model != null) {
            bindViewModel(type, types, parent, model)
        } else {
            createEmptyView(type, types, parent)
        }
    }

    /**
     * Creates empty view if no content available for the row type
     * @param type the row type
     * @param types the object list
     * @param parent the parent view
     * @return the view
     */
    protected open fun createEmptyView(type: String?, types: List<ObjectTypeDto>, parent: ViewGroup): View? {
        val title = config.instructionsTitle
        // An empty instructions title means no row at all, and the caller gets null.
        return if (title.isNotEmpty()) {
            LayoutInflater.from(parent.context)
                    .inflate(LayoutIds.matchInstructions, parent, true)?.apply {
                        setBackgroundColor(ThemeUtils.getThemeColor(parent.context, ColorIds.instructionsBackground))

                        (findViewById<View>(CellViewIds.instructionsTitle) as TextView).text = title
                        // Tapping the instructions opens tag selection for a known attendee, or
                        // the profile screen otherwise.
                        setOnClickListener(ProfileClickListener)
                    }
        } else {
            null
        }
    }

    /**
     * Opens the tag selection for the attendee, or the profile otherwise
     */
    private object ProfileClickListener : View.OnClickListener {

        override fun onClick(v: View?) {
            val api = AttendeeApi.getInstance()
            val profile = api.attendee

            // Both checks must pass. The attendee serial becomes the string argument of the tag
            // selection route.
            val action = if (api.hasAttendee() && profile != null) {
                NavigationRequest("/tags_selection").apply {
                    setArgument(profile.serial.toString())
                }
            } else {
                NavigationRequest("/my_profile")
            }

            ActionDispatcher.post(action)
        }
    }
}
