/*
 * Supplies the navigation drawer's components and a stream of NavigationMenu state. The first read
 * of getStateObservable starts a load. After onReady registers with the main-thread bus and the
 * model cache, each login, logout or cache clear reloads. Each load cancels the one before it,
 * builds the menu on an IO thread from the current schedule database, the user database and the
 * attendee API, and pushes the result into a BehaviorSubject, so late subscribers still get the
 * latest menu.
 */
package e.c.i.navigation

import android.content.Context
import app.beacon.BeaconServiceConfig
import app.component.Payload
import app.extensions.getAppComponent2
import app.extensions.productInstance
import app.core.component.navigation.drawer.NavigationLoader
import app.menu.drawer.item.MenuItemAdapter
import app.core.component.navigation.drawer.primary.PrimaryComponent
import app.navigation.menu.NavigationMenu
import app.navigation.store.NavigationRepository
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import com.pritelor.core.user.DefaultRoleStore
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.model.userdata.DatabaseHolder
import com.selbero.azimov.services.AttendeeApi
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.BehaviorSubject
import net.sqlcipher.database.SQLiteDatabase

open class NavigationComponent : Payload, ModelCache.CacheListener {

    // Disposables
    private val disposables = CompositeDisposable()

    // Components
    private val primaryLazy = lazy { PrimaryComponent() }
    private val secondaryLazy = lazy { MenuItemAdapter() }

    // State Observable
    private val stateSubject: BehaviorSubject<NavigationMenu> = BehaviorSubject.create()
    /**
     * The first read starts a load and returns the subject. Later reads return the same subject
     * without reloading, so refreshes come only from the event handlers.
     */
    private val stateLazy = lazy {
        subscribeToState()
        stateSubject
    }

    override fun onReady()
    {
        // Listen to events
        MainThreadBus.register(this)
        // Until this runs, login, logout and cache events are not received, and the menu loads
        // only when the state observable is first read.
        ModelCache.addCacheListener(this)
    }

    /**
     * Listen for login events
     */
    @Subscribe fun onAttendeeLogin(onAttendeeLogin: AttendeeApi.LoginEvent)
    {
        subscribeToState()
    }

    /**
     * Listen for logout events
     */
    @Subscribe fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.LogoutEvent)
    {
        subscribeToState()
    }

    override fun onCacheCleared()
    {
        subscribeToState()
    }

    /**
     * Returns a new loader
     */
    open fun newLoader(context: Context): NavigationLoader
    {
        return NavigationLoader(context)
    }

    /**
     * Primary drawer component.
     */
    open fun getPrimaryComponent(): PrimaryComponent
    {
        return primaryLazy.value
    }

    /**
     * Secondary drawer component.
     */
    open fun getSecondaryComponent(): MenuItemAdapter
    {
        return secondaryLazy.value
    }

    /**
     * Observable for navigation UI state
     */
    open fun getStateObservable(): Observable<NavigationMenu>
    {
        return stateLazy.value
    }

    /**
     * Loads the state of the navigation
     */
    private fun subscribeToState()
    {
        // Disposes any load still running, so an older, slower load cannot emit over a newer one.
        // After this the container holds only the current load.
        disposables.clear()

        disposables.add(Single.create<NavigationMenu> { emitter ->

            val handle = productInstance().getAppComponent2(AppComponentImpl::class)
                    .createScheduleStore().getCurrentDatabase()

            // With no current schedule database, handle is null and so is database. A rawDatabase
            // that is not a SQLCipher database also gives null through the safe cast. Either way
            // NavigationRepository receives null.
            val database = handle?.rawDatabase as? SQLiteDatabase

            val userDb = DatabaseHolder.getInstance().getDatabase()

            // Get permission handler
            val barcodeScanningPermissionHandler = ProductManager.getInstance()
                    .getComponent(BeaconServiceConfig::class.java)
                    .permissionHandler

            // onSuccess feeds stateSubject.onNext. An exception thrown in this block goes to the
            // error consumer instead, which only logs its message. The subject is not terminated,
            // and subscribers keep the previous menu.
            emitter.onSuccess(NavigationMenu(
                    NavigationRepository(database),
                    DefaultRoleStore(userDb),
                    AttendeeApi.getInstance(),
                    barcodeScanningPermissionHandler))
        }.subscribeOn(Schedulers.io()).subscribe(Consumer(stateSubject::onNext),
                Consumer { throwable ->
                    LogUtil.logVerbose("NavigationComponent", throwable.message)
                }))
    }
}
