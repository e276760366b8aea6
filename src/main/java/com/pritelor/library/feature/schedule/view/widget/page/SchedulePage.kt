package com.pritelor.library.feature.schedule.view.widget.page

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView
import actions.core.ActionItem
import app.actions.ActionRegistry
import app.schedule.R
import app.schedule.ScheduleComponent
import app.schedule.ScheduleFullViewComponent
import app.schedule.model2.AuthStatus
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.common.CenteringSmoothScroller
import com.pritelor.library.feature.schedule.view.adapter.ScheduleAdapter
import com.pritelor.library.feature.schedule.view.session.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.position.PositionData
import com.pritelor.library.feature.schedule.view.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.position.PositionUpdate
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.view.emptyview.EmptyView
import com.jakewharton.rxbinding3.recyclerview.scrollEvents
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.time.ZonedDateTime
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope

/**
 * A widget class that encapsulates the schedule recycler view display for a single page. Responsible
 * for binding data to the page's contents.
 */
@SuppressLint("ViewConstructor")
open class SchedulePage(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * These are assigned in bindPage, so calling submitPageViewModel or handleUpdate first throws
     * UninitializedPropertyAccessException.
     */
    protected open lateinit var scheduleList: RecyclerView
    protected open lateinit var scheduleListAdapter: ScheduleAdapter
    protected open lateinit var scheduleEmptyView: EmptyView
    protected open lateinit var layoutManager: LinearLayoutManager
    protected open lateinit var appComponent: ScheduleComponent
    protected open lateinit var screenComponent: ScheduleFullViewComponent
    protected open lateinit var pageViewModel: SchedulePageViewModel
    protected open lateinit var loginOnClick: () -> Unit

    /**
     * Sets a flag that lets the layout manager know where the source of scroll updates is coming
     * from; days or the schedule list itself.
     */
    protected open var sessionScrollingFromDaySelection = false

    /**
     * Gives a way to determine which day a user is currently looking at in the
     * schedule list. Events are typed with three items:
     *
     * 1. The adapter position of the first visible item.
     * 2. The key of that item.
     * 3. The day of that item.
     */
    protected open var scrollingSubject: BehaviorSubject<Triple<Int, Any?, ZonedDateTime?>> =
        BehaviorSubject.create()

    /**
     * Binds the empty view of the page.
     */
    protected open fun bindEmptyView(pageViewModel: SchedulePageViewModel): EmptyView {
        // This only works after the layout has been inflated into this view.
        val scheduleEmptyView: EmptyView = findViewById(R.id.empty_view)
        screenComponent.emptyViewBinder().bindEmptyView(pageViewModel.getPageType(), scheduleEmptyView, loginOnClick)
        return scheduleEmptyView
    }

    /**
     * Connect a page to its view model data.
     */
    fun bindPage(
        appComponent: ScheduleComponent,
        screenComponent: ScheduleFullViewComponent,
        actionRegistry: ActionRegistry,
        onAction: ((ActionItem) -> Unit)?,
        loginOnClick: () -> Unit,
        pageViewModel: SchedulePageViewModel,
        backgroundScope: CoroutineScope
    ): Maybe<PositionData> {
        this.appComponent = appComponent
        this.screenComponent = screenComponent
        this.loginOnClick = loginOnClick

        // The adapter must exist before submitPageViewModel, which submits the schedule to it.
        scheduleListAdapter = ScheduleAdapter(
            theme = screenComponent.theme(),
            mapper = appComponent.mapper(),
            actionViewFactory = ActionViewFactory(actionRegistry),
            onAction = onAction,
            backgroundScope = backgroundScope
        )

        // The layout is inflated before getRecyclerView and bindEmptyView look up their views.
        LayoutInflater.from(context).inflate(R.layout.schedule_recycler, this, true)

        // The layout manager is assigned before getRecyclerView, which installs it on the list.
        layoutManager = object : LinearLayoutManager(context) {
            override fun supportsPredictiveItemAnimations(): Boolean {
                return false
            }
        }
        layoutManager.recycleChildrenOnDetach = true
        layoutManager.initialPrefetchItemCount = 10

        scheduleList = getRecyclerView()
        scheduleList.adapter = scheduleListAdapter
        scheduleEmptyView = bindEmptyView(pageViewModel)
        // The empty view and list must be bound before this call, because setEmptyViewState
        // changes their visibility.
        return submitPageViewModel(pageViewModel, null)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSuccess {
                // Watch for the session page to scroll and send the position through
                // the scrolling observable.
                scheduleList.scrollEvents()
                    .filter { scheduleList.scrollState == RecyclerView.SCROLL_STATE_DRAGGING ||
                            scheduleList.scrollState == RecyclerView.SCROLL_STATE_SETTLING }
                    .throttleFirst(200L, TimeUnit.MILLISECONDS)
                    .subscribeOn(Schedulers.trampoline())
                    .filter { !sessionScrollingFromDaySelection }
                    .map {
                        // If this lookup throws NullPointerException, it falls back to NO_POSITION
                        // (-1). The position > -1 filter then drops that event.
                        val position = try {
                            layoutManager.findFirstVisibleItemPosition()
                        } catch (exception: NullPointerException) {
                            LogUtil.logTaggedErrorWithThrowable(
                                "SchedulePage",
                                "Error attempting to find first visible item position", exception
                            )
                            RecyclerView.NO_POSITION
                        }

                        // If the item is missing, the key and day in the triple are null.
                        val item = scheduleListAdapter.getItem(position)
                        Triple(position, item?.getKey(), item?.getDay())
                    }
                    .filter { (position, _, _) -> position > -1 }
                    .subscribe(scrollingSubject)

                // Reset our session scrolling marker when the adapter reports changed items.
                scheduleListAdapter.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
                    override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
                        sessionScrollingFromDaySelection = false
                    }
                })
            }
    }

    /**
     * Scrolls the schedule list for a page selection update.
     */
    protected open fun handleScrollUpdate(update: PositionUpdate<*>) {
        val data = update.position
        if (data is PositionViewModel.PageSelected) {
            // Only PageSelected events with a non-null position move the list; everything else is
            // ignored.
            val adapterPosition = data.adapterPosition
            // A Day has been selected from the top of the screen.
            if (adapterPosition != null) {
                // Don't request scrolling if the list is already at this position.
                if (adapterPosition == layoutManager.findFirstVisibleItemPosition()) {
                    return
                }

                if (update.getSmoothScroll()) {
                    // The flag is set before scrolling starts, so positions from this programmatic
                    // scroll are never sent to scrollingSubject. It is cleared by a user drag or
                    // by the adapter observer.
                    sessionScrollingFromDaySelection = true
                    // Smooth scroll to the position, snapping it to the start of the viewport.
                    val scroller = CenteringSmoothScroller(
                        context = context,
                        snapPreference = LinearSmoothScroller.SNAP_TO_START,
                        position = adapterPosition
                    )
                    layoutManager.startSmoothScroll(scroller)
                } else {
                    // The jump does not set the flag, so positions it produces can still be
                    // reported.
                    layoutManager.scrollToPositionWithOffset(adapterPosition, 0)
                }
            }
        }
    }

    /**
     * Updates the visual state of a page.
     *
     * @param pageViewModel The view model as set by a presenter.
     */
    open fun submitPageViewModel(
        pageViewModel: SchedulePageViewModel,
        prePopulatedMyAgendaIds: PositionData?
    ): Maybe<PositionData> {
        this.pageViewModel = pageViewModel
        // Set this page's empty view layout and view model
        val authState = pageViewModel.getAuthState()
        val stateResId = when {
            // An unauthenticated state wins over an empty schedule, and a null auth state skips
            // this check. A null result hides the empty view and shows the list.
            authState != null && authState != AuthStatus.AUTHENTICATED -> 2
            pageViewModel.getScheduleMap().isEmpty() -> 0
            else -> null
        }
        setEmptyViewState(stateResId)
        // The map's values are submitted in iteration order.
        return scheduleListAdapter.submitSchedule(
            pageViewModel.getScheduleMap().values.toList(),
            prePopulatedMyAgendaIds
        )
    }

    /**
     * Receives position updates for this page.
     */
    open fun handleUpdate(update: PositionUpdate<*>) = handleScrollUpdate(update)

    /**
     * Configures the schedule recycler view.
     */
    protected open fun getRecyclerView(): RecyclerView {
        val recycler = findViewById<RecyclerView>(R.id.schedule_recycler)
        recycler.apply {
            val decoration = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
            // If the drawable is missing, the decoration keeps its default divider.
            ContextCompat.getDrawable(context, R.drawable.schedule_divider_ios)
                ?.let { drawable -> decoration.setDrawable(drawable) }
            addItemDecoration(decoration)
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    // A user drag clears the flag, so the user's own scrolling is reported again
                    // even during a day-selection scroll.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        sessionScrollingFromDaySelection = false
                    }
                    super.onScrollStateChanged(recyclerView, newState)
                }
            })
            layoutManager = this@SchedulePage.layoutManager
            isNestedScrollingEnabled = true
            setPreserveFocusAfterLayout(true)
            itemViewCacheSize = 20
        }
        return recycler
    }

    /**
     * Events that tell which day is currently active, as per the session page. Events
     * are typed with three items:
     *
     * 1. The adapter position of the first visible item.
     * 2. The key of that item.
     * 3. The day of that item.
     */
    open fun getScrollingObservable(): Observable<Triple<Int, Any?, ZonedDateTime?>> =
        scrollingSubject

    protected open fun setEmptyViewState(resId: Int?) {
        if (resId != null) {
            scheduleEmptyView.setState(resId)
            scheduleEmptyView.visibility = View.VISIBLE
            scheduleList.visibility = View.GONE
        } else {
            scheduleEmptyView.visibility = View.GONE
            scheduleList.visibility = View.VISIBLE
        }
    }
}
