/*
 * Binds an MVI view model to a RecyclerView screen. onViewCreated wires the adapter, tap detection
 * and pull-to-refresh; the adapter is lateinit, so setAdapter must come first. onStart subscribes
 * to the model's states and events on the main thread, and onStop drops those subscriptions. Each
 * state goes to render, which hands the items to the adapter's diffing replace and sets the empty
 * view; events go to onEvent.
 */
package com.pritelor.mvi.view

import android.net.Uri
import android.os.Bundle
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.mvi.PagedViewState
import app.mvi.intent.MviIntent
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable

/** The view model of an [MviListFragment]: takes its intents, gives its states and one-off events. */
interface MviListModel<I, S, E> {
    fun process(intent: I)
    fun states(): Observable<S>
    fun events(): Observable<E>
}

/**
 * A list screen driven by an [MviListModel]: each state replaces the adapter's rows and sets the
 * empty view (slot 1 while loading, -1 on error, 0 when empty; hidden when there are rows). A tap
 * on a row calls [onItemClick]; a pull, when the root view is a SwipeRefreshLayout, [onRefresh].
 */
abstract class MviListFragment<T, I : MviIntent, S : PagedViewState<T>, E> : Fragment() {

    private lateinit var adapter: MviListAdapter<T>
    private var emptyView: EmptyView? = null
    /**
     * Holds the state and event subscriptions and each render's item replacement; it is cleared,
     * not disposed, in onStop, so the fragment can subscribe again on the next onStart.
     */
    private val disposables = CompositeDisposable()

    abstract fun getViewModel(): MviListModel<I, S, E>

    abstract fun findRecyclerView(view: View): RecyclerView

    abstract fun findEmptyView(view: View): EmptyView

    fun setAdapter(adapter: MviListAdapter<T>) {
        this.adapter = adapter
    }

    fun getAdapter(): MviListAdapter<T> = adapter

    open fun onItemClick(position: Int) {}

    open fun onRefresh() {}

    open fun onEvent(event: E) {}

    /** The request that opened this screen ("navigation" argument). */
    fun navigationRequest(): NavigationRequest? =
        arguments?.getParcelable<Uri>("navigation")?.let { NavigationRequest(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        emptyView = findEmptyView(view)
        val recyclerView = findRecyclerView(view)
        recyclerView.layoutManager = LinearLayoutManager(view.context)
        recyclerView.adapter = adapter
        val taps = GestureDetector(view.context, object : GestureDetector.SimpleOnGestureListener() {
            // Answering true on a single tap-up makes taps.onTouchEvent return true for the event
            // that ends a tap, not for scrolls or flings.
            override fun onSingleTapUp(e: MotionEvent): Boolean = true
        })
        recyclerView.addOnItemTouchListener(object : RecyclerView.SimpleOnItemTouchListener() {
            override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
                if (taps.onTouchEvent(e)) {
                    // A tap on space between rows finds no child and gives null, and a row being
                    // removed gives NO_POSITION; neither calls onItemClick.
                    val position = rv.findChildViewUnder(e.x, e.y)?.let { rv.getChildAdapterPosition(it) }
                    if (position != null && position != RecyclerView.NO_POSITION) onItemClick(position)
                }
                // Returning false never claims the gesture, so the RecyclerView still scrolls and
                // rows still get their own touches.
                return false
            }
        })
        (view as? SwipeRefreshLayout)?.setOnRefreshListener {
            onRefresh()
            // The spinner is hidden as soon as onRefresh returns.
            view.isRefreshing = false
        }
        (view as? SwipeRefreshLayout)?.setOnChildScrollUpCallback { _, _ -> recyclerView.canScrollVertically(-1) }
    }

    override fun onStart() {
        super.onStart()
        val model = getViewModel()
        // Both streams are observed on the main thread because render and onEvent touch views.
        disposables.add(model.states().observeOn(AndroidSchedulers.mainThread()).subscribe { render(it) })
        disposables.add(model.events().observeOn(AndroidSchedulers.mainThread()).subscribe { onEvent(it) })
    }

    override fun onStop() {
        disposables.clear()
        super.onStop()
    }

    protected open fun render(viewState: S) {
        disposables.add(adapter.replaceItems(viewState.items).subscribe())
        emptyView?.let {
            it.visibility = if (viewState.items.isEmpty()) View.VISIBLE else View.GONE
            // An error wins over loading: with error set and isLoading true, the state is -1.
            // Example: no items, no error and loading give a visible empty view in state 1.
            it.state = when {
                viewState.error != null -> -1
                viewState.isLoading -> 1
                else -> 0
            }
        }
    }
}
