/*
 * Describes the Core module: a fixed name, a version read from string resources, and the component
 * bundles it contributes, each pairing a KClass key with an instance and sometimes a third
 * constructor argument. Both bundle arrays are built inside getters, so every read constructs
 * fresh instances of every listed component rather than returning cached ones. The extra feature
 * bundles depend on product, because SettingsProvider is built from whatever product.getComponent
 * returns for AnalyticsComponent at the moment extraComponents is read.
 */
package app.component

import android.content.Context
import com.pritelor.core.user.UserManager
import com.pritelor.player.service.PlayerService
import com.pritelor.player.service.PlayerServiceImpl
import com.app.share.ShareComponent
import com.pritelor.ui.theme.ScreenComponent
import com.selbero.azimov.Controller
import com.selbero.azimov.R
import com.selbero.azimov.services.NoteSyncApi
import com.selbero.azimov.services.SyncRequestHandler
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.CrashReporter
import app.component.shortcut.PrefsProvider
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import app.component2.DatabaseLazyInit
import app.database.DatabaseModule
import app.database.SqlCipherInitializer
import app.catalog.CatalogFactory
import app.catalog.CatalogProvider
import app.beacon.BeaconService
import app.beacon.BeaconServiceConfig
import app.router.scope.ResultEvent
import app.detail.DetailFeature
import app.detail.DetailFeatureApi
import app.net.http.PinRegistry
import app.analytics.AnalyticsComponent
import app.analytics.AnalyticsInitializer
import app.analytics.AnalyticsModule
import app.component.preferences.PreferenceProvider
import app.core.repository.ConfigRepository
import e.c.i.navigation.NavigationComponent
import app.feature.Feature
import app.feature.component.DefaultFeature
import app.feature.component.FeatureComponent
import app.feature.settings.SettingsProvider
import lib.core.session.SessionComponent
import lib.core.modules.maps.MapsModule
import app.core.account.ProfileController
import app.core.tracking.DefaultTrackingComponent
import app.core.tracking.TrackingComponent

/**
 * Being open, and with override members open by default, a subclass can replace either bundle list
 * or the version while reusing the stored context and product.
 */
open class CoreModule(private val context: Context,
                      private val product: ProductManager) : ModuleDescriptor {
    override val moduleName: String = "Core"
    /**
     * Resolved once when the module is constructed, so later reads do not look up the resource
     * again.
     */
    override val version: String = context.getString(R.string.product_version)
    /**
     * The key can be an interface while the instance is an implementation, for example
     * PlayerService::class with PlayerServiceImpl or TrackingComponent::class with
     * DefaultTrackingComponent. ComponentBundle infers T from both arguments, so the instance must
     * be a subtype of the key class or this does not compile.
     */
    override val components: Array<ComponentBundle<out Payload>>
        get() {
            // Five entries fill the third slot: AppInfoProvider with CrashReporter,
            // AppComponentImpl with DatabaseLazyInit, DatabaseModule with SqlCipherInitializer,
            // AnalyticsComponent with AnalyticsInitializer, and BeaconServiceConfig with
            // BeaconService. Every other entry leaves it at the null default.
            return arrayOf<ComponentBundle<out Payload>>(
                    ComponentBundle

                            (PinRegistry::class, PinRegistry()),
                    ComponentBundle

                            (PreferenceProvider::class,
                                    PreferenceProvider(context)),
                    ComponentBundle(AppInfoProvider::class,
                            AppInfoProvider(context, product),
                            CrashReporter(product.preferences)),
                    ComponentBundle(AppComponentImpl::class,
                            AppComponentImpl(context, product),
                            DatabaseLazyInit(Controller.getInstance())),
                    ComponentBundle(DatabaseModule::class,
                            DatabaseModule(context, product),
                            SqlCipherInitializer()),
                    ComponentBundle(CatalogProvider::class,
                            CatalogFactory(context)),
                    ComponentBundle(AnalyticsComponent::class,
                            AnalyticsModule(context, product, PrefsProvider()),
                            AnalyticsInitializer(context)),
                    ComponentBundle(UserManager::class,
                            UserManager()),
                    ComponentBundle(ResultEvent::class,
                            ResultEvent()),
                    ComponentBundle(NavigationComponent::class,
                            NavigationComponent()),
                    ComponentBundle(ScreenComponent::class, ScreenComponent(context, product)),
                    ComponentBundle(BeaconServiceConfig::class, BeaconServiceConfig(product),
                            BeaconService(product)),
                    ComponentBundle(PlayerService::class, PlayerServiceImpl(context)),
                    ComponentBundle(ShareComponent::class, ShareComponent(context)),
                    ComponentBundle(SyncRequestHandler::class, SyncRequestHandler()),
                    ComponentBundle(NoteSyncApi::class, NoteSyncApi()),
                    ComponentBundle(SessionComponent::class, SessionComponent()),
                    ComponentBundle(ConfigRepository::class, ConfigRepository()),
                    ComponentBundle(TrackingComponent::class, DefaultTrackingComponent()),
                    ComponentBundle(ProfileController::class, ProfileController())
            )
        }

    /**
     * Overrides the interface default of null with a non-null array. Because the getComponent call
     * runs on each read, reading this before product can supply an AnalyticsComponent hands
     * SettingsProvider whatever getComponent yields then.
     */
    override val extraComponents: Array<ComponentBundle<out Feature>>
        get() = arrayOf(
                ComponentBundle(SettingsProvider::class,
                        SettingsProvider(
                                this.product.getComponent(AnalyticsComponent::class
                                        .java)
                        )),
                ComponentBundle(DetailFeatureApi::class, DetailFeature()),
                ComponentBundle(FeatureComponent::class, DefaultFeature()),
                ComponentBundle(MapsModule::class, MapsModule()))
}
