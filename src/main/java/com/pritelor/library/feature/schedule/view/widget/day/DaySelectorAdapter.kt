/*
 * Adapter for the day strip that keeps one selected index and today's date, and turns taps into
 * selection events that DaySelector reads. Each bound holder gets one click subscription that
 * finds its day by date, updates the selection and emits a DayPosition. replaceItems computes the
 * diff on an IO thread and applies it on the main thread, and the diff callback forces the
 * selected rows to rebind.
 */
package com.pritelor.library.feature.schedule.view.widget.day

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import app.common.schedule.feature.base.R
import app.schedule.config.ScheduleConfig
import com.pritelor.library.feature.schedule.view.session.ScheduleDay
import com.pritelor.library.feature.schedule.view.position.PositionViewModel
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import com.pritelor.mvi.view.MviListAdapter
import com.pritelor.mvi.view.MviViewHolder
import com.jakewharton.rxbinding2.view.clicks
import com.selbero.azimov.Controller
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.plusAssign
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import java.time.ZonedDateTime

@Suppress("MagicNumber")
open class DaySelectorAdapter(
  protected open val theme: ScheduleTheme,
  private val config: ScheduleConfig
) : MviListAdapter<ScheduleDay>() {

  open protected var today: ZonedDateTime? = null

  protected open val selectionSubject = PublishSubject.create<PositionViewModel.DayPosition>()

  protected open val pool = DayDateFormatter(Controller.getContext())

  /**
   * -1 means no day is selected.
   */
  private var selectedPosition = -1

  /**
   * At most one click subscription per holder, which is disposed on rebind and on recycle.
   */
  protected open val pendingClicks = mutableMapOf<MviViewHolder<ScheduleDay>, Disposable>()
  protected open val disposables = CompositeDisposable()

  /**
   * Null while nothing is selected or while the index lies outside the current list.
   */
  val selectedDay: ScheduleDay?
    get() = currentItems.getOrNull(selectedPosition)

  override fun createDiffCallback(oldList: List<ScheduleDay>, newList: List<ScheduleDay>): DiffUtil.Callback {
    return DaySelectorDiffCallback(
      oldList,
      newList,
      selectedPosition
    )
  }

  override fun onBindViewHolder(holder: MviViewHolder<ScheduleDay>, position: Int) {

    holder.itemView.isSelected = position == selectedPosition

    (holder as? DayViewHolder)?.setTodayDate(today)

    super.onBindViewHolder(holder, position)

    val itemDay = currentItems[position].date

    // A rebound holder must not keep the click subscription of its previous day
    pendingClicks[holder]?.dispose()

    pendingClicks[holder] =

        holder
            .itemView
            .clicks()
            .subscribe {

              // The index is looked up by date at tap time, so it stays right if the list changed
              // after binding; a day no longer present yields -1, which clears the selection.
              val selectedPosition = currentItems.indexOfFirst {
                it.date == itemDay
              }

              setSelectedPosition(selectedPosition)

              selectionSubject.onNext(
                PositionViewModel.DayPosition(
                  selectedPosition,
                  itemDay
                )
              )
            }
  }

  protected open class DaySelectorDiffCallback(
    oldList: List<ScheduleDay>,
    newList: List<ScheduleDay>,
    private val selectedPosition: Int
  ) : MviListAdapter.MviDiffCallback<ScheduleDay>(oldList, newList) {

    /**
     * Rows at the selected index are always reported as changed, so with selection 3, row 3
     * rebinds and redraws its selected state even when its contents are equal.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {

      return super.areContentsTheSame(oldItemPosition, newItemPosition) &&
          oldItemPosition != selectedPosition &&
          newItemPosition != selectedPosition
    }

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
      // Rows count as the same item when their dates match.
      return oldList[oldItemPosition].date == newList[newItemPosition].date
    }
  }

  /**
   * The theme is applied once per created holder, and all holders share one date formatter.
   */
  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MviViewHolder<ScheduleDay> {

    return DayViewHolder(

        LayoutInflater
            .from(parent.context)
            .inflate(R.layout.item_day_selector, parent, false),

        pool
    )
        .apply {
          applyTheme(theme)
        }
  }

  override fun onViewRecycled(holder: MviViewHolder<ScheduleDay>) {
    super.onViewRecycled(holder)

    pendingClicks
        .remove(holder)
        ?.dispose()
  }

  fun getSelectionObservable(): Observable<PositionViewModel.DayPosition> = selectionSubject

  /**
   * Both the old and the new row rebind, so going from 2 to 5 notifies rows 2 and 5, and a -1 on
   * either side is skipped.
   */
  fun setSelectedPosition(position: Int) {

    val old = selectedPosition
    selectedPosition = position

    if (old >= 0) {
      notifyItemChanged(old)
    }

    if (position >= 0) {
      notifyItemChanged(position)
    }
  }

  override fun replaceItems(list: List<ScheduleDay>): Completable {

    // Disposing the earlier pending update keeps an older diff from being applied after a newer
    // one.
    disposables.clear()

    // The diff is calculated off the main thread and applied on it
    return Observable

        .just(createDiffCallback(currentItems, list))

        .map {
          DiffUtil.calculateDiff(it)
        }

        .subscribeOn(Schedulers.io())

        .observeOn(AndroidSchedulers.mainThread())

        .share()

        .also { updates ->

          disposables += updates.subscribe { result ->

            submitItems(list)
            // Items are submitted before dispatching, so rows rebound by the diff read the new
            // list.
            result.dispatchUpdatesTo(this)
          }

        }

        .ignoreElements()
  }

  /**
   * A changed date rebinds every row, since any of them may gain or lose the today mark.
   */
  open fun setDay(day: ZonedDateTime) {

    if (today != day) {
      today = day
      notifyDataSetChanged()
    }
  }
}
