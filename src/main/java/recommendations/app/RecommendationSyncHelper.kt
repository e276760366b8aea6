/*
 * Runs the listing use case of the registered RecommendationsAppComponent once, in the background,
 * with an empty RecommendationUpdate. The result is only logged, and any CompositeException is
 * broken out into its inner errors.
 */
package recommendations.app

import android.annotation.SuppressLint
import app.component.shortcut.Product
import app.recommendation.sync.RecommendationUpdate
import com.selbero.azimov.agenda.LogUtil
import io.reactivex.exceptions.CompositeException
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

class RecommendationSyncHelper {

    @SuppressLint("CheckResult")
    fun sync() {
        // The component is fetched from the Product singleton on each call. The returned
        // subscription is dropped, so the sync cannot be cancelled from here.
        Product.getInstance()
            .getComponent(RecommendationsAppComponent::class.java)
            .createListingUseCase()
            .update(RecommendationUpdate())
            .subscribeOn(Schedulers.io())
            .observeOn(Schedulers.io())
            .subscribe(SyncSuccessAction, SyncErrorHandler)
    }

    private object SyncSuccessAction : Action {
        override fun run() {
            LogUtil.logVerbose("RecommendationSyncHelper", "syncRecommendations: SUCCESS")
        }
    }

    private object SyncErrorHandler : Consumer<Throwable> {
        override fun accept(throwable: Throwable?) {
            LogUtil.logVerbose("RecommendationSyncHelper", "syncRecommendations: ERROR: $throwable")

            // Each wrapped error is logged on its own line with its index, for example "exception
            // 0: …".
            if (throwable is CompositeException) {
                throwable.exceptions
                    .forEachIndexed { index, error ->
                        LogUtil.logVerbose("RecommendationSyncHelper", "    exception $index: $error")
                    }
            }
        }
    }
}
