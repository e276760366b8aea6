/*
 * Base fragment that shows loading, error and empty results through one EmptyView, driven both by
 * MVI view states and by load callbacks. The subclass creates the EmptyView in onViewCreated.
 * renderState, the load callbacks and the show methods all change its state and visibility, so
 * none of them may run before onViewCreated. Subscriptions go into disposables, which is cleared
 * when the view is destroyed.
 */
package com.pritelor.library.feature.schedule.view

import android.os.Bundle
import android.view.View
import com.pritelor.core.ui.FragmentContract
import com.pritelor.library.feature.schedule.view.state.ViewState
import app.mvi.intent.MviIntent
import app.mvi.MviViewModel
import app.mvi.StateReducer
import com.selbero.azimov.fragments.BaseFragment
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.disposables.CompositeDisposable

abstract class ScheduleFragmentBase<VM : Any, I : MviIntent, S : ViewState<VM>, PS : StateReducer<S>> : BaseFragment(),
    FragmentContract {

    protected open lateinit var emptyView: EmptyView

    protected open val disposables = CompositeDisposable()

    override fun onDestroyView() {
        super.onDestroyView()
        // clear rather than dispose keeps the CompositeDisposable usable for subscriptions added
        // after the view is recreated.
        disposables.clear()
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        emptyView = createEmptyView(view)
    }

    abstract fun createEmptyView(view: View): EmptyView

    abstract val viewModel: MviViewModel<I, S, PS>

    /**
     * Call this function to render the state
     */
    protected open fun renderState(viewState: S) {
        // The order sets precedence: a state that is loading and also carries an error shows
        // loading. Only a state with no loading, no error and non-null data reaches renderData.
        when {
            viewState.loading -> showLoading()
            viewState.error != null -> showError(viewState.error)
            viewState.data == null -> showEmpty()
            else -> renderData(viewState)
        }
    }

    protected open fun renderData(viewState: S) {}

    override fun onLoadingStarted() = showLoading()

    override fun onLoadError(error: Throwable) = showError(error)

    override fun onLoadSucceeded() {
        emptyView.visibility = View.GONE
    }

    /**
     * Show empty
     */
    protected open fun showEmpty() {
        emptyView.setState(0)
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Show error
     */
    protected open fun showError(e: Throwable?) {
        emptyView.setState(-1)
        emptyView.visibility = View.VISIBLE
    }

    /**
     * Show loading
     */
    protected open fun showLoading() {
        emptyView.setState(1)
        emptyView.visibility = View.VISIBLE

    }

}
