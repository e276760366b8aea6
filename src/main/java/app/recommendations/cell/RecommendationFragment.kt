/*
 * Hosts the recommendations list. The layout's header, list, empty container and bottom bar are
 * handed to a ListScreen that the recommendation feature provider creates. Every lifecycle
 * callback is forwarded to that screen. On the way up (view created, start, save), the screen is
 * called after super; on the way down (pause, stop, destroy view, destroy), it is called before
 * super.
 */
package app.recommendations.cell

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import app.component.shortcut.ProductManager
import app.matches.feature.RecommendationFeatureApi
import com.selbero.azimov.R
import com.selbero.azimov.fragments.NavigationFragment2

/**
 * The recommendations screen (/recommendations): the feature's list presenter fills its list,
 * header, empty view and bottom bar and follows its lifecycle.
 */
open class RecommendationFragment : NavigationFragment2() {

    /**
     * The screen is created lazily on first use, in onCreateView, so the provider is asked once
     * per fragment instance and the same screen outlives view re-creation.
     */
    protected val screen: ListScreen by lazy {
        ProductManager.getInstance().getProvider(RecommendationFeatureApi::class.java).createFragmentViewModel(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_recommendations, container, false)
        screen.addToGroup(view.findViewById(R.id.recommendationsHeader))
        val list = view.findViewById<ListView>(R.id.recommendationsList)
        list.adapter = screen.getAdapter()
        // The container wraps the screen's own empty view, and as the list's emptyView the
        // ListView shows it whenever the adapter has no rows.
        val empty = view.findViewById<ViewGroup>(R.id.recommendationsEmpty)
        empty.addView(screen.createEmptyView())
        list.emptyView = empty
        screen.setBottomBar(view.findViewById(R.id.recommendationsBottomBar))
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        screen.onViewCreated(savedInstanceState)
        // State is restored after onViewCreated and before refresh, so the refresh runs with the
        // restored state already applied.
        savedInstanceState?.let { screen.onRestoreState(it) }
        // A refresh is requested on every view creation, including after the view is rebuilt.
        screen.refresh()
    }

    override fun onStart() {
        super.onStart()
        screen.onStart()
    }

    override fun onPause() {
        screen.onPause()
        super.onPause()
    }

    override fun onStop() {
        screen.onStop()
        super.onStop()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        screen.onSaveState(outState)
    }

    override fun onDestroyView() {
        screen.onDestroyView()
        super.onDestroyView()
    }

    override fun onDestroy() {
        screen.onDestroy()
        super.onDestroy()
    }
}
