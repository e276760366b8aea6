package app.catalog;

import androidx.fragment.app.Fragment;

import app.catalog.sort.ComparatorProvider;
import app.catalog.sort.EventMapSource;
import app.catalog.sort.EventRepository;
import app.catalog.sort.EventSource;
import app.catalog.sort.SortStrategy;
import app.component.Payload;

import com.pritelor.multievent.view.CatalogView;
import com.pritelor.multievent.view.CatalogViewModel;
import com.pritelor.multievent.view.ListPresenterProvider;
import com.pritelor.multievent.view.list.ListIndexerFactory;

/**
 * Interface used for describing business logic for the multi-event catalog.
 */
public interface CatalogProvider extends Payload {

    /**
     * Provides a fragment to be used for the event list.
     *
     * @return event list fragment
     * @see com.pritelor.multievent.view.list.MEGEventListFragment
     */
    Fragment createListFragment();

    /**
     * Provides a comparator factory for multi-event sort needs.
     *
     * @return provider implementation
     * @see app.catalog.sort.SortComparators
     */
    ComparatorProvider createComparatorProvider();

    /**
     * Provides the event source implementation.
     *
     * @return event source provider
     * @see app.catalog.sort.DefaultRecentEventUseCase
     */
    EventSource createSectioner();

    /**
     * Creates the catalog settings.
     *
     * @return settings object
     * @see CatalogSettings
     */
    CatalogSettings createSettings();

    /**
     * Creates the catalog strings.
     *
     * @return string catalog
     * @see CatalogStrings
     */
    CatalogStrings createStrings();

    /**
     * Creates the catalog drawables.
     *
     * @return drawable catalog
     * @see CatalogDrawables
     */
    CatalogDrawables createDrawables();

    /**
     * Provides events for event IDs.
     *
     * @return event source keyed by event ID
     * @see app.catalog.sort.EventSearch
     */
    EventMapSource createEventSource();

    /**
     * View implementor for the catalog.
     *
     * @return catalog view
     * @see com.pritelor.multievent.view.DefaultCatalogView
     */
    CatalogView createCatalogView();

    /**
     * Builds a sort strategy for sectioned event data.
     *
     * @return sort strategy
     * @see app.catalog.sort.CatalogSortStrategy
     */
    SortStrategy createSortStrategy();

    /**
     * Builds a list presenter factory for the catalog.
     *
     * @return list presenter
     * @see com.pritelor.multievent.view.list.ListPresenterFactory
     */
    ListPresenterProvider createListPresenter();

    /**
     * Builds a list indexer factory for the catalog.
     *
     * @return list indexer factory
     * @see ListIndexerFactory
     */
    ListIndexerFactory createListAdapter();

    /**
     * Creates a view model for a multi-event catalog.
     * @return view model
     * @see com.pritelor.multievent.view.DefaultCatalogViewModel
     */
    CatalogViewModel createViewModel();

    /**
     * Retrieves the event data source.
     *
     * @return event data source
     * @see com.pritelor.multievent.data.DefaultEventRepository
     */
    com.pritelor.multievent.data.EventRepository getEventDataSource();

    /**
     * Creates an event repository for exposing various query types.
     *
     * @return event repository
     * @see app.catalog.sort.DefaultEventUseCase
     */
    EventRepository createRepository();

    /**
     * The current event of the catalog (ProxyHeaderInterceptor reads it when the cluster group is missing).
     *
     * @return current event use case
     */
    default app.catalog.sort.CurrentEventUseCase getEventUseCase() {
        return new app.catalog.sort.CurrentEventUseCase(this);
    }
}
