/*
 * refresh cancels any load still running. When no attendee is fully logged in, it shows the login
 * empty state and stops. Otherwise it reads all surveys on the io scheduler and builds the tabs on
 * the main thread: pending always, and completed only when the setting allows. A read failure
 * shows the error empty state with a retry action. The view may be null, and each call to it is
 * then skipped.
 */
package e.c.websurveys.ui

import com.platform.core.presenter.BasePresenter
import com.selbero.azimov.services.AttendeeApi
import e.c.websurveys.WebSurveysComponent
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * Shows the login state until an attendee is logged in, then the pending tab (and the completed
 * tab unless the setting hides it), or the error state with a retry when the surveys can't be read.
 */
open class WebSurveysPresenter(
    private val component: WebSurveysComponent,
    private val attendeeApi: AttendeeApi
) : BasePresenter<WebSurveysView>() {

    private var loading: Disposable? = null

    open fun refresh() {
        val strings = component.getStrings()
        // Disposing the previous load keeps an older result from reaching the view after a newer
        // refresh.
        loading?.dispose()
        // Not logged in: showError first, then the login empty state; nothing is loaded.
        if (!attendeeApi.isFullyLoggedIn()) {
            view?.showError()
            view?.showEmptyStateWithAttendeeAction(strings.getLoginImage(), strings.getLoginTitle(),
                strings.getLoginSubtitle(), strings.getLoginButtonTitle())
            return
        }
        // The survey stream is gathered into one list by toList, so the tabs are built once, after
        // every survey has arrived.
        loading = component.getSurveyRepository().getSurveys()
            .toList()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ surveys ->
                fun tab(title: String, completed: Boolean) = WebSurveysListViewModel(title,
                    surveys.filter { it.isComplete == completed }.map { WebSurveysListViewModel.SurveyList.Item(it.title, it.url) },
                    completed)
                // Each survey lands in exactly one tab by isComplete: with three surveys, one of
                // them complete, pending gets two and completed gets one.
                val tabs = listOf(tab(strings.getPendingTabTitle(), false)) +
                    if (strings.isShowCompletedTab()) listOf(tab(strings.getCompletedTabTitle(), true)) else emptyList()
                view?.showContent()
                view?.setViewModels(tabs)
            }, {
                // Any read error replaces the content with the error empty state and its retry
                // button.
                view?.showError()
                view?.showEmptyStateWithRetry(strings.getErrorImage(), strings.getErrorTitle(),
                    strings.getErrorSubtitle(), strings.getErrorButtonTitle())
            })
    }
}
