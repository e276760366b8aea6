/*
 * Supplies the detail screen's parts: one fragment class serves six navigation routes, a
 * controller is chosen from the host view's presenter state, a data presenter is chosen by object
 * type, and a section registry is built lazily. The registry is created on first access and then
 * shared, so sections registered through sectionRegistry stay for later lookups. initialize builds
 * a fragment through createDetailFragment only to read its class name, so a subclass that
 * overrides that method changes the fragment for every route at once.
 */
package app.detail

import androidx.fragment.app.Fragment
import app.menu.drawer.item.ScreenTransition
import app.menu.drawer.item.TabViewHolder
import app.detail.sections.DetailSectionRegistryImpl
import com.selbero.azimov.answers.AttendeeClaimController
import com.selbero.azimov.answers.BaseDetailsController
import com.selbero.azimov.answers.LogoutMenuController
import com.selbero.azimov.contracts.SectionedPage
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.fragments.DetailsViewFragment
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Share
import com.selbero.azimov.rows.DataPresenter
import com.selbero.azimov.rows.MeetingDataPresenter

open class DetailFeature : DetailFeatureApi {
    /**
     * Built on the first read of sections and reused after that, so every caller of
     * sectionRegistry sees the same map of registered providers.
     */
    private val sectionsLazy by lazy { sectionsFactory() }

    private object sectionsFactory : () -> DetailSectionRegistryImpl {
        override fun invoke() = DetailSectionRegistryImpl()
    }

    /**
     * Returns the side-menu row of the feature.
     */
    override fun getScreenTransition(): ScreenTransition = TabViewHolder

    /**
     * Returns the registry for detail sections.
     */
    override val sectionRegistry: DetailSectionRegistry
        get() = sections

    /**
     * A subclass may override this to return another registry; the override then bypasses the
     * shared lazy instance.
     */
    protected open val sections: DetailSectionRegistry
        get() = sectionsLazy

    override fun initialize() {
        // The fragment instance is thrown away; only its class name is handed to the routes.
        val fragment = createDetailFragment().javaClass.name

        NavigationRequest.registerRoute("/agenda_item", fragment)
        NavigationRequest.registerRoute("/meeting", fragment)
        NavigationRequest.registerRoute("/attendee", fragment)
        NavigationRequest.registerRoute("/event", fragment)
        NavigationRequest.registerRoute("/index", fragment)
        NavigationRequest.registerRoute("/venue", fragment)
    }

    open fun createDetailFragment(): Fragment {
        return DetailsViewFragment()
    }

    override fun createDetailPresenter(view: TabHost): SectionedPage {
        // With no presenter on the view, the base controller is used.
        val presenter = view.presenter ?: return BaseDetailsController(view, this)

        // The modal check comes first, so a modal presenter whose object type is "attendee" gets
        // LogoutMenuController, not AttendeeClaimController.
        return when {
            presenter.isModal -> LogoutMenuController(view, this)
            presenter.dataObject?.typeName == "attendee" -> AttendeeClaimController(view, this)
            else -> BaseDetailsController(view, this)
        }
    }

    override fun createDataPresenter(dataObject: DataObject, view: TabHost): DataPresenter {
        // Only objects of type "meeting" get the meeting-specific presenter; every other type
        // falls back to the plain DataPresenter.
        return if (dataObject.isType("meeting")) {
            MeetingDataPresenter(dataObject, view, this)
        } else {
            DataPresenter(dataObject, view, this)
        }
    }

    override fun createDetailStyle(style: String): Share.Style {
        return Share.Style(style)
    }

    override val path: String
        get() = "/detail"
}
