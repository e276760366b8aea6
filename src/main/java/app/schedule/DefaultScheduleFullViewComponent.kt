/*
 * Builds the schedule screen's parts from the schedule, action and analytics components. Those
 * components are looked up from product only on first use, so building this class does not need
 * them yet. The lazy parts share the schedule component's scheduleRouter and scheduleConfig and
 * one theme instance, scheduleToolbar. filterState and createSessionList instead return a new list
 * view-model factory on each call.
 */
package app.schedule

import app.actions.ActionComponent
import app.analytics.AnalyticsComponent
import app.component.shortcut.ProductManager
import com.pritelor.library.feature.schedule.view.ScheduleListViewModelFactory
import com.pritelor.library.feature.schedule.view.ScheduleMapper
import com.pritelor.library.feature.schedule.view.adapter.GapViewHolderFactory
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolderFactoryRegistry
import com.pritelor.library.feature.schedule.view.adapter.SectionViewHolderFactory
import com.pritelor.library.feature.schedule.view.adapter.SessionViewHolderFactory
import com.pritelor.library.feature.schedule.view.common.emptystate.EmptyStateBinder
import com.pritelor.library.feature.schedule.view.common.emptystate.ScheduleEmptyStateBinder
import com.pritelor.library.feature.schedule.view.theme.DefaultScheduleTheme
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme
import schedule.sponsorship.SponsorshipViewFactory

/**
 * The schedule screen's parts, built on first use from the schedule, action and analytics components.
 */
open class DefaultScheduleFullViewComponent(protected val product: ProductManager) : ScheduleFullViewComponent {

    /**
     * The lookup waits until the first read.
     */
    protected val scheduleComponent: ScheduleComponent by lazy { product.getComponent(ScheduleComponent::class.java) }

    protected val actionComponent: ActionComponent by lazy { product.getComponent(ActionComponent::class.java) }

    protected val analytics by lazy { product.getComponent(AnalyticsComponent::class.java).analyticsTrackUseCase }

    override val path: String
        get() = "/schedule"

    /**
     * Nothing needs to happen when the component is ready.
     */
    override fun onReady() {}

    override val scheduleViewModel: ScheduleMapper by lazy {
        ScheduleMapper(scheduleComponent.scheduleRouter, scheduleComponent.scheduleConfig)
    }

    override val scheduleToolbar: ScheduleTheme by lazy { DefaultScheduleTheme() }

    /**
     * Each read builds a new factory, unlike the lazy parts.
     */
    override val filterState: ScheduleListViewModelFactory
        get() = createSessionList()

    override val scheduleDisplayState: EmptyStateBinder by lazy {
        ScheduleEmptyStateBinder(scheduleToolbar, scheduleComponent.scheduleRouter, scheduleComponent.scheduleConfig, analytics)
    }

    /**
     * Registers four view holder factories in a fixed order: section, session, gap, sponsorship.
     * Session and gap share the router and theme, and the gap holder also gets analytics.
     */
    override val overlayState: ScheduleViewHolderFactoryRegistry by lazy {
        ScheduleViewHolderFactoryRegistry().apply {
            register(SectionViewHolderFactory(scheduleToolbar))
            register(SessionViewHolderFactory(scheduleComponent.scheduleRouter, scheduleToolbar, scheduleComponent.sessionSource))
            register(GapViewHolderFactory(scheduleComponent.scheduleRouter, scheduleToolbar, analytics))
            register(SponsorshipViewFactory())
        }
    }

    override fun createSessionList() = ScheduleListViewModelFactory(actionComponent, scheduleComponent, scheduleViewModel)
}
