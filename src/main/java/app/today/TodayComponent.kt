/*
 * Defines the Today tab feature: its path, its transition and its fragment. It also acts as a
 * factory that wires the Today view model from schedule, action, user and app-info components,
 * which it looks up through the product manager. The view model factory calls the create methods,
 * and each call builds new objects. The image loader, time flow and image store are delegated
 * properties that the create methods share. Other code can plug in list item builders per object
 * type through registerTransformer, and createView passes them to the card mapper. A separate map
 * of view holder builders goes to the options adapter.
 */
package app.today

import android.content.Context
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.Lazies
import app.action.layout.ActionLayoutConfig
import app.actions.ActionComponent
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ObjectType
import app.component.shortcut.ProductManager
import app.extensions.get
import app.extensions.getAppComponent
import app.extensions.productInstance
import app.feature.Feature
import app.greeting.today.CurrentTimeFlow
import app.greeting.today.GreetingUseCase
import app.greeting.today.TodayFeedSource
import app.greeting.today.TodayScheduleStore
import app.greeting.today.TodaySemantics
import app.greeting.today.TodaySessionListUseCase
import app.menu.drawer.item.ScreenTransition
import app.menu.drawer.item.TabViewHolder
import app.schedule.ScheduleComponent
import app.schedule.ScheduleFullViewComponent
import app.schedule.model2.NamedScheduleItem
import coil.ImageLoader
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.schedule.view.ScheduleMapper
import com.pritelor.library.feature.schedule.view.adapter.ScheduleDateFormatter
import com.pritelor.library.feature.today.data.EventbaseTodayImageStore
import com.pritelor.library.feature.today.data.ImageLoaderProvider
import com.pritelor.library.feature.today.data.TodayImageSource
import com.pritelor.library.feature.today.view.ActionListAdapter
import com.pritelor.library.feature.today.view.ItemClick
import com.pritelor.library.feature.today.view.ItemViewHolder
import com.pritelor.library.feature.today.view.ListItem
import com.pritelor.library.feature.today.view.TodayCardMapper
import com.pritelor.library.feature.today.view.TodayFragment
import com.pritelor.library.feature.today.view.TodayScheduleMapper
import com.pritelor.library.feature.today.view.TodayViewModel
import java.time.Instant

open class TodayComponent(protected val context: Context, protected val product: ProductManager) : Feature {

    override val path: String
        get() = "/today"

    override fun getScreenTransition(): ScreenTransition = TabViewHolder

    /**
     * LinkedHashMap keeps registration order. Registering the same type again replaces the earlier
     * transformer.
     */
    private val productScreens = LinkedHashMap<ObjectType, (ScheduleDateFormatter, NamedScheduleItem) -> ListItem>()

    open val imageLoader: ImageLoader by Lazies.lazyProperty {
        ImageLoaderProvider(context, product.getAppComponent<AppInfoProvider>()).createImageLoader()
    }

    protected val currentTimeFlow: CurrentTimeFlow by Lazies.lazyProperty {
        CurrentTimeFlow(context)
    }

    /**
     * Keyed by list item class, each entry builds a view holder for that item from the parent, the
     * action view factory, the layout config and a click listener. createOptionsView passes this
     * map to ActionListAdapter.
     */
    private val viewFactories = LinkedHashMap<Class<ListItem>, (parent: ViewGroup, factory: ActionViewFactory, displayHandler: ActionLayoutConfig, listener: (ItemClick) -> Unit)
    -> ItemViewHolder<*, *>>()

    open fun createAgenda(): ScheduleMapper {
        val scheduleComponent = product.getAppComponent<ScheduleComponent>()
        return TodayScheduleMapper(product[ScheduleFullViewComponent::class].scheduleViewModel,
                scheduleComponent.scheduleRouter, scheduleComponent.scheduleConfig)
    }

    /**
     * createNetworkGateway returns a new TodaySemantics on each call. createFeed, createRepository
     * and createFeedSource therefore each get their own gateway instance unless it is overridden.
     */
    open fun createFeed() = TodaySessionListUseCase(createNetworkGateway(),
            product.getAppComponent<ScheduleComponent>().scheduleNavigator,
            product.getAppComponent<ScheduleComponent>().pageTracker,
            product.getAppComponent<ScheduleComponent>().pageBuilder,
            product.getAppComponent<ScheduleComponent>().allPageUseCaseProvider,
            currentTimeFlow)

    open fun createView(): TodayCardMapper {
        return TodayCardMapper(
                ScheduleDateFormatter(context, product.getAppComponent<ScheduleComponent>().scheduleConfig.defaultTimezone) {
                    Instant.now()
                },
                product[ScheduleFullViewComponent::class].path,
                productScreens)
    }

    open fun createConfig() = TodayConfig()

    open val todayImageStore: TodayImageSource by Lazies.lazyProperty {
        EventbaseTodayImageStore(context, createConfig(), product.getAppComponent<AppInfoProvider>())
    }

    open fun createRepository() = GreetingUseCase(product.getAppComponent<UserManager>(),
            createNetworkGateway(),
            todayImageStore,
            currentTimeFlow)

    open fun createFeedSource() = TodayFeedSource(createNetworkGateway(), product.getAppComponent<ScheduleComponent>().scheduleNavigator,
            createStore())

    open fun createNetworkGateway() = TodaySemantics()

    /**
     * Only TodayViewModel is built. Any other class reaches the IllegalArgumentException below.
     * The unchecked cast holds because the class was compared first.
     */
    open fun createViewModelFactory() = object : ViewModelProvider.Factory {
        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            if (modelClass == TodayViewModel::class.java) {
                val scheduleComponent = product.getAppComponent<ScheduleComponent>()
                val actionComponent = product.getAppComponent<ActionComponent>()

                return TodayViewModel(
                        scheduleComponent.scheduleNavigator,
                        createRepository(), createFeedSource(),
                        createView(), createFeed(), createAgenda(),
                        actionComponent.registry, actionComponent.actionExecutor
                ) {
                    // Passed as a lambda, so selectedPageProvider is read only when the view model
                    // calls it.
                    scheduleComponent.selectedPageProvider
                } as T
            }

            throw IllegalArgumentException("Unknown ViewModel $modelClass")
        }
    }

    fun registerTransformer(type: ObjectType, transformer: (ScheduleDateFormatter, NamedScheduleItem) -> ListItem) {
        productScreens[type] = transformer
    }

    /**
     * Empty by default and open, so a subclass can add work at stop.
     */
    open fun onStop() {
    }

    override fun createFragment(): Fragment {
        return TodayFragment()
    }

    /**
     * Used by createFeedSource. The store takes the same page tracker, page builder, page use case
     * provider and time flow from the schedule component as createFeed.
     */
    open fun createStore(): TodayScheduleStore {
        val scheduleComponent = product.getAppComponent<ScheduleComponent>()
        return TodayScheduleStore(
                scheduleComponent.pageTracker,
                scheduleComponent.pageBuilder,
                scheduleComponent.allPageUseCaseProvider,
                currentTimeFlow)
    }

    /**
     * The action and schedule components here come from productInstance(), not from the product
     * passed to the constructor.
     */
    open fun createOptionsView(onClick: (ItemClick) -> Unit): ActionListAdapter {
        return ActionListAdapter(
                ActionViewFactory(productInstance().getAppComponent<ActionComponent>().registry),
                productInstance().getAppComponent<ScheduleComponent>().sessionSource.getLayoutConfig(), onClick, viewFactories
        )
    }
}
