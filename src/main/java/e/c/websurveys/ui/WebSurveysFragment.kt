/*
 * Hosts the web surveys screen: a tab strip over a ViewPager of list pages, plus an EmptyView for
 * error, login and retry prompts. The presenter, built from the registered WebSurveysComponent and
 * AttendeeApi, is refreshed on every resume. It drives this view through WebSurveysView:
 * setViewModels fills the pager, showContent and showError switch between content and the empty
 * view, and the showEmptyState methods fill the empty view with a login or retry action. All views
 * are looked up in onViewCreated, so these callbacks depend on that having run.
 */
package e.c.websurveys.ui

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter
import androidx.viewpager.widget.ViewPager
import app.callback.CallbackBase
import app.component.shortcut.Product
import com.pritelor.core.fragment.MVPAzimovFragmentImpl
import com.selbero.azimov.agenda.PagerTabStyler
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.view.PagerSlidingTabStrip
import com.selbero.azimov.view.emptyview.EmptyView
import e.c.emptystate.showDefaultEmptyView
import app.core.websurveys.R
import e.c.websurveys.WebSurveysComponent

open class WebSurveysFragment : MVPAzimovFragmentImpl<WebSurveysPresenter>(), WebSurveysView {

    private lateinit var emptyView: EmptyView
    private lateinit var contentView: View
    private lateinit var viewPager: ViewPager
    private lateinit var tabStrip: PagerSlidingTabStrip
    private lateinit var pagerAdapter: WebSurveysPagerAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_websurveys, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        emptyView = view.findViewById(R.id.empty_view)
        contentView = view.findViewById(R.id.rl_content)
        viewPager = view.findViewById(R.id.view_pager)
        tabStrip = view.findViewById(R.id.tab_strip)

        // Configures emptyView through its builder, whose return value is not kept.
        EmptyView.Builder.forView(emptyView).build()
        // Uses childFragmentManager so the page fragments belong to this fragment and follow its
        // lifecycle.
        pagerAdapter = WebSurveysPagerAdapter(childFragmentManager)
        viewPager.adapter = pagerAdapter
        PagerTabStyler.applyDefaultTabStyle(tabStrip)
    }

    override fun onResume() {
        super.onResume()
        // Refreshing on every resume reloads surveys whenever the screen returns, for example
        // after logging in elsewhere.
        presenter.refresh()
    }

    override fun createPresenter(): WebSurveysPresenter {
        // The as cast throws if no provider is registered or if it has another type, so the
        // component must be registered before this screen opens.
        val component = Product.getInstance()
                .getProvider(WebSurveysComponent::class.java) as WebSurveysComponent
        return WebSurveysPresenter(component, AttendeeApi.getInstance())
    }

    override fun createCallback(): CallbackBase {
        getViewInterface()
        return this
    }

    /**
     * Open, so a subclass can hand a different WebSurveysView to createCallback.
     */
    protected open fun getViewInterface(): WebSurveysView = this

    override fun showContent() {
        hideEmptyView()
        contentView.visibility = View.VISIBLE
    }

    override fun showError() {
        // INVISIBLE keeps the content's layout space while the empty view covers it.
        contentView.visibility = View.INVISIBLE
        showEmptyView()
    }

    /**
     * The action button starts attendee login in the hosting activity.
     */
    override fun showEmptyStateWithAttendeeAction(drawable: Drawable?, title: String?, message: String?, actionTitle: String?) {
        emptyView.showDefaultEmptyView(drawable, title, message, actionTitle, attendeeClickListener)
    }

    /**
     * The action button re-runs presenter.refresh, retrying the load.
     */
    override fun showEmptyStateWithRetry(drawable: Drawable?, title: String?, message: String?, actionTitle: String?) {
        emptyView.showDefaultEmptyView(drawable, title, message, actionTitle, presenterClickListener)
    }

    override fun setViewModels(viewModels: List<WebSurveysListViewModel>) {
        pagerAdapter.setViewModels(viewModels)
        // A single page hides the tabs. Any other count, zero included, shows them and rebinds the
        // strip to the pager so it picks up the new titles.
        if (viewModels.size == 1) {
            tabStrip.visibility = View.GONE
        } else {
            tabStrip.visibility = View.VISIBLE
            tabStrip.setViewPager(viewPager)
        }
    }

    private val attendeeClickListener = View.OnClickListener {
        AttendeeApi.getInstance().login(activity, null)
    }

    private val presenterClickListener = View.OnClickListener {
        presenter.refresh()
    }

    private fun showEmptyView() {
        // Shows state 1 without filling it here, unlike the showEmptyState methods, which fill and
        // show state 0.
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE
    }

    private fun hideEmptyView() {
        emptyView.visibility = View.GONE
    }

    /**
     * The second argument 1 is FragmentStatePagerAdapter's BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT,
     * so only the visible page is resumed.
     */
    class WebSurveysPagerAdapter(fragmentManager: FragmentManager) : FragmentStatePagerAdapter(fragmentManager, 1) {
        private var viewModels: List<WebSurveysListViewModel> = emptyList()

        override fun getCount(): Int {
            return viewModels.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return viewModels[position].title
        }

        override fun getItem(position: Int): Fragment {
            val fragment = WebSurveysListFragment()
            val bundle = Bundle()
            // Each page gets its view model serialized into its arguments under this key, which
            // requires WebSurveysListViewModel to be Serializable.
            bundle.putSerializable("WebSurveysListFragment.viewModel", viewModels[position])
            fragment.arguments = bundle
            return fragment
        }

        fun setViewModels(viewModels: List<WebSurveysListViewModel>) {
            this.viewModels = viewModels
            notifyDataSetChanged()
        }

        /**
         * POSITION_NONE makes the pager drop and recreate every page after notifyDataSetChanged,
         * so new view models reach fresh fragments instead of stale ones.
         */
        override fun getItemPosition(`object`: Any)= POSITION_NONE
    }
}
