/*
 * Shows one tab from the serialized WebSurveysListViewModel in its arguments. An empty survey list
 * hides the RecyclerView and shows the empty view with the completed or pending texts. Otherwise
 * the empty view is hidden and a WebSurveysAdapter is filled. A click on a survey opens its URL
 * with UiUtils.BrowserLauncher, outside the app when the strings setting asks for it.
 */
package e.c.websurveys.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.component.shortcut.ProductManager
import app.core.websurveys.R
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.view.emptyview.EmptyView
import e.c.emptystate.showDefaultEmptyView
import e.c.websurveys.WebSurveysComponent

/**
 * One tab of web surveys: the list, or the tab's empty state. A survey opens in the app's browser,
 * or outside the app when the setting says so.
 */
class WebSurveysListFragment : Fragment(), WebSurveysAdapter.OnSurveyClickListener {

    /**
     * Lazy, so the provider is looked up on first use rather than when the fragment is
     * constructed.
     */
    private val strings by lazy {
        ProductManager.getInstance().getProvider(WebSurveysComponent::class.java).getStrings()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_websurveys_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws when no arguments were set. The key must match the one the
        // fragment's creator used, or the cast fails.
        val viewModel = requireArguments().getSerializable("WebSurveysListFragment.viewModel") as WebSurveysListViewModel
        val list = view.findViewById<RecyclerView>(R.id.recycler_view)
        val emptyView = view.findViewById<EmptyView>(R.id.empty_view)
        EmptyView.Builder.forView(emptyView).build()
        // The completed flag, not the surveys, decides which empty-state texts appear.
        if (viewModel.surveys.isEmpty()) {
            list.visibility = View.GONE
            if (viewModel.completed) {
                emptyView.showDefaultEmptyView(strings.getCompletedEmptyImage(), strings.getCompletedEmptyTitle(),
                    strings.getCompletedEmptySubtitle(), null, null)
            } else {
                emptyView.showDefaultEmptyView(strings.getPendingEmptyImage(), strings.getPendingEmptyTitle(),
                    strings.getPendingEmptySubtitle(), null, null)
            }
        } else {
            // Non-empty: only the list shows, with a vertical layout manager.
            emptyView.visibility = View.GONE
            list.layoutManager = LinearLayoutManager(context)
            list.adapter = WebSurveysAdapter(this).apply { setSurveys(viewModel.surveys) }
        }
    }

    override fun onSurveyClicked(survey: WebSurveysListViewModel.SurveyList.Item) {
        val launcher = UiUtils.BrowserLauncher.forUrl(requireActivity(), survey.url)
        // The launcher opens in the app's browser unless setExternal switches it.
        if (strings.isOpenExternally()) launcher.setExternal()
        launcher.open()
    }
}
