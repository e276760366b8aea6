package app.core.feature.schedule.shared.link.impl

import android.app.Activity
import app.action.link.LinkActionModel
import app.analytics.AnalyticsTrackUseCase
import app.analytics.tracking.EventSink
import app.core.action.framework.ActionTakeOver
import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.agenda.UiUtils

/** Opens a link that is being opened, once, and sends it to analytics ("link.v1"). */
class LinkAnalyticsTracker(private val analyticsTrackUseCase: AnalyticsTrackUseCase) : ActionTakeOver<LinkActionModel> {
    override fun shouldHandle(action: LinkActionModel) = action.isOpening && action.url != null

    override fun takeOver(activity: Activity, action: LinkActionModel, callback: (LinkActionModel) -> Unit) {
        analyticsTrackUseCase.track(action) {
            object : EventSink {
                override val name = "link.v1"
                override val parameters = mapOf<String, Any?>(
                    "id" to it.objectIdentifier.id, "type" to it.objectIdentifier.objectType.type, "link" to it.key.name, "url" to it.url)
            }
        }
        UiUtils.BrowserLauncher.forUrl(activity as FragmentActivity, action.url).open() // an in-app path, else the web screen
        callback(action) // consumed: the view runs the opening link once
    }
}
