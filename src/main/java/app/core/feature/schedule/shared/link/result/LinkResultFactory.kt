package app.core.feature.schedule.shared.link.result

import actions.core.ActionHandler
import actions.core.ActionItem
import app.action.link.LinkActionModel
import io.reactivex.Observable

/** A tap on a link: the opening state (taken over with the activity), then the link at rest; an opening link, once taken over, gives nothing more. */
class LinkResultFactory : ActionHandler {
    override fun handle(action: ActionItem): Observable<ActionItem> {
        val link = action as LinkActionModel
        return if (link.url == null || link.isOpening) Observable.empty() else Observable.just(link.copy(isOpening = true), link.copy(isOpening = false))
    }
}
