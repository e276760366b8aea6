/*
 * Horizontal day strip built on RecyclerView, where setUpAdapter wires everything and must run
 * before setDays or handleUpdate, because both lateinit subjects are created there. Day lists from
 * setDays pass through a scan that adds a padding layout listener when the day count changes, then
 * go to the adapter's replaceItems. Taps reported by the adapter smooth-scroll the tapped day to
 * the center. Day updates from handleUpdate set the adapter's selection, then either scroll
 * smoothly or jump after the next layout.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import androidx.recyclerview.widget.RecyclerView
import com.pritelor.library.feature.schedule.view.session.ScheduleDay
import com.pritelor.library.feature.schedule.view.position.PositionUpdate
import com.pritelor.library.feature.schedule.view.position.PositionViewModel
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.subjects.PublishSubject

@Suppress("TooManyFunctions")
open class DaySelector @JvmOverloads constructor(
  context: Context,
  attrs: AttributeSet? = null,
  defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

  protected open val disposables = CompositeDisposable()
  /**
   * When false, the list stops intercepting touches, so it does not take over drags from its
   * children.
   */
  var canScroll = true
  open lateinit var setDaysPublishSubject: PublishSubject<List<ScheduleDay>>
  open lateinit var selectDayPublishSubject: PublishSubject<PositionUpdate<*>>

  open fun setUpAdapter(adapter: DaySelectorAdapter) {

    val selector = this

    setAdapter(adapter)
    layoutManager = DaySelectorLayoutManager(context)
    addItemDecoration(DaySpacingDecoration(0))
    itemAnimator = null

    setDaysPublishSubject = PublishSubject.create()
    selectDayPublishSubject = PublishSubject.create()

    // Drops the subscriptions of any earlier setup so a repeated call does not leave old streams
    // driving this view.
    disposables.clear()

    // The empty start value makes the first real list count as a size change, and
    // switchMapCompletable drops the previous replacement's Completable when a newer list arrives.
    disposables += setDaysPublishSubject
        .startWith(emptyList<ScheduleDay>())
        .distinctUntilChanged()
        .scan { old, new ->

          // A changed number of days needs a fresh layout pass before the padding is right
          if (old.size != new.size) {

            viewTreeObserver.addOnGlobalLayoutListener(
              DayPaddingLayoutListener(selector)
            )
          }

          new
        }
        .switchMapCompletable { adapter.replaceItems(it) }
        .subscribe({ }, { })

    disposables += itemSelectedObservable
        .subscribe {
          it.position?.toInt()?.let { position ->
            layoutManager?.startSmoothScroll(
              CenterSmoothScroller(context, position)
            )
          }
        }

    disposables += selectDayPublishSubject
        .distinctUntilChanged()
        .observeOn(AndroidSchedulers.mainThread())
        .subscribe {

          // A missing position becomes -1, which clears the selection and skips the scroll below.
          val position = (it.position as PositionViewModel.DayPosition).position?.toInt() ?: -1

          adapter.setSelectedPosition(position)

          (it.position as PositionViewModel.DayPosition).position?.toInt()?.let { position ->

            val manager = layoutManager as? DaySelectorLayoutManager

            // The scroll is skipped unless the layout manager is a DaySelectorLayoutManager.
            if (manager != null && manager.canScrollHorizontally()) {

              if (it.smoothScroll) {
                manager.startSmoothScroll(
                  CenterSmoothScroller(context, position)
                )

              } else {

                // DaySelectorLayoutManager.scrollToPosition needs a laid-out child, so the jump
                // waits for the next layout, and the listener removes itself so it runs once.
                viewTreeObserver.addOnGlobalLayoutListener(
                  object :  ViewTreeObserver.OnGlobalLayoutListener  {

                    override fun onGlobalLayout() {

                      manager.scrollToPosition(position)
                      viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                  }

                )

              }

            }

          }
        }
  }

  override fun onInterceptTouchEvent(e: MotionEvent?): Boolean {
    return canScroll && super.onInterceptTouchEvent(e)
  }

  fun setDays(days: List<ScheduleDay>) {
    setDaysPublishSubject.onNext(days)
  }

  fun handleUpdate(update: PositionUpdate<*>) {

    if (update.position is PositionViewModel.DayPosition) {
      selectDayPublishSubject.onNext(update)
    }
  }

  /**
   * Throws if no DaySelectorAdapter has been set yet.
   */
  val itemSelectedObservable: Observable<PositionViewModel.DayPosition>
    get() = (adapter as DaySelectorAdapter).getSelectionObservable()
}
