package app.schedule

import android.content.Context
import app.actions.ActionComponent
import app.component.PayloadRunnable
import app.component.shortcut.ProductManager
import app.agenda.schedule.PagedScheduleAugmenter
import e.c.n.a.g.link.DocumentLinkAction
import e.c.n.a.g.link.TicketLinkAction
import e.c.n.a.g.link.UrlLinkAction
import e.c.n.a.g.link.WatchLiveAction

/**
 * Defines a product installer for this feature
 *
 */
open class ScheduleInstaller(private val context: Context, private val product: ProductManager,
                             /** a block for allowing extensions to modify the components at installation time  */
                             private val block: ScheduleComponent.() -> Unit = {}) : PayloadRunnable<ScheduleComponent>() {

    // Order matters. Day headers and link actions are registered before finishSetup, and the
    // extension block runs last so it sees the fully set-up component.
    override fun handle(component: ScheduleComponent) {
        // add day headers
        component.pageAugmenters.add(PagedScheduleAugmenter(component.scheduleConfig))

        // register all links
        val appComponent = product.getComponent(ActionComponent::class.java)
        // ActionComponent must already be available at install time. All four link actions share
        // the same data source, context, product and router.
        appComponent.registry.register(WatchLiveAction(component.scheduleDataSource, context, product, component.scheduleRouter))
        appComponent.registry.register(UrlLinkAction(component.scheduleDataSource, context, product, component.scheduleRouter))
        appComponent.registry.register(TicketLinkAction(component.scheduleDataSource, context, product, component.scheduleRouter))
        appComponent.registry.register(DocumentLinkAction(component.scheduleDataSource, context, product, component.scheduleRouter))

        // perform any extra setup
        component.finishSetup()

        // run any additional install code
        block.invoke(component)
    }
}
