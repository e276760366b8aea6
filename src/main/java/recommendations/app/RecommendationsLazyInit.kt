/*
 * Runs when the recommendation component becomes available. It registers the "eventbase" API on
 * the component's remote registry, then tries to attach a schedule-page listener built from the
 * matches use case and the repository. If the schedule component cannot be loaded or found,
 * registration is skipped and only logged.
 */
package recommendations.app

import app.component.PayloadRunnable
import app.component.shortcut.Product
import app.extensions.getAppComponent2
import app.schedule.ScheduleComponent as ScheduleAppComponent
import com.pritelor.library.feature.recommendations.app.data.remote.DefaultRecommendationApi
import com.selbero.azimov.agenda.LogUtil
import schedule.recommendations.ScheduleRecommendationsUseCase

open class RecommendationsLazyInit : PayloadRunnable<RecommendationsAppComponent>() {

    override fun handle(component: RecommendationsAppComponent) {
        // The API gets the same settings instance that the component exposes.
        val eventbaseApi = DefaultRecommendationApi(component.getSettings())
        component.getRemoteSource().registerApi(
            "eventbase",
            eventbaseApi
        )
        try {
            // The listener is created only when the lookup succeeds.
            Product
                .getInstance()
                .getAppComponent2(ScheduleAppComponent::class)
                .registerPageListener(
                    ScheduleRecommendationsUseCase(
                        component.createMatchesUseCase(),
                        component.getRepository()
                    )
                )
            LogUtil.logVerbose("RecommendAppLazyInit", "DefaultScheduleRecommendationsUseCase successfully registered with ScheduleAppComponent")

        } catch (ex: NoClassDefFoundError) {
            LogUtil.logVerbose("RecommendAppLazyInit", "No ScheduleAppComponent interface in build, ScheduleRecommendationsUseCase not registered")
        } catch (ex: IllegalArgumentException) {
            LogUtil.logVerbose("RecommendAppLazyInit", "No ScheduleAppComponent found in Product, ScheduleRecommendationsUseCase not registered")
        }
    }
}
