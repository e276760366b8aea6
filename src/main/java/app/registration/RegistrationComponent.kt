/*
 * Wires the registration feature together. It holds a repository built lazily from the service
 * provider and an RxJava-backed local source, and a push tag listener that exists only when the
 * app offers a push tag service. It also has factory methods for the handler, conflict checker,
 * controller and text providers. The service provider must be set once through
 * setRegistrationServiceProvider before registrationService, or anything that builds the
 * repository, is used; otherwise the getter throws. The create methods are open so a subclass can
 * swap parts. The defaults build new objects on each call, so the controller and its checker each
 * get their own text provider and dialog strings.
 */
package app.registration

import android.content.Context
import app.component.Payload
import app.notifications.AppComponent
import app.extensions.getAppComponent
import app.extensions.productInstance
import app.registration.action.RegistrationHandler
import app.registration.strings.RegistrationMessages
import registration.conflict.RegistrationConflictChecker
import registration.conflict.RegistrationRepository
import app.registration.feature.controller.RegistrationController
import com.pritelor.registration.feature.data.local.RegistrationDatabaseObservable
import com.pritelor.registration.feature.data.local.RegistrationUserDataObservable
import app.registration.dialogs.RegistrationDialogStrings
import app.registration.dialogs.RegistrationSemantics
import registration.pushtag.RegistrationPushTagListener
import com.pritelor.registration.api.RegistrationService
import com.pritelor.registration.feature.data.local.RegistrationDao
import com.pritelor.registration.feature.data.local.UserDataRegistrationSource
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

/**
 * The component of the registration feature.
 */
open class RegistrationComponent(private val context: Context) : Payload {

    /**
     * Built on the first read of persistenceBridge and given its own IO scope with a fresh Job. It
     * reads registrationService, so it throws if no provider is set yet. Kotlin's lazy does not
     * cache that failure, so a later read tries again.
     */
    private val injectorLazy: Lazy<RegistrationRepository> = lazy {
        RegistrationRepository(
            registrationService = registrationService,
            localSource = createDatabaseSource(),
            coroutineScope = CoroutineScope(Dispatchers.IO + Job())
        )
    }

    /**
     * Yields null when the app component has no push tag service. Otherwise building the listener
     * also forces the repository into being.
     */
    private val componentLazy: Lazy<RegistrationPushTagListener?> = lazy {
        val pushTagService = productInstance.getAppComponent<AppComponent>().pushTagService
        return@lazy if (pushTagService != null) {
            RegistrationPushTagListener(component, pushTagService)
        } else {
            null
        }
    }

    private var registrationServiceProvider: (() -> RegistrationService)? = null

    /**
     * @return The [RegistrationService]
     */
    open val registrationService: RegistrationService
        get() {
            // Invokes the provider on every read, so whether callers share one service depends on
            // the provider.
            registrationServiceProvider?.let {
                return it.invoke()
            }

            throw IllegalArgumentException("A RegistrationService provider has not been setup!")
        }

    /**
     * @return The text provider used in the registration package.
     */
    open fun createTextProvider(): RegistrationMessages {
        return DefaultRegistrationTexts()
    }

    /**
     * @return The handler for registration
     */
    open fun createHandler(): RegistrationHandler {
        return RegistrationHandler(context, this)
    }

    /**
     * @return The state machine to make decisions about registration.
     */
    open fun createStateMachine(): RegistrationConflictChecker {
        return RegistrationConflictChecker(
            repository = persistenceBridge,
            config = createTextProvider(),
            semantics = createRepository()
        )
    }

    /**
     * @return The dialog strings used by registration.
     */
    open fun createRepository(): RegistrationSemantics {
        return RegistrationDialogStrings()
    }

    /**
     * The controller that handles the main UI.
     *
     * @return The controller.
     */
    open fun createController(): RegistrationController {
        return RegistrationController(
            persistenceBridge = persistenceBridge,
            attendeeCheck = AttendeeCheck,
            rules = createStateMachine(),
            textProvider = createTextProvider(),
            repository = createRepository()
        )
    }

    /**
     * Create the database source that reads the user database and the schedule database.
     */
    open fun createDatabaseSource(): RegistrationDao {
        // replay(1).refCount() shares one upstream subscription among subscribers and hands the
        // latest database to late ones. The upstream is dropped when the last subscriber leaves.
        // The user source first passes through RegistrationQueryMapper.
        val userDatabaseSource = RegistrationUserDataObservable()
            .subscribeOn(Schedulers.io())
            .map(RegistrationQueryMapper)
            .replay(1)
            .refCount()

        val eventBaseDatabaseSource = RegistrationDatabaseObservable()
            .subscribeOn(Schedulers.io())
            .replay(1)
            .refCount()

        return UserDataRegistrationSource(userDatabaseSource, eventBaseDatabaseSource)
    }

    /**
     * Set the registration service provider.
     */
    fun setRegistrationServiceProvider(provider: () -> RegistrationService) {
        // A second call throws whatever the argument, and there is no way to clear or replace the
        // provider.
        if (registrationServiceProvider != null) {
            throw IllegalArgumentException("RegistrationService provider has already been set!")
        }

        this.registrationServiceProvider = provider
    }

    override fun onReady() {
        // No-op
    }

    private val component: RegistrationRepository
        get() {
            return injectorLazy.value
        }

    val optionalComponent: RegistrationPushTagListener?
        get() {
            return componentLazy.value
        }

    open val persistenceBridge: RegistrationRepository
        get() = component
}
