/*
 * Callbacks the presenter drives. After a load, showContent is followed by setViewModels.
 * Otherwise showError is followed by either the login empty state or the retry empty state.
 */
package e.c.websurveys.ui

import android.graphics.drawable.Drawable
import app.callback.CallbackBase

interface WebSurveysView : CallbackBase {
    fun showContent()

    fun showError()

    fun showEmptyStateWithAttendeeAction(drawable: Drawable?, title: String?, message: String?, actionTitle: String?)

    fun showEmptyStateWithRetry(drawable: Drawable?, title: String?, message: String?, actionTitle: String?)

    fun setViewModels(viewModels: List<WebSurveysListViewModel>)
}
