/*
 * A link action for plain URLs. It registers under the key "url_link" and builds a URL view model
 * whose button text comes from the semantics. Loading, tracking and results come from LinkAction.
 */
package e.c.n.a.g.link

import android.content.Context
import app.core.action.framework.view.ActionViewModel
import app.schedule.ActionKind
import app.schedule.api.data.EventRepository
import e.c.n.a.g.semantics.ScheduleSemantics
import app.component.shortcut.ProductManager

class UrlLinkAction(
    repo: EventRepository,
    context: Context,
    product: ProductManager,
    private val semantics: ScheduleSemantics,
) : LinkAction(repo, context, product) {

    override val linkType: LinkActionType = URL_LINK_TYPE

    override fun createConfig(): ActionViewModel {
        return ActionViewModel(
            kind = ActionKind.URL,
            buttonTitle = semantics.urlLinkActionText,
        )
    }

    companion object {
        /**
         * Created once, in the companion, and shared by all instances.
         */
        private val URL_LINK_TYPE = LinkActionType(
            name = "url_link",
        )
    }
}
