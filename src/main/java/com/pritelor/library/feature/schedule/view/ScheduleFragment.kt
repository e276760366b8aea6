/*
 * Shows a schedule as a day selector above a tabbed ViewPager of pages, driven by an MVI view
 * model shared across the activity. User input (page swipes, day picks, intents from the page
 * adapter, auth callbacks and action clicks) goes through onIntent to the view model. View states
 * come back on the main thread to the base class's render, and the loading, error, empty and
 * content hooks are overridden here. Content rendering rebuilds days and pages only on first load
 * or a forced render, then applies position updates, the title, the filter menu selection,
 * take-over actions and login requests. Adapters are created in onAttach and onViewCreated,
 * subscriptions and the time receiver live from onStart to onStop, and the pager is torn down in
 * onDestroyView.
 */
package com.pritelor.library.feature.schedule.view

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
import androidx.viewpager.widget.ViewPager
import app.actions.ActionComponent
import app.core.action.dispatch
import actions.core.ActionItem
import app.callback.CallbackBase
import app.core.common.product.Product
import app.core.common.provider.provideConfig
import app.core.common.provider.provideScreenConfig
import app.core.feature.agenda.filter.menu.ActionMenuFactory
import app.core.feature.agenda.filter.menu.action.ActionMenu
import app.core.feature.agenda.schedule.R
import app.schedule.ScheduleComponent
import app.schedule.ScheduleFullViewComponent
import app.schedule.model2.AuthStatus
import app.core.feature.agenda.schedule.tracking.SchedulePageChangeListener
import app.core.feature.agenda.schedule.tracking.ScheduleScreen
import com.pritelor.library.feature.schedule.view.common.emptystate.EmptyStateBinder
import com.pritelor.library.feature.schedule.view.common.setGone
import com.pritelor.library.feature.schedule.view.common.setVisible
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.session.ScheduleDataViewModel
import com.pritelor.library.feature.schedule.view.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.state.ScheduleEvent
import com.pritelor.library.feature.schedule.view.state.ScheduleStatus
import com.pritelor.library.feature.schedule.view.state.ScheduleViewState
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.library.feature.schedule.view.widget.day.DaySelector
import com.pritelor.library.feature.schedule.view.widget.day.DaySelectorAdapter
import com.pritelor.library.feature.schedule.view.widget.page.SchedulePagerAdapter
import com.google.android.material.tabs.TabLayout
import com.selbero.azimov.agenda.updates.ScreenViewTracker
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.view.emptyview.EmptyView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.addTo
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.time.temporal.ChronoUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

open class ScheduleFragment() : ScheduleFragmentBase<ScheduleDataViewModel, MviScheduleIntent, ScheduleViewState, ScheduleEvent>(), CallbackBase {
  protected open lateinit var daySelector: DaySelector
  protected open lateinit var daySelectorDivider: View
  protected open lateinit var tabLayout: TabLayout
  protected open lateinit var viewPager: ViewPager
  protected open lateinit var tabContainer: View
  protected open var pageAdapter: SchedulePagerAdapter? = null
  /**
   * False until a content state has been rendered, and reset by the loading, error and empty
   * hooks, so the next content state takes the full first-load path.
   */
  protected open var loaded = false
  /**
   * Day currently shown in the activity title, truncated to midnight, so the title is only
   * reformatted when the day changes.
   */
  protected open var currentDate: ZonedDateTime? = null
  protected open var actionMenu: ActionMenu? = null
  /**
   * Filter id of the selected page, kept so a rebuilt options menu can reapply it.
   */
  protected open var selectedDayId: String? = null

  /**
   * Main-thread scope handed to SchedulePagerAdapter and cancelled in onDestroy, which stops any
   * coroutines the adapter started in it.
   */
  protected open val scope = CoroutineScope(Job() + Dispatchers.Main)
  protected open val config = provideConfig(Product.getInstance(), ScheduleComponent::class)
  protected open val themeSource = provideScreenConfig(Product.getInstance(), ScheduleFullViewComponent::class)
  protected open val actionHandler = provideConfig(Product.getInstance(), ActionComponent::class).registry
  protected open val timeFormatter: DateTimeFormatter by lazy {
    DateTimeFormatter.ofPattern(getString(R.string.schedule_date_format))
  }
  /**
   * Holds only the latest updatePages subscription, because it is cleared before each new one is
   * added.
   */
  protected open val disposables = CompositeDisposable()

  /**
   * onNone and onCancel both map to NOT_AUTHENTICATED, and onSuccess maps to AUTHENTICATED
   * whatever its boolean says.
   */
  protected open val authListener = object : AttendeeApi.ResultCallback {
    override fun onNone() {
      onIntent(MviScheduleIntent.AuthChange(AuthStatus.NOT_AUTHENTICATED))
    }

    override fun onCancel() {
      onIntent(MviScheduleIntent.AuthChange(AuthStatus.NOT_AUTHENTICATED))
    }

    override fun onSuccess(success: Boolean) {
      onIntent(MviScheduleIntent.AuthChange(AuthStatus.AUTHENTICATED))
    }
  }
  /**
   * Binds the empty view with the theme's filter state before handing it to the base class.
   */
  override fun findEmptyView(view: View): EmptyView? {
    return view.findViewById<EmptyView>(R.id.ev_schedule).also {
      EmptyStateBinder.bindEmptyView(
        themeSource.filterState,
        null,
        it
      )
    }
  }

  /**
   * The provider is scoped to the activity, so other fragments of that activity get the same view
   * model. Because the lazy is per fragment instance, each new fragment calls initialize again on
   * that shared model when it has a navigation uri.
   */
  open val viewModel: ScheduleViewModel by lazy {
    ViewModelProvider(requireActivity(), this.themeSource.createSessionList())
      .get(ScheduleViewModel::class.java)
      .also { viewModel ->
        // restore the position encoded in the navigation uri
        navigation?.uri?.let { uri ->
          viewModel.initialize(themeSource.scheduleDisplayState.parseUri(uri))
        }
      }
  }

  /**
   * Re-selects today on every minute tick or clock change, so the selector moves across midnight
   * while the fragment is started.
   */
  protected open val timeTickReceiver = object : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
      selectToday()
    }
  }
  protected open val pageChangeListener = object : ViewPager.SimpleOnPageChangeListener() {
    override fun onPageSelected(position: Int) {
      // Reports the new page index together with the day the day selector currently has selected.
      onIntent(MviScheduleIntent.UpdatePosition(PositionViewModel.PagePosition(position, this@ScheduleFragment.daySelectorAdapter.selectedDay?.date)))
    }
  }
  override fun onAttach(context: Context) {
    super.onAttach(context)

    // Created here rather than in onViewCreated because it is lateinit and is used by
    // onViewCreated and by pageChangeListener.
    daySelectorAdapter = DaySelectorAdapter(themeSource.scheduleToolbar, config.scheduleConfig)
  }

  override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
    super.onCreateOptionsMenu(menu, inflater)

    // The action menu is built only when filters are not shown. Any previous menu is cleared
    // before it is replaced, and the stored selectedDayId is reapplied because the menu can be
    // rebuilt after a page was already selected.
    if (!config.scheduleConfig.showFilters) {
      actionMenu?.clear()
      actionMenu = Product.getInstance().getProvider(ActionMenuFactory::class.java).createMenu(menu, requireActivity())
      actionMenu?.setSelectedId(selectedDayId)
    }
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)
    daySelector = view.findViewById(R.id.ds_days)
    daySelectorDivider = view.findViewById(R.id.day_selector_divider)
    tabContainer = view.findViewById(R.id.fl_tab_container)

    daySelector.setUpAdapter(daySelectorAdapter)

    tabLayout = view.findViewById(R.id.tl_schedule)
    viewPager = view.findViewById(R.id.vp_schedule)
    pageAdapter = SchedulePagerAdapter(requireContext(), config, themeSource, actionHandler, onRequested, onActionClicked, scope)
    viewPager.adapter = pageAdapter
    tabLayout.setupWithViewPager(viewPager)
    viewPager.addOnPageChangeListener(pageChangeListener)
    viewPager.addOnPageChangeListener(pagerAdapter)

    applyTheme(themeSource.scheduleToolbar)
  }
  override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
    // The toolbar theme is applied to the context before inflation so the layout picks it up.
    themeSource.scheduleToolbar.applyTo(requireContext())

    return inflater.inflate(R.layout.fragment_schedule, container, false)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Cancelling the scope stops work started by the page adapter, which outlives each view.
    scope.coroutineContext.cancel()
    actionMenu?.clear()
    actionMenu = null
  }

  override fun onDestroyOptionsMenu() {
    super.onDestroyOptionsMenu()
    actionMenu?.clear()
    actionMenu = null
  }

  override fun onDestroyView() {
    super.onDestroyView()
    // Listeners and the adapter are detached because the views are recreated. pageAdapter is
    // nulled, so the null-safe calls in onStart and renderContent skip it until a new one exists.
    viewPager.removeOnPageChangeListener(pageChangeListener)
    viewPager.removeOnPageChangeListener(pagerAdapter)
    viewPager.adapter = null
    tabLayout.setupWithViewPager(null)
    pageAdapter?.dispose()
    pageAdapter = null
  }

  override fun onResume() {
    super.onResume()

    notifyNavigation()
    pagerAdapter.dispose()
  }

  override fun onStart() {
    super.onStart()
    // Drops subscriptions left from an earlier start, so a restart does not stack duplicate
    // renders.
    subscriptions.clear()
    viewModel.scheduleViewStates()
      .subscribeOn(Schedulers.io())
      .observeOn(AndroidSchedulers.mainThread())
      .subscribeBy(onError = ::renderError, onNext = ::render)
      .addTo(subscriptions)
    selectToday()

    pageAdapter?.intents?.subscribeBy(onError = ::renderError, onNext = ::onIntent)?.addTo(subscriptions)
    daySelector.itemSelectedObservable.subscribeBy(onError = ::renderError, onNext = { dayPosition -> onIntent(MviScheduleIntent.UpdatePosition(dayPosition)) }).addTo(subscriptions)
    activity?.apply {
      registerReceiver(
        timeTickReceiver,
        IntentFilter().apply {
          addAction(Intent.ACTION_TIME_TICK)
          addAction(Intent.ACTION_TIME_CHANGED)
        })
    }
  }

  override fun onStop() {
    super.onStop()
    // Pairs with the registration in onStart.
    activity?.unregisterReceiver(timeTickReceiver)
  }

  protected open fun notifyNavigation() {
    navigation?.run { ScreenViewTracker.trackScreenViewAlternate(ScheduleScreen(this)) }
  }

  /**
   * A null time falls back to the navigation title. Otherwise times of 09:00 and 17:30 on the same
   * day both truncate to midnight, and the second call leaves the title as it is.
   */
  protected open fun updateTitle(time: ZonedDateTime?) {
    val truncated = time?.truncatedTo(ChronoUnit.DAYS)
    when {
      truncated == null -> requireActivity().title = navigation?.title
      truncated != currentDate -> {
        currentDate = truncated
        requireActivity().title = truncated.format(timeFormatter)
      }
    }
  }

  protected open fun onIntent(intent: MviScheduleIntent) {
    viewModel.sendIntent(intent)
  }

  protected open fun selectToday() {
    // The current time in the configured schedule zone is cut to midnight, so 14:37 becomes 00:00
    // of the same day there.
    daySelectorAdapter.setDay(ZonedDateTime.now(ZoneId.of(config.scheduleConfig.timeZone)).truncatedTo(ChronoUnit.DAYS))
  }

  /**
   * Hides all content views and resets loaded so the next content state rebuilds days and pages.
   * It also clears the page-change tracking listener. renderError and onEmpty do the same.
   */
  override fun onLoading() {
    super.onLoading()
    daySelector.setGone()
    daySelectorDivider.setGone()
    tabLayout.setGone()
    viewPager.setGone()
    loaded = false
    pagerAdapter.clear()
  }

  override fun renderError(e: Throwable?) {
    super.renderError(e)
    // Only logs when a throwable is present. A null message is logged as an empty string.
    e?.let { LogUtil.logDebugWithError("ScheduleFragment", it.message ?: "", it) }
    daySelector.setGone()
    daySelectorDivider.setGone()
    tabLayout.setGone()
    viewPager.setGone()
    loaded = false
    pagerAdapter.clear()
  }

  override fun onEmpty() {
    super.onEmpty()
    daySelector.setGone()
    daySelectorDivider.setGone()
    tabLayout.setGone()
    viewPager.setGone()
    loaded = false
    pagerAdapter.clear()
  }

  protected open fun handleActionState(state: ScheduleViewState) {
    // Only ActionRequired states carry an action to run.
    if (state.status !is ScheduleStatus.ActionRequired) {
      return
    }
    val actionModel = (state.status as ScheduleStatus.ActionRequired).actionModel
    // When dispatch returns true, consuming the action is left to its callback, which reports the
    // result it receives. Otherwise the action is consumed at once with itself as the result.
    if (actionHandler.dispatch(requireActivity(), actionModel) {
      onIntent(MviScheduleIntent.ConsumeTakeOverAction(actionModel, it))
    }) {
      return
    }
    onIntent(MviScheduleIntent.ConsumeTakeOverAction(actionModel, actionModel))
  }

  override fun renderContent(viewState: ScheduleViewState) {
    stateLayoutView.setState(0)
    stateLayoutView.setGone()
    daySelector.setVisible()
    daySelectorDivider.setVisible()
    tabLayout.setVisible()
    viewPager.setVisible()

    // Captured before loaded is set at the end, so the whole render sees one value.
    val firstLoad = !loaded

    viewState.data?.apply {
      if (viewState.forceRender || firstLoad) {
        daySelector.setDays(days)
        viewPager.currentItem = viewState.positionData?.pagePosition?.pageIndex ?: 0

        pages.apply {
          pagerAdapter.setPages(pages)
          // On success the tracking listener is detached while the page is set programmatically,
          // then told about the page once by hand. It is reattached in between. PageSelected
          // updates are then dispatched here, because the pages were just rebuilt.
          pageAdapter?.updatePages(pages, viewState.positionData)?.observeOn(AndroidSchedulers.mainThread())?.subscribeBy(
            onError = { renderError(it) },
            onSuccess = { data ->
              val page = data.pagePosition.pageIndex
              viewPager.removeOnPageChangeListener(pagerAdapter)
              viewPager.currentItem = page
              viewPager.addOnPageChangeListener(pagerAdapter)
              pagerAdapter.onPageSelected(page)

              data.updates?.forEach { update ->
                if (update.update is PositionViewModel.PageSelected) {
                  pageAdapter?.dispatchUpdate(update)
                }
              }
            }
          )?.apply {
            // Disposing the previous pending update means only the latest page set can move the
            // pager.
            disposables.clear()
            addTo(disposables)
            addTo(subscriptions)
          }
        }
      }
    }

    // apply pending position updates
    (viewState.positionData)?.run {

      // On first load the selector is placed at the state's day before any incremental day updates
      // are applied.
      if (firstLoad) {
        daySelector.handleUpdate(PositionUpdate(dayPosition, false))
      }

      updates?.forEach { update ->
        when (update.update) {
          is PositionViewModel.DayPosition -> daySelector.handleUpdate(update)

          // page selections are dispatched here only when the pages were not re-rendered
          is PositionViewModel.PageSelected -> {
            if (viewState.forceRender == false && !firstLoad) {
              pageAdapter?.dispatchUpdate(update)
            }
          }
        }
      }
      updateTitle(dayPosition.date)
    }

    // The menu highlight follows the filter id of the page at the current index and is only
    // touched when that id changes.
    viewState.positionData?.pagePosition?.pageIndex?.let { position ->
      viewState.data?.pages?.get(position)?.let { page ->
        if (selectedDayId != page.filterId) {
          selectedDayId = page.filterId
          actionMenu?.setSelectedId(selectedDayId)
        }
      }
    }

    handleActionState(viewState)

    // Set only after all steps above, so later states take the incremental path.
    loaded = true

    if (viewState.authStatus == AuthStatus.REQUESTED) {
      // Login only starts while the state says REQUESTED, and AUTHENTICATING is sent to the view
      // model right after starting it.
      AttendeeApi.getInstance().login(activity, authListener)
      onIntent(MviScheduleIntent.AuthChange(AuthStatus.AUTHENTICATING))
    }
  }

  protected open fun applyTheme(theme: ScheduleTheme) {
    daySelector.setBackgroundColor(theme.dayBackgroundColor)
    tabLayout.setTabTextColors(theme.tabTextColor, theme.tabSelectedTextColor)
    tabLayout.setSelectedTabIndicatorColor(theme.tabIndicatorColor)
    tabLayout.setBackgroundColor(theme.tabBackgroundColor)
    daySelectorDivider.setBackgroundColor(theme.dividerColor)
    tabContainer.setBackgroundColor(theme.tabContainerColor)
  }

  /**
   * Page-change tracking listener, attached to the pager next to pageChangeListener.
   */
  protected open val pagerAdapter = SchedulePageChangeListener()
  protected open lateinit var daySelectorAdapter: DaySelectorAdapter
  /**
   * Passed to the page adapter. A page asking for sign-in becomes a REQUESTED auth change, which
   * renderContent then turns into a login.
   */
  protected open val onRequested: () -> Unit = { this.onIntent(MviScheduleIntent.AuthChange(AuthStatus.REQUESTED)) }
  /**
   * Passed to the page adapter, which forwards clicked actions to the view model.
   */
  protected open val onActionClicked: (ActionItem) -> Unit = { this.onIntent(MviScheduleIntent.ExecuteAction(it)) }
}
