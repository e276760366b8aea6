/*
 * Manages selecting match views and rating single matches. A long click starts a support action
 * mode, and while `actionMode` is non-null, clicks add views to or remove them from
 * `selectedViews`. The save action sends the selected matches to the download use case and emits
 * `true` on `selectionSubject`. Outside selection mode, a match click opens a rating dialog whose
 * answer goes to the remote use case, and the result is shown as a snackbar. The activity is held
 * weakly, and all subscriptions live in `disposables`: `close()` cancels them and leaves the
 * controller reusable, while `clear()` disposes them for good.
 */
package app.recommendations.cell

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.view.Menu
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import com.pritelor.library.feature.recommendations.CellViewIds
import com.pritelor.library.feature.recommendations.MenuIds
import com.pritelor.library.feature.recommendations.app.data.remote.RecommendationRatingNotSupportedException
import app.recommendation.sync.RatingRequest
import app.matches.feature.RecommendationFeatureApi
import com.pritelor.library.feature.recommendations.screen.view.model.ItemViewModel
import com.pritelor.library.feature.recommendations.screen.view.model.MatchViewModelFactory
import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.agenda.MessageDuration
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import java.lang.ref.WeakReference

/**
 * Controls selection on matches
 */
internal class MatchSelectionController(private val component: RecommendationFeatureApi,
                                        private val viewModelFactory: MatchViewModelFactory,
                                        private val source: String?,
                                        activity: Activity?) {

    /**
     * The context action mode
     */
    private var actionMode: ActionMode? = null

    /**
     * Selected views set
     */
    private val selectedViews = HashSet<MatchItemBase>()

    /**
     * Activity reference
     */
    private val activityRef = WeakReference<AppCompatActivity>(activity?.let {
        // Only an `AppCompatActivity` can start a support action mode, so any other activity
        // leaves the reference empty and every activity-based feature quietly does nothing.
        if (it is AppCompatActivity) {
            it
        } else {
            null
        }
    })

    /**
     * Subscriptions container
     */
    private val disposables: CompositeDisposable = CompositeDisposable()

    /**
     * Selection subject
     */
    private val selectionSubject: BehaviorSubject<Boolean> = BehaviorSubject.create()

    /**
     * Emits when the selected matches were saved
     */
    fun getSelectionObservable(): Observable<Boolean> {
        // A `BehaviorSubject` replays its latest value, so a subscriber that arrives after a save
        // still receives `true`; the code shown never emits `false`.
        return selectionSubject
    }

    /**
     * The action mode callback, provides actions
     */
    private val actionModeCallback = object : ActionMode.Callback {
        override fun onDestroyActionMode(mode: ActionMode) {
            // Runs however the mode ends, by the save action or by dismissal, so the next long
            // click can start a fresh mode with no views still marked.
            actionMode = null

            selectedViews.forEach {
                it.isActivated = false
            }

            selectedViews.clear()
        }

        override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
            // Returning true lets the mode appear; false would cancel it.
            mode.menuInflater.inflate(MenuIds.matchSelection, menu)
            return true
        }

        override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
            if (item.itemId == CellViewIds.actionSave) {
                // Iterates a `HashSet`, so the order of the saved matches is not defined.
                saveMatches(selectedViews.map {
                    it.match
                })

                // Finishing calls `onDestroyActionMode`, which empties `selectedViews`; this is
                // safe because the list passed to `saveMatches` was already built.
                actionMode?.finish()

                return true
            }

            // Returning false leaves any other menu item unhandled.
            return false
        }

        override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean {
            // False tells the framework the menu was not changed.
            return false
        }
    }

    /**
     * Saves the selected matches
     */
    private fun saveMatches(viewModels: List<ItemViewModel>) {
        // Subscribes on the io scheduler with no `observeOn`, so `selectionSubject` emits on a
        // background thread and UI subscribers must switch threads themselves.
        disposables.add(component.recommendations.createDownloadUseCase()
                .execute(viewModelFactory.toDomain(viewModels))
                .subscribeOn(Schedulers.io())
                .subscribe(Action { selectionSubject.onNext(true) }, Consumer<Throwable> {
                    // A failed download leaves the matches unsaved and emits nothing.
                }))
    }

    /**
     * Starts the selection mode on long click
     */
    val longClickListener: View.OnLongClickListener = View.OnLongClickListener { v ->
        if (actionMode == null) {
            // Without an activity no mode starts, yet the view is still toggled below.
            val currentActivity = activityRef.get()
            when(currentActivity) {
                null -> {
                    actionMode = null
                }
                else -> {
                    actionMode = currentActivity.startSupportActionMode(actionModeCallback)
                }
            }

            toggleSelection(v)
            // Consuming the long press stops Android from also treating it as a click.
            true
        } else {
            // Returning false while a mode is active lets the press continue as a normal click,
            // which `clickListener` turns into a toggle.
            false
        }
    }

    /**
     * The click listener
     */
    val clickListener: View.OnClickListener = View.OnClickListener { v ->
        if (actionMode != null) {
            // In selection mode a tap toggles the view; otherwise the view handles its own click.
            toggleSelection(v)
        } else {
            (v as MatchItemBase).onClick(v)
        }
    }

    /**
     * The match view click listener
     */
    val matchViewListener: MatchItemBase.ClickListener = MatchItemBase.ClickListener { matchView ->
        if (actionMode != null) {
            toggleSelection(matchView)
        } else {
            // Rating is only offered outside selection mode.
            showRatingDialog(matchView.match)
        }
    }

    /**
     * Shows a long snackbar with the given text
     */
    private fun showLongSnackbar(text: String) {
        activityRef.get()?.apply {
            // `fromActivity` may return null, and the `?.apply` chain then skips setting text,
            // duration and showing.
            MessageBuilder.fromActivity(this)?.apply {
                setText(text)
            }?.apply {
                setDuration(MessageDuration.SnackbarDuration.LONG)
            }?.apply {
                show()
            }
        }
    }

    /**
     * Rating snackbar
     */
    private fun showRatingSnackbar(success: Boolean) {
        activityRef.get()?.apply {
            val message = if (success) {
                // `success` is the rating that was sent: true picks the positive message, false
                // the negative one.
                component.strings.positiveConfirmationMessage
            } else {
                component.strings.negativeConfirmationMessage
            }

            MessageBuilder.fromActivity(this)?.apply {

                setText(message)
            }?.apply {
                setDuration(MessageDuration.SnackbarDuration.SHORT)
            }?.apply {
                show()
            }
        }
    }

    /**
     * Shows the rating dialog
     */
    private fun showRatingDialog(item: ItemViewModel) {
        // Nothing is shown when the factory gives no rating request for the item or the activity
        // is gone.
        viewModelFactory.toRatingRequest(item)?.let { request ->
            activityRef.get()?.let { activity ->

                val strings = component.strings
                AlertDialog.Builder(activity)
                        .setTitle(strings.alertTitle)
                        .setMessage(strings.alertMessage)
                        .setPositiveButton(strings.positiveButton, object :
                                DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // The positive button sends `true` and the negative button
                                // `false`; the neutral button has no listener, so it only
                                // dismisses.
                                submitRating(request, true)
                            }
                        })
                        .setNegativeButton(strings.negativeButton, object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                submitRating(request, false)
                            }
                        })
                        .setNeutralButton(strings.cancelButton, null)
                        .show()
            }
        }
    }

    /**
     * Submits the new rating
     */
    private fun submitRating(item: RatingRequest, rating: Boolean) {
        // A null `source` is sent as an empty string.
        disposables.add(component.recommendations.createRemoteUseCase()
                .save(source.orEmpty(), item, rating)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Action {
                    showRatingSnackbar(rating)
                }, Consumer<Throwable> {
                    // This exception gets a fixed English text; every other error uses the
                    // localized failure message.
                    if (it is RecommendationRatingNotSupportedException) {
                        showLongSnackbar("The ratings feature is not supported by this source")
                    } else {
                        showLongSnackbar(component.strings.notSuccessfulResponseMessage)
                    }
                }))
    }

    /**
     * Toggles the selection state
     */
    private fun toggleSelection(view: View) {
        // Flag and set membership change together: the first call activates and adds the view, and
        // the second deactivates and removes it.
        view.isActivated = !view.isActivated

        val indicator = view as MatchItemBase
        // `add` returns false when the view is already present, which means it is the one to
        // remove.
        if (!selectedViews.add(indicator)) {
            selectedViews.remove(indicator)
        }
    }

    /**
     * Releases the activity, the selection and the subscriptions
     */
    fun clear() {
        activityRef.clear()
        selectedViews.clear()

        // After `dispose`, RxJava disposes anything later added to the container at once, so saves
        // and ratings made afterwards are cancelled immediately.
        disposables.dispose()
    }

    /**
     * Finishes the action mode and clears the subscriptions
     */
    fun close() {
        // `finish` runs `onDestroyActionMode`, which unmarks and clears the selection.
        actionMode?.finish()
        actionMode = null

        // `clear` cancels pending work but, unlike `dispose`, accepts new subscriptions.
        disposables.clear()
    }

}
