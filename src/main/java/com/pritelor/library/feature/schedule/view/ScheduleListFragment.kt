/*
 * Shows schedule items in a RecyclerView and sends user actions to the view model as ListAction
 * intents. onViewCreated builds the adapter, then the layout manager, then wires both into the
 * list. renderData replaces the items, applies any scroll position carried in the state, then runs
 * a pending action. The loading, error and success hooks toggle the list's visibility, and the
 * adapter's coroutine scope is cancelled in onDestroy.
 */
package com.pritelor.library.feature.schedule.view

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.actions.ActionComponent
import actions.core.ActionItem
import actions.core.ActionRegistry
import app.action.tryExecute
import app.component.shortcut.Product
import app.extensions.getAppComponent2
import app.schedule.R
import app.schedule.ScheduleComponent
import app.schedule.ScheduleViewComponent
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.adapter.ScheduleAdapter
import com.pritelor.library.feature.schedule.view.widget.setGone
import com.pritelor.library.feature.schedule.view.widget.setVisible
import com.pritelor.library.feature.schedule.view.action.ListAction
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import com.pritelor.library.feature.schedule.view.state.ActionStatus
import com.pritelor.library.feature.schedule.view.state.PartialState
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import com.pritelor.mvi.view.MviListAdapter
import com.selbero.azimov.Controller
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel

/**
 * Base fragment that renders schedule items in a [RecyclerView].
 */
abstract class ScheduleListFragment :
    ScheduleFragmentBase<List<ScheduleItem>, ListAction, ScheduleViewState, PartialState>() {

    protected open lateinit var recyclerView: RecyclerView
    protected open lateinit var layoutManager: LinearLayoutManager
    protected open lateinit var listViewAdapter: MviListAdapter<ScheduleItem>

    /**
     * An override point to provide the Component for Binding.
     */
    abstract val viewBinder: ScheduleViewComponent

    /**
     * Let subclasses provide the id.
     */
    abstract val layoutResId: Int

    abstract val recyclerViewId: Int

    abstract val emptyViewId: Int


    /**
     * SupervisorJob keeps one failing coroutine from cancelling its siblings. The scope runs on
     * the main thread.
     */
    protected open val scope: CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Both service lookups below run when the fragment is constructed, before any view exists.
     */
    protected open val featureService: ScheduleComponent =
        getAppComponent2<ScheduleComponent>(Product.getInstance())

    protected open val actionHandler: ActionRegistry =
        getAppComponent2<ActionComponent>(Product.getInstance()).registry

    /**
     * Actions chosen in list items are not run here. They are sent to the view model as
     * ExecuteAction intents.
     */
    protected open val actionCallback: (ActionItem) -> Unit = {
        dispatchIntent(ListAction.ExecuteAction(it))
    }


    /**
     * Needs layoutManager and listViewAdapter assigned first, since both lateinit fields are read
     * here.
     */
    protected open fun setupRecyclerView(view: View) {
        recyclerView = view.findViewById(recyclerViewId)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = listViewAdapter
        recyclerView.isNestedScrollingEnabled = true
        recyclerView.preserveFocusAfterLayout = true
        val dividerItemDecoration = DividerItemDecoration(context, layoutManager.orientation)
        val drawable = ContextCompat.getDrawable(Controller.getContext(), R.drawable.list_divider)
        if (drawable != null) {
            dividerItemDecoration.setDrawable(drawable)
        }
        recyclerView.addItemDecoration(dividerItemDecoration)

    }

    override fun createEmptyView(view: View): EmptyView {
        val emptyView = view.findViewById<EmptyView>(emptyViewId)
        // With no display state, the empty view is returned as found in the layout, unconfigured.
        viewBinder.scheduleDisplayState?.buildEmptyView(null, emptyView)
        return emptyView
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        viewBinder.scheduleToolbar.applyTheme(requireContext())
        return inflater.inflate(layoutResId, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The adapter receives the fragment's scope, so its coroutines end when onDestroy cancels
        // it.
        listViewAdapter =
            ScheduleAdapter(
                viewBinder.overlayState,
                featureService.scheduleConfig,
                ActionViewFactory(actionHandler),
                actionCallback,
                scope
            )

        super.onViewCreated(view, savedInstanceState)
        layoutManager = object : LinearLayoutManager(context) {
            override fun supportsPredictiveItemAnimations(): Boolean = false
        }
        layoutManager.recycleChildrenOnDetach = true
        setupRecyclerView(view)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // The position is saved through the view model, not the Bundle. It is
        // RecyclerView.NO_POSITION (-1) when no item is fully visible.
        dispatchScrollPosition(layoutManager.findFirstCompletelyVisibleItemPosition())
    }

    /**
     * Calls the view model directly, so overrides of dispatchIntent never see position updates.
     */
    private fun dispatchScrollPosition(position: Int) =
        viewModel.sendIntent(ListAction.UpdateListPosition(position))

    protected open fun dispatchIntent(intent: ListAction) {
        viewModel.sendIntent(intent)
    }

    @SuppressLint("CheckResult")
    override fun renderData(viewState: ScheduleViewState) {
        emptyView.setState(0)

        // Every render hides the empty view and shows the list, even when items are null and an
        // empty list is submitted.
        setGone(emptyView)
        setVisible(recyclerView)

        // Read before the items are replaced, so it reflects where the user was looking.
        val firstPosition = layoutManager.findFirstCompletelyVisibleItemPosition()

        disposables += listViewAdapter.replaceItems(viewState.items ?: emptyList())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = this::onLoadError,
                onComplete = {
                    val pos = viewState.position
                    if (pos != null) {
                        // A position from the state, for example 12, is applied once and then
                        // cleared by sending null, so later renders do not jump back to it.
                        layoutManager.scrollToPosition(pos)
                        viewModel.sendIntent(ListAction.UpdateListPosition(null))
                    }
                    if (viewState.position == null && firstPosition == 0) {
                        // With no pending position, a list whose first fully visible item was 0
                        // stays at the top after new items arrive. A list at item 3 is left where
                        // it is.
                        layoutManager.scrollToPosition(0)
                    }
                })

        handleActions(viewState)
    }

    protected open fun handleActions(state: ScheduleViewState) {

        val actionState = state.actionStatus

        // Any other status means there is no action to run.
        if (actionState !is ActionStatus.ActionState) return

        val sourceModel = actionState.action

        // If our handler can handle the action
        // start the execution process.
        val canExecute = tryExecute(
            actionHandler,
            requireActivity(),
            sourceModel
        ) {
            // Consume the takeover once it
            // has been used.
            dispatchIntent(
                ListAction.ConsumeTakeOver(
                    sourceModel,
                    it
                )
            )
        }

        // If the action cannot be executed then consume
        // it.
        if (!canExecute) {
            // An action the registry cannot execute is still consumed, with the source model
            // passed as both arguments.
            dispatchIntent(
                ListAction.ConsumeTakeOver(
                    sourceModel,
                    sourceModel
                )
            )
        }
    }

    override fun onLoadingStarted() {
        super.onLoadingStarted()
        // Hidden while loading; renderData makes it visible again.
        setGone(recyclerView)
    }

    /**
     * Also serves as the error handler for replaceItems in renderData.
     */
    override fun onLoadError(error: Throwable) {
        super.onLoadError(error)
        setGone(recyclerView)
    }

    override fun onLoadSucceeded() {
        super.onLoadSucceeded()
        setVisible(recyclerView)
    }

    override fun onDestroy() {
        // The scope is cancelled first, ending coroutines the adapter started in it.
        scope.cancel()
        super.onDestroy()
    }


}
