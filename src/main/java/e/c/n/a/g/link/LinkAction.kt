/*
 * The shared base for link actions. A subclass supplies only a link type key and a view model
 * config. This class wires them into a repository-backed data source, a loader, an analytics
 * tracker and a result factory for the action framework. The tracker is created during
 * construction, while the data source is created on first use.
 */
package e.c.n.a.g.link

import android.content.Context
import app.core.action.framework.ActionDescriptor
import actions.core.ActionHandler
import app.core.action.framework.ActionRenderer
import actions.core.ActionStream
import app.core.action.framework.ActionTakeOver
import app.core.action.framework.view.ActionViewModel
import app.analytics.AnalyticsComponent
import app.action.link.LinkActionModel
import app.action.link.LinkActionRepository
import app.core.feature.schedule.shared.link.impl.LinkActionLoader
import app.core.feature.schedule.shared.link.impl.LinkAnalyticsTracker
import app.core.feature.schedule.shared.link.result.LinkResultFactory
import app.schedule.api.data.EventRepository
import app.extensions.get
import app.component.shortcut.ProductManager

abstract class LinkAction(
    private val repo: EventRepository,
    private val context: Context,
    private val product: ProductManager,
) : ActionDescriptor<LinkActionModel> {
    /**
     * The repository is created lazily because it reads linkType. That property is initialised by
     * the subclass only after this constructor runs, so an eager read here would see null.
     */
    private val sourceLazy by lazy { LinkActionRepository(linkType, repo) }

    /**
     * The analytics component is looked up from the product when the action is constructed, not
     * when tracking happens.
     */
    override val tracker: ActionTakeOver<LinkActionModel> = LinkAnalyticsTracker(
        analyticsTrackUseCase = product[AnalyticsComponent::class].analyticsTrackUseCase,
    )

    override val dataSource: ActionStream<LinkActionModel>
        get() = sourceLazy

    /**
     * Calls createConfig on each invocation, so every loader gets a freshly built ActionViewModel.
     */
    override fun createLoader(): ActionRenderer<LinkActionModel> =
        LinkActionLoader(context, createConfig())

    override fun createResultFactory(): ActionHandler = LinkResultFactory()

    abstract fun createConfig(): ActionViewModel

    abstract override val linkType: LinkActionType
}
