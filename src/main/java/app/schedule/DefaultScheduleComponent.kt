/*
 * Assembles the schedule's data pipeline. Other modules add item sources and extra-data fetchers
 * to two mutable lists through the register and set calls. finishSetup puts the database's public
 * and private session sources at the front of the item list. The lazily built pageTracker sorts
 * items from that item list, and pageBuilder merges extra data from the fetcher list. One shared
 * scheduleDataSource feeds the page layout, the session links and the private sessions.
 */
package app.schedule

import actions.core.Action
import actions.core.ActionRegistry
import actions.flow.ActionUpdatesSource
import actions.flow.ActionsUseCase
import actions.flow.MultiObjectActionSource
import actions.flow.ObjectActionSource
import app.action.layout.ActionLayoutProvider
import app.action.layout.DefaultActionLayoutProvider
import app.actions.ActionComponent
import app.agenda.schedule.AuthStatusChecker
import app.agenda.schedule.AuthStatusSource
import app.agenda.schedule.ExtraDataMergingUseCase
import app.agenda.schedule.FilteredSessionsProvider
import app.agenda.schedule.PrivateSessionTransformer
import app.agenda.schedule.PrivateSessionsSource
import app.agenda.schedule.ScheduleItemsSource
import app.agenda.schedule.SessionItemTransformer
import app.agenda.schedule.SessionScheduleUseCase
import app.agenda.schedule.SortedScheduleItemsUseCase
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ProductManager
import app.filters.schedule.ScheduleMarker
import app.interests.InterestsRegistration
import app.schedule.agenda.ScheduleTimeFilter
import app.schedule.api.data.EventRepository
import app.schedule.config.ScheduleConfig
import app.schedule.config.ScheduleConfigSettings
import app.schedule.model2.ExtraData
import app.schedule.model2.NamedScheduleItem
import app.schedule.pages.repository.ScheduleAnalytics
import app.schedule.query.EventDataSource
import app.schedule.query.ScheduleDatabaseSource
import app.schedule.repository.ExtraDataFetcher
import app.schedule.repository.RecommendationFetcher
import app.schedule.repository.ScheduleFetcher
import app.schedule.repository.ScheduleItemsFilter
import app.schedule.repository.ScheduleItemsMapper
import com.pritelor.library.feature.schedule.view.widget.binding.SemanticsExtraDataBinder
import e.c.n.a.g.semantics.DefaultSemantics
import e.c.n.a.g.semantics.ScheduleSemantics
import io.reactivex.schedulers.Schedulers

/**
 * The schedule component: its items come from the public and private sessions of the schedule
 * database and from the sources other modules register; extra data and action states are merged in.
 */
open class DefaultScheduleComponent(
    protected val product: ProductManager,
    override val allPageUseCaseProvider: () -> Set<Action> = { setOf(InterestsRegistration) },
) : ScheduleComponent {

    override val scheduleConfig: ScheduleConfig = ScheduleConfigSettings()

    override val scheduleRouter: ScheduleSemantics = DefaultSemantics()

    override val scheduleNavigator: AuthStatusSource = AuthStatusChecker()

    override val scheduleAnalytics: ScheduleAnalytics = object : ScheduleAnalytics {}

    // There is one EventDataSource. Its database stream subscribes on the io scheduler.
    // replay(1).refCount() shares a single upstream subscription among concurrent subscribers and
    // hands the latest emission to late ones. It disconnects when the last subscriber leaves.
    override val scheduleDataSource: EventRepository by lazy {
        EventDataSource(ScheduleDatabaseSource().subscribeOn(Schedulers.io()).replay(1).refCount())
    }

    // This is looked up from product on every read, not cached.
    protected val registry: ActionRegistry
        get() = product.getComponent(ActionComponent::class.java).registry

    private val itemSources = mutableListOf<ScheduleItemsSource>()
    private val extraDataSources = mutableListOf<ExtraDataFetcher>()
    private var scheduleFactory: (() -> ScheduleTimeFilter)? = null

    override val pageLayout: ScheduleItemsSource by lazy { SessionScheduleUseCase(scheduleDataSource, SessionItemTransformer()) }

    override val scheduleLinks: FilteredSessionsProvider by lazy { FilteredSessionsProvider(scheduleDataSource, SessionItemTransformer()) }

    // This returns the same instance as scheduleLinks.
    override val scheduleBuilder: FilteredSessionsProvider
        get() = scheduleLinks

    // Built on first read over the itemSources list.
    override val pageTracker: ScheduleFetcher by lazy { SortedScheduleItemsUseCase(itemSources) }

    override val pageBuilder: ScheduleItemsFilter by lazy { ExtraDataMergingUseCase(extraDataSources) }

    // A public mutable list that other modules append their item mappers to.
    override val pageAugmenters = mutableListOf<ScheduleItemsMapper>()

    /** A new use case on each read: each holder disposes of its own. */
    override val selectedPageProvider: ActionsUseCase<NamedScheduleItem>
        get() = registry.let { ActionsUseCase(it.keys, ObjectActionSource(it), MultiObjectActionSource(it), ActionUpdatesSource(it)) }

    // The keys lambda reads the registry each time it runs, so it sees the registry's keys at call
    // time.
    override val sessionSource: ActionLayoutProvider by lazy { DefaultActionLayoutProvider(scheduleConfig) { registry.keys } }

    override fun setScheduleFactory(scheduleFactory: (() -> ScheduleTimeFilter)?) {
        this.scheduleFactory = scheduleFactory
    }

    /** A listener that is an item source adds its items to the schedule. */
    override fun registerViewListener(viewListener: ScheduleMarker?) {
        (viewListener as? ScheduleItemsSource)?.let { itemSources.add(it) }
    }

    override fun setPageCreator(pageCreator: (() -> ExtraDataFetcher)?) {
        // The factory runs at once, and one fetcher is added per call. A null factory adds
        // nothing.
        pageCreator?.let { extraDataSources.add(it()) }
    }

    /** The sessions of the schedule database come first, before the sources added by other modules. */
    override fun finishSetup() {
        // Inserting at index 0 keeps database sources first whatever was registered before. For
        // example, registered [X, Y] become [pageLayout, private sessions, X, Y]. A second call
        // would add these two again.
        itemSources.addAll(0, listOf(pageLayout, PrivateSessionsSource(scheduleDataSource, PrivateSessionTransformer())))
    }

    /** The recommendations become extra data "recommendation" (the phrase) of the items. */
    override fun registerPageListener(pageUseCase: RecommendationFetcher) {
        // Adapts the recommendation fetcher into an extra-data fetcher. Each recommendation
        // becomes one ExtraData under RECOMMENDATION_KEY, keeping its object identifier.
        extraDataSources.add(object : ExtraDataFetcher {
            override fun fetchExtraData(objectIdentifiers: List<ObjectIdentifier>) =
                pageUseCase.fetchRecommendations(objectIdentifiers).map { list ->
                    list.map { ExtraData(it.objectIdentifier, SemanticsExtraDataBinder.RECOMMENDATION_KEY, it.recommendationPhrase) }
                }
        })
    }
}
