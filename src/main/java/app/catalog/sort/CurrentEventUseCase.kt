package app.catalog.sort

import app.catalog.CatalogProvider
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.Product
import app.extensions.getAppComponent
import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.model.PrefsCache
import io.reactivex.Observable
import io.reactivex.Single

/**
 * The event the app is on (AppInfoProvider.dbName) as the catalog knows it (CatalogProvider.getEventUseCase).
 */
open class CurrentEventUseCase(private val component: CatalogProvider) {

    private val appInfoProvider: AppInfoProvider
        get() = Product.getInstance().getAppComponent<AppInfoProvider>()

    /** Refreshes the catalog (its cluster call stores the cluster group), then emits the current event if the catalog holds it. */
    open fun currentEvent(): Observable<EventDTO> {
        val id = appInfoProvider.dbName ?: return Observable.empty()
        val repository = component.createRepository()
        return repository.refreshEventsWithEventRepositoryResult()
            .flatMapMaybe { repository.getEventById(id) }
            .toObservable()
    }

    /** Leaves the current event: the prefs cache and the stored event are cleared. Emits true. */
    open fun clearEvent(): Single<Boolean> = Single.fromCallable {
        PrefsCache.getInstance().clear()
        appInfoProvider.dbName = null
        true
    }
}
