/*
 * Builds the Today screen from three views: a greeting text, a horizontal card carousel and a
 * vertical session list. Their adapters come from the TodayComponent and the shared schedule
 * components. onStart launches one coroutine per view model stream to feed those views, and onStop
 * cancels that job, so updates flow only between start and stop. A card tap either starts sign-in
 * or reopens the main activity at a navigation uri.
 */
package com.pritelor.library.feature.today.view

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.action.tryExecute
import app.extensions.get
import app.extensions.getAppComponent
import app.extensions.productInstance
import app.schedule.R
import app.schedule.ScheduleComponent
import app.schedule.ScheduleFullViewComponent
import app.today.TodayComponent
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.adapter.ScheduleAdapter
import com.selbero.azimov.Loader
import com.selbero.azimov.services.AttendeeApi
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch

/**
 * The Today tab: the greeting, the carousel of cards and the today/tomorrow sessions. The lists are
 * collected while the fragment is started.
 */
open class TodayFragment : Fragment() {

    protected val component: TodayComponent by lazy { productInstance()[TodayComponent::class] }
    /**
     * The view model is scoped to this fragment through ViewModelProvider, so the same
     * TodayViewModel outlives the fragment's view along with its action use cases.
     */
    protected val viewModel: TodayViewModel by lazy {
        ViewModelProvider(this, component.createViewModelFactory())[TodayViewModel::class.java]
    }
    private lateinit var greeting: TextView
    private lateinit var cardAdapter: ActionListAdapter
    private lateinit var listAdapter: ScheduleAdapter
    /**
     * This is the parent job of the collectors started in onStart. It stays null until the first
     * start.
     */
    private var collecting: Job? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.today_fragment, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        greeting = view.findViewById(R.id.greeting)
        // The component builds the card adapter and wires onCardClick in as its tap callback.
        cardAdapter = component.createOptionsView(::onCardClick)
        view.findViewById<RecyclerView>(R.id.carousel).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
            adapter = cardAdapter
        }
        // Row actions go to viewModel.executeAction, and the adapter's background work runs in the
        // view lifecycle scope, so that work ends with the view.
        listAdapter = ScheduleAdapter(
            productInstance()[ScheduleFullViewComponent::class].overlayState,
            productInstance().getAppComponent<ScheduleComponent>().scheduleConfig,
            ActionViewFactory(viewModel.actionRegistry),
            viewModel::executeAction,
            viewLifecycleOwner.lifecycleScope,
        )
        view.findViewById<RecyclerView>(R.id.today_list).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = listAdapter
        }
    }

    override fun onStart() {
        super.onStart()
        // All four collectors are children of one launch, so cancelling collecting stops them
        // together.
        collecting = viewLifecycleOwner.lifecycleScope.launch {
            launch { viewModel.greeting().collect { greeting.text = it.text } }
            launch { viewModel.cards().collect { cardAdapter.submitList(it) } }
            // replaceItems returns an Rx source, and it is subscribed here so that the replacement
            // actually runs.
            launch { viewModel.sessions().collect { listAdapter.replaceItems(it).subscribe() } }
            launch {
                viewModel.takeOvers.collect {
                    // Actions that need the activity arrive here and run with it as their context.
                    tryExecute(viewModel.actionRegistry, requireActivity(), it, viewModel::executeAction)
                }
            }
        }
    }

    override fun onStop() {
        // Collection is cancelled before the component hears of the stop.
        collecting?.cancel()
        component.onStop()
        super.onStop()
    }

    /** A sign-in card starts the login (the use cases hear of it from the bus); a link opens its path. */
    protected open fun onCardClick(intent: CardIntent) {
        // An Auth card starts the login only when the user is not yet signed in, and its three
        // callbacks do nothing. A Link card reopens the main activity with the uri as the
        // "navigation" extra. CLEAR_TOP with SINGLE_TOP brings an existing instance forward
        // instead of stacking a new one.
        when (intent) {
            is CardIntent.Auth -> if (!viewModel.isSignedIn()) AttendeeApi.getInstance().login(requireActivity(), object : AttendeeApi.ResultCallback {
                override fun onSuccess(userInitiated: Boolean) {}
                override fun onCancel() {}
                override fun onNone() {}
            })
            is CardIntent.Link -> startActivity(
                Intent(requireContext(), Loader.getMainActivityClass()).putExtra("navigation", intent.uri)
                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
            )
        }
    }
}
