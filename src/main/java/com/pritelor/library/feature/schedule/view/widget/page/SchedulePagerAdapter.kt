/*
 * Feeds a ViewPager with schedule pages built from a list of page view models, and keeps each live
 * page view in a map keyed by its position. instantiateItem creates and binds a page, then
 * forwards that page's scroll positions as intents through one shared subject. updatePages and
 * dispatchUpdate push new models and position updates only to pages in that map. dispose clears
 * the bindings and the map.
 */
package com.pritelor.library.feature.schedule.view.widget.page

import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.viewpager.widget.PagerAdapter
import actions.core.ActionItem
import app.core.action.registry.ActionRegistry
import app.schedule.ScheduleComponent
import app.schedule.ScheduleFullViewComponent
import com.pritelor.library.feature.schedule.view.intent.MviScheduleIntent
import com.pritelor.library.feature.schedule.view.session.SchedulePageViewModel
import com.pritelor.library.feature.schedule.view.position.PositionData
import com.pritelor.library.feature.schedule.view.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.position.PositionViewModel
import com.selbero.azimov.agenda.LogUtil
import io.reactivex.Maybe
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.subjects.PublishSubject
import java.util.HashMap
import kotlinx.coroutines.CoroutineScope

internal open class SchedulePagerAdapter(
	protected open val context: Context,
	protected open val appComponent: ScheduleComponent,
	protected open val screenComponent: ScheduleFullViewComponent,
	protected open val actionRegistry: ActionRegistry,
	protected open val loginOnClick: () -> Unit,
	protected open val onUpdate: (ActionItem) -> Unit,
	protected open val backgroundScope: CoroutineScope
) : PagerAdapter() {
	/**
	 * Stays null until the first updatePages call, so getCount reports 0 and getPageTitle returns
	 * null before then.
	 */
	protected open var pages: List<SchedulePageViewModel>? = null
	protected open val intentSubject = PublishSubject.create<MviScheduleIntent>()
	/**
	 * Holds only the pages the pager has instantiated. instantiateItem adds entries and
	 * destroyItem removes them, so updates skip pages that have been destroyed.
	 */
	protected open val schedulePages = HashMap<Int, SchedulePage>()
	protected open val disposables = CompositeDisposable()

	fun getIntents(): Observable<MviScheduleIntent> = intentSubject

	fun updatePages(newPages: List<SchedulePageViewModel>, positionData: PositionData?): Maybe<PositionData> {
		pages = newPages

		// Each live page receives the model at its own position, so the new list must reach the
		// highest live position or the lookup throws.
		val completableArray = schedulePages.keys.map { key ->
			schedulePages[key]?.submitPageViewModel(newPages[key], positionData)
		}

		notifyDataSetChanged()
		// Resolves with the first PositionData any page emits. With no live pages the merge is
		// empty, and the Maybe completes without a value.
		return Maybe.merge(completableArray).firstElement()
	}

	/**
	 * Only PageSelected updates are routed, to the page at their pagePosition; any other kind, or
	 * a position with no live page, is dropped.
	 */
	fun dispatchUpdate(update: PositionUpdate<*>) {
		(update.position as? PositionViewModel.PageSelected)
			?.let { selected ->
				schedulePages[selected.pagePosition]?.handleUpdate(update)
			}
	}

	override fun destroyItem(container: ViewGroup, position: Int, view: Any) {
		container.removeView(view as? View)
		schedulePages.remove(position)
	}

	override fun getCount(): Int {
		return pages?.size ?: 0
	}

	override fun getPageTitle(position: Int): CharSequence? {
		return pages?.get(position)?.name
	}

	/**
	 * Returns the SchedulePage itself as the page object, which isViewFromObject compares against.
	 * Bind errors are logged and turned into completion, so a failing page never signals an error.
	 * Scroll tuples become PositionChanged intents tagged with this page's position.
	 */
	override fun instantiateItem(container: ViewGroup, position: Int): Any {
		return SchedulePage(context)
			.apply {
				container.addView(this)
				schedulePages[position] = this

				// Bind the page to its view model
				pages?.get(position)
					?.let { pageViewModel: SchedulePageViewModel ->
						disposables += initView(
							appComponent,
							screenComponent,
							actionRegistry,
							onUpdate,
							loginOnClick,
							pageViewModel,
							backgroundScope
						)
							.doOnError { error -> LogUtil.logTaggedErrorWithThrowable("SchedulePagerAdapter", "Failed to bind schedule page $position", error) }
							.onErrorComplete()
							.observeOn(AndroidSchedulers.mainThread())
							.subscribeBy(onSuccess = {})
					}

				// From scrolling with page views
				scrollingObservable.distinctUntilChanged()
					.map { (index, item, time) ->
						MviScheduleIntent.PositionChanged(
							PositionViewModel.PageSelected(index, item, position, time)
						)
					}
					.subscribe(intentSubject)
			}
	}

	override fun isViewFromObject(view: View, `object`: Any): Boolean {
		return view == `object`
	}

	/**
	 * clear rather than dispose leaves the CompositeDisposable usable, so pages bound later are
	 * still tracked.
	 */
	fun dispose() {
		disposables.clear()
		schedulePages.clear()
	}
}
