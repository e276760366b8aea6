/*
 * Declares the schedule module to the product manager: its name, a version read from resources,
 * the payload components and feature components it supplies, and a cursor handler for session
 * detail rows. Each component bundle pairs an interface class with an implementation, and for the
 * schedule, sponsorship and today bundles also with an installer or module. The arrays and the map
 * are built inside getters, so each read creates new implementation instances.
 */
package app.schedule

import android.content.Context
import android.database.Cursor
import app.actions.ActionComponent
import app.actions.DefaultActionComponent
import actions.core.Action
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import app.extensions.get as requireComponent
import app.extensions.get as requireFeature
import app.feature.Feature
import app.filters.FilterComponent
import app.filters.view.FilterViewComponent
import app.sponsorship.SponsorshipComponent
import app.sponsorship.SponsorshipComponentImpl
import app.sponsorship.SponsorshipInitializer
import app.today.TodayComponent
import app.today.TodayModule
import com.pritelor.library.feature.schedule.view.details.ScheduleDetailSection
import com.selbero.azimov.contracts.CursorItem
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject

/**
 * Defines a feature for the schedule component
 *
 */
open class ScheduleProductFeature(private val context: Context, protected val product: ProductManager) : ModuleDescriptor {

    init {
        val noActions: () -> Set<Action> = { emptySet() }
    }

    /**
     * Read once at construction, so the context must be able to resolve resources when this
     * feature is created.
     */
    override val version: String = context.getString(R.string.schedule_version)

    override val moduleName: String = "schedule"

    /**
     * The schedule bundle carries ScheduleInstaller, which looks up ActionComponent through the
     * product to register link actions, so that bundle is listed first here.
     */
    override val components: Array<ComponentBundle<out Payload>>
        get() = arrayOf(
                ComponentBundle(ActionComponent::class, DefaultActionComponent()),
                ComponentBundle(ScheduleComponent::class, DefaultScheduleComponent(product), ScheduleInstaller(context, product)),
                ComponentBundle(FilterComponent::class, FilterComponent()),
                ComponentBundle(SponsorshipComponent::class, SponsorshipComponentImpl(product), SponsorshipInitializer()))

    /**
     * ScheduleFeatureComponent resolves ScheduleFullViewComponent lazily through the product, so
     * this full view bundle must be available before schedule views are read.
     */
    override val extraComponents: Array<ComponentBundle<out Feature>>
        get() = arrayOf(
                // full view component
                ComponentBundle(ScheduleFullViewComponent::class, DefaultScheduleFullViewComponent(product)),
                // filter view
                ComponentBundle(FilterViewComponent::class, FilterViewComponent(product)),
                // schedule view
                ComponentBundle(ScheduleViewComponent::class, ScheduleFeatureComponent(product)),
                // today view
                ComponentBundle(TodayComponent::class, TodayComponent(context, product), TodayModule(product)))

    /**
     * requireComponent and requireFeature are both aliases of the same get extension; the three
     * components are resolved on each handler call rather than when the map is built.
     */
    override val cursorHandlers: Map<String, (Cursor, TabHost, DataObject) -> CursorItem>
        get() = mapOf("session_info" to
                { cursor: Cursor, detailsView: TabHost, dataObject: DataObject -> ScheduleDetailSection(cursor, detailsView, dataObject,
                        product.requireComponent(ActionComponent::class), product.requireComponent(ScheduleComponent::class),
                        product.requireFeature(ScheduleFullViewComponent::class)) })

}
