package app.schedule

import app.actions.ActionComponent
import app.menu.drawer.item.ScreenTransition
import app.menu.drawer.item.TabViewHolder
import app.component.shortcut.ProductManager
import app.mvi.ViewModelFactory
import com.pritelor.library.feature.schedule.view.ScheduleFragment2
import com.pritelor.library.feature.schedule.view.ScheduleListViewModelFactory
import com.pritelor.library.feature.schedule.view.ScheduleMapper
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolderFactoryRegistry
import com.pritelor.library.feature.schedule.view.common.emptystate.EmptyStateBinder
import com.pritelor.library.feature.schedule.view.parse.DefaultSessionFilterParser
import com.pritelor.library.feature.schedule.view.parse.SessionFilterParser
import com.pritelor.library.feature.schedule.view.theme.ScheduleTheme

/**
 * Default implementation of the Schedule view component.
 *
 * @property product the product manager
 */
open class ScheduleFeatureComponent(protected open val product: ProductManager) : ScheduleViewComponent {

    /**
     * the current schedule component
     */
    protected open val scheduleComponent: ScheduleComponent by lazy {
        // Resolved on first use and then kept for the life of this object, so the ProductManager
        // only has to hold the component by the time it is first read.
        product.getComponent(ScheduleComponent::class.java)
    }

    /**
     * the current actions component
     */
    protected open val appComponent: ActionComponent by lazy {
        product.getComponent(ActionComponent::class.java)
    }

    /**
     * the full view component
     */
    private val fullViewComponent: ScheduleFullViewComponent by lazy {
        // Fetched with getProvider rather than getComponent. The toolbar, display state, overlay
        // state and view model below all delegate to this one lazily resolved instance.
        product.getProvider(ScheduleFullViewComponent::class.java)
    }

    /**
     * resolves the view state of the feature
     */
    override val viewState: SessionFilterParser = DefaultSessionFilterParser()

    // region Component

    override val path: String
        get() = "/sessions"

    /**
     * Nothing to prepare here, because every dependency is resolved lazily on first access.
     */
    override fun onReady() {}

    override fun createFragment(): ScheduleFragment2 {
        return ScheduleFragment2()
    }

    override fun getScreenTransition(): ScreenTransition = TabViewHolder

    // endregion

    // region ScheduleViewComponent

    /**
     * provides the view model
     *
     * @return the schedule view model
     */
    open val scheduleViewModel: ScheduleMapper
        get() = fullViewComponent.scheduleViewModel

    /**
     * provides the toolbar
     *
     * @return the schedule toolbar
     */
    override val scheduleToolbar: ScheduleTheme
        get() = fullViewComponent.scheduleToolbar

    /**
     * provides the filter state
     *
     * @return the filter state
     */
    override val filterState: ViewModelFactory
        get() {
            // A new factory is built on every read of filterState. It picks up the overridable
            // scheduleViewModel, so a subclass override feeds into it.
            return ScheduleListViewModelFactory(
                    appComponent,
                    scheduleComponent,
                    scheduleViewModel)
        }

    /**
     * provides the display state
     *
     * @return the display state
     */
    override val scheduleDisplayState: EmptyStateBinder
        get() = fullViewComponent.scheduleDisplayState

    /**
     * provides the overlay state
     *
     * @return the overlay state back
     */
    override val overlayState: ScheduleViewHolderFactoryRegistry
        get() = fullViewComponent.overlayState

    // endregion
}
