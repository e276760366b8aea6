package schedule.sponsorship

import android.app.Activity
import android.content.Intent
import android.net.Uri
import app.extensions.getAppComponent
import app.component.shortcut.Product
import app.router.scope.ResultEvent
import com.pritelor.router.data.RoutingState
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.NavigationRequest
import java.lang.ref.WeakReference

/**
 * Turns a sponsorship link into either in-app navigation or an external view intent.
 */
object SponsorshipLinkOpener {

    fun openLink(link: String, activity: Activity) {

        // The activity goes in as a WeakReference so the routing params do not keep it alive. If
        // eventRouter is null, nothing is dispatched and the link does nothing.
        Product.getInstance().getAppComponent(ResultEvent::class).eventRouter?.dispatchWithParams(
            link,
            mapOf("currentActivity" to WeakReference(activity))
        ) { routingContext ->
            val appCode = routingContext.params["appCode"]
            val eventCode = routingContext.params["eventCode"]

            // if the routing was successful and the app code refers to the current app, let it load naturally through the NavigationRequest
            // scheme inside the app
            if (routingContext.state == RoutingState.FinishedState
                    && ((appCode == null && eventCode == null) || appCode == NavigationRequest.getDefaultAppCode()
                            && eventCode == routingContext.params["currentEvent"])) {

                // Links for this app that fail either check reach neither branch and are dropped.
                ActionDispatcher.post(NavigationRequest(Uri.parse(routingContext.params["rawPath"].toString())))
            } else if (appCode != NavigationRequest.getDefaultAppCode()) {
                // else route out of the app using an intent
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                // Without a resolving activity, startActivity would throw
                // ActivityNotFoundException, so the link is skipped instead.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                }
            }
        }
    }
}
