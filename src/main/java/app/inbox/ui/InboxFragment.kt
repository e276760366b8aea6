/*
 * Shows the push inbox as an MVI list screen. Row clicks and pull-to-refresh become InboxIntent
 * objects processed by an activity-scoped InboxViewModel. The adapter is created in onAttach from
 * the context's resources and renders relative send times. Because those times go stale, the list
 * is refreshed on resume and on every time-tick or clock-change broadcast, and that broadcast is
 * received only between onStart and onStop. The empty view gets its empty and error titles from
 * the app component's inbox strings.
 */
package app.inbox.ui

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.callback.CallbackBase
import app.component.shortcut.Product
import com.pritelor.mvi.view.MviListFragment
import app.notifications.AppComponent
import app.extensions.getAppComponent
import com.pritelor.push.analytics.NavigationEvent
import com.pritelor.push.feature.ScreenComponent
import com.pritelor.push.feature.inbox.intent.InboxIntent
import com.pritelor.push.feature.inbox.model.InboxItem
import com.pritelor.push.feature.inbox.model.InboxViewModel
import com.pritelor.push.feature.inbox.state.InboxEvent
import com.pritelor.push.feature.inbox.state.InboxViewState
import app.ui.resources.ResourceIdProvider
import com.selbero.azimov.R
import com.selbero.azimov.agenda.updates.ScreenViewTracker.trackScreenViewAlternate
import com.selbero.azimov.view.emptyview.EmptyView

internal open class InboxFragment : MviListFragment<InboxItem, InboxIntent, InboxViewState, InboxEvent>(), CallbackBase {

    /**
     * Both components are fetched from the Product singleton when the fragment is constructed,
     * before it is attached.
     */
    protected open val appComponent: AppComponent =
        Product.getInstance().getAppComponent(AppComponent::class.java)

    protected open val screenComponent: ScreenComponent =
        Product.getInstance().getProvider(ScreenComponent::class.java)
    /**
     * The ViewModel is keyed to the activity, so fragments in the same activity share one
     * instance. It is lazy because requireActivity throws until the fragment is attached.
     */
    private val inboxViewModel: InboxViewModel by lazy {
        ViewModelProvider(requireActivity(), screenComponent.viewModelFactory)
            .get(InboxViewModel::class.java)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val resources = context.resources
        setAdapter(
            InboxAdapter(
                sentTimeFormatter = RelativeTimeFormatter(resources),
                ResourceIdProvider(context)
            )
        )
    }

    override fun getViewModel(): InboxViewModel {
        return inboxViewModel
    }

    /**
     * Only the row position is sent; the ViewModel resolves which item it refers to.
     */
    override fun onItemClick(position: Int) {
        getViewModel().process(InboxIntent.OpenItem(position))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.inbox_fragment, container, false)
    }

    /**
     * Refreshing here re-renders relative times that may have aged while the screen was hidden.
     */
    override fun onResume() {
        super.onResume()
        getAdapter().refresh()
        postNavigation()
    }

    /**
     * Nothing is tracked when navigationRequest returns null.
     */
    protected fun postNavigation() {
        navigationRequest()?.let {
            trackScreenViewAlternate(NavigationEvent(it))
        }
    }

    /**
     * Clearing the menu removes any options items added by the activity or other fragments while
     * this screen shows.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }

    /**
     * ACTION_TIME_TICK arrives once a minute and can only be received by a receiver registered in
     * code, which is why this is an in-code receiver rather than a manifest one.
     */
    protected open val timeTickReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            getAdapter().refresh()
        }
    }

    /**
     * Registration here is paired with unregistration in onStop, so ticks only cause refreshes
     * while the fragment is visible.
     */
    override fun onStart() {
        super.onStart()
        activity?.registerReceiver(
            timeTickReceiver,
            IntentFilter().apply {
                addAction(Intent.ACTION_TIME_TICK)
                addAction(Intent.ACTION_TIME_CHANGED)
            }
        )
    }

    override fun onStop() {
        super.onStop()
        activity?.unregisterReceiver(timeTickReceiver)
    }

    override fun onRefresh() {
        getViewModel().process(InboxIntent.OpenItem(null))
    }

    override fun findRecyclerView(view: View): RecyclerView {
        return view.findViewById(R.id.rv_push_inbox)
    }

    /**
     * Two builders configure the same view: slot 0 gets the empty-list title and slot -1 gets the
     * error title.
     */
    override fun findEmptyView(view: View): EmptyView {
        val emptyView = view.findViewById<View>(R.id.empty_view) as EmptyView

        val config = appComponent.getInboxStrings()
        EmptyView.Builder.forView(emptyView).apply {
            setSlot(0)
            setTitle(config.getEmptyTitle())
            build()
        }

        EmptyView.Builder.forView(emptyView).apply {
            setSlot(-1)
            setTitle(config.getErrorTitle())
            build()
        }

        return emptyView
    }
}
