/*
 * Builds each part of the multi-event catalog on request, such as the list fragment, comparators,
 * sort strategy, strings, settings, drawables, view, presenters and repositories. Most create
 * methods return a new object on every call. Several pass this factory in, so the created object
 * can ask it for further parts. The one shared piece is the event data source. It is built lazily
 * once from a resource string, the settings, an API client and a database-backed events
 * repository, then returned to every later caller.
 */
package app.catalog;

import android.content.Context;

import androidx.fragment.app.Fragment;

import app.catalog.sort.CatalogSortStrategy;
import app.catalog.sort.ComparatorProvider;
import app.catalog.sort.DefaultEventUseCase;
import app.catalog.sort.DefaultRecentEventUseCase;
import app.catalog.sort.EventMapSource;
import app.catalog.sort.EventRepository;
import app.catalog.sort.EventSearch;
import app.catalog.sort.EventSource;
import app.catalog.sort.SortComparators;
import app.catalog.sort.SortStrategy;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.database.DatabaseModule;

import com.pritelor.multievent.data.DefaultEventApi;
import com.pritelor.multievent.data.DefaultEventRepository;
import com.pritelor.multievent.view.CatalogView;
import com.pritelor.multievent.view.CatalogViewModel;
import com.pritelor.multievent.view.DefaultCatalogView;
import com.pritelor.multievent.view.DefaultCatalogViewModel;
import com.pritelor.multievent.view.ListPresenterProvider;
import com.pritelor.multievent.view.list.ListIndexerFactory;
import com.pritelor.multievent.view.list.ListPresenterFactory;
import com.pritelor.multievent.view.list.MEGEventListFragment;
import com.selbero.azimov.StringIds2;

import java.time.ZonedDateTime;

import java.util.Calendar;

/**
 * Basic factory for the multi-event catalog.
 */
public class CatalogFactory implements CatalogProvider {

    /**
     * Shared event data source; it stays null until the first getEventDataSource call builds it,
     * and is reused after that.
     */
    private com.pritelor.multievent.data.EventRepository eventDataSource;
    /**
     * Used for resource lookups and handed to each settings and strings object this factory
     * creates.
     */
    private Context context;

    public CatalogFactory(Context context) {
        this.context = context;
    }

    @Override
    public Fragment createListFragment() {
        return new MEGEventListFragment();
    }

    @Override
    public ComparatorProvider createComparatorProvider() {
        return new SortComparators();
    }

    @Override
    public EventSource createSectioner() {
        // Calendar.getInstance is read here, so each new sectioner gets a calendar set to the
        // moment it was created.
        return new DefaultRecentEventUseCase(this, Calendar.getInstance());
    }

    @Override
    public CatalogSettings createSettings() {
        return new CatalogSettings(context);
    }

    @Override
    public CatalogStrings createStrings() {
        return new CatalogStrings(context);
    }

    @Override
    public CatalogDrawables createDrawables() {
        return new CatalogDrawables();
    }

    @Override
    public EventMapSource createEventSource() {
        return new EventSearch(this);
    }

    @Override
    public CatalogView createCatalogView() {
        return new DefaultCatalogView(this);
    }

    @Override
    public SortStrategy createSortStrategy() {
        // ZonedDateTime::now fits ZoneClock.atZone, so the strategy reads the live current time in
        // whatever zone it asks for; its labels come from a freshly created CatalogStrings.
        return new CatalogSortStrategy(createStrings(), ZonedDateTime::now);
    }

    @Override
    public ListPresenterProvider createListPresenter() {
        return new ListPresenterFactory(this);
    }

    @Override
    public ListIndexerFactory createListAdapter() {
        return new ListIndexerFactory();
    }

    @Override
    public CatalogViewModel createViewModel() {
        return new DefaultCatalogViewModel(createStrings());
    }

    @Override
    public com.pritelor.multievent.data.EventRepository getEventDataSource() {
        // The null check sits inside the lock, so two threads calling at once cannot both build a
        // repository.
        synchronized (this) {
            if (eventDataSource == null) {
                // ProductManager components are looked up only on this first build; later calls
                // return the stored instance without touching them.
                eventDataSource = new DefaultEventRepository(
                    context.getString(StringIds2.multi_event_source),
                    createSettings(),
                    new DefaultEventApi(ProductManager.getInstance().getComponent(AppInfoProvider.class)),
                    ProductManager.getInstance().getComponent(DatabaseModule.class).getEventsRepository());
            }
        }
        return eventDataSource;
    }

    @Override
    public void onReady() {
    }

    @Override
    public EventRepository createRepository() {
        return new DefaultEventUseCase(this);
    }
}
