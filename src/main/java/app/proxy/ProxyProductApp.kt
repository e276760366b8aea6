/*
 * Product manager that swaps in proxy-specific services when ProxyConfig flags enable them and
 * otherwise defers to the base ProductManager. Each override checks its flag at call time, so the
 * choice follows the config at the moment the base class asks. The registration hooks share one
 * lazily built StatusController. Module registration adds the proxy, recommendations and
 * contact-me modules after the base ones.
 */
package app.proxy

import android.content.Context
import androidx.fragment.app.FragmentActivity
import app.catalog.CatalogProvider
import app.extensions.getAppComponent
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.ids.ContactMeFeature
import com.pritelor.core.user.UserManager
import app.proxy2.ProxyConfig
import app.core.proxy.contactme.ProxyContactMeService
import app.core.proxy.guard.ProxyRequestGuard
import app.core.proxy.guard.ProxyRequestGuardImpl
import com.pritelor.proxy.data.ProxyHeaderInterceptor
import app.favorites.sync.ProxyFavoriteSyncApi
import app.proxy3.MeetingItemView
import app.proxy3.MeetingProxyFactory
import com.pritelor.proxy.welrotia.WelroTiaParserFactory
import com.pritelor.proxy.recommendations.RecommendationsInitializer
import com.pritelor.proxy.registration.ProxyFavoriteFactory
import com.pritelor.proxy.registration.ProxyRegistrationService
import com.pritelor.proxy.registration.RegistrationFavoriteSyncApi
import com.pritelor.recommendations.app.feature.RecommendationsModule
import recommendations.app.RecommendationsAppComponent
import com.pritelor.status.ProxyDataPersistence
import com.pritelor.status.ProxyDataStore
import com.pritelor.status.StatusController
import com.selbero.azimov.contracts.DateCellRenderer
import com.selbero.azimov.contracts.ServiceProvider
import com.selbero.azimov.favorites.FavoriteFactory
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.services.RegistrationRequest
import com.selbero.azimov.services.StatusDisplay

open class ProxyProductApp protected constructor(
    context: Context
) : ProductManager(context) {

    open val proxyConfig: ProxyConfig = ProxyConfig()
    /**
     * One store is shared by the persistence layer and the controller; both are created on the
     * first read of proxyController.
     */
    private val proxyStore by lazy { ProxyDataStore() }
    open val proxyController: StatusController by lazy {
        ProxyDataPersistence(proxyStore).run {
            StatusController(this, proxyStore)
        }
    }

    @Override
    override fun createOptionalService(): RegistrationRequest {
        return if (proxyConfig.usesRegistrations()) {
            ProxyRegistrationService(
                proxyConfig,
                ProxyHeaderInterceptor(
                    getAppComponent(AppInfoProvider::class),
                    getAppComponent(UserManager::class),
                    getAppComponent(CatalogProvider::class),
                )
            )
        } else {
            super.createOptionalService()
        }
    }

    @Override
    override fun createOptionalHandler(context: Context, event: Event): StatusDisplay? {
        return if (proxyConfig.usesRegistrations()) {
            proxyController.createStatusDisplay(event)
        } else {
            super.createOptionalHandler(context, event)
        }
    }

    @Override
    override fun registerModuleComponents() {
        // Base components are registered first, and the recommendations initializer is added on
        // top of them.
        super.registerModuleComponents()

        registerComponentInitializer(
            RecommendationsAppComponent::class.java,
            RecommendationsInitializer()
        )
    }

    @Override
    override fun registerDefaultModules() {
        super.registerDefaultModules()

        // mContext comes from ProductManager; these modules are registered after the defaults, in
        // this order.
        registerModule(ProxyModule(mContext, this))
        registerModule(RecommendationsModule(mContext, this))
        registerModule(
            ContactMeFeature(
                context = mContext,
                product = this,
                contactMeServiceProvider = {
                    ProxyContactMeService()
                }
            )
        )
    }

    @Override
    override fun getRequestGuard(): ProxyRequestGuard = ProxyRequestGuardImpl()

    /**
     * Registrations switch in the proxy favorite factory; any other config uses the base one.
     */
    override fun getFavoriteFactory(): FavoriteFactory {
        return if (proxyConfig.usesRegistrations()) {
            ProxyFavoriteFactory()
        } else {
            super.getFavoriteFactory()
        }
    }

    @Override
    override fun getFavoriteSyncApi(): FavoriteSyncApi {
        // Favorites take precedence: if both usesFavorites and usesRegistrations are true,
        // ProxyFavoriteSyncApi is returned.
        return if (proxyConfig.usesFavorites()) {
            ProxyFavoriteSyncApi()
        } else if (proxyConfig.usesRegistrations()) {
            RegistrationFavoriteSyncApi()
        } else {
            super.getFavoriteSyncApi()
        }
    }

    @Override
    override fun getMeetingListItem(meeting: Meeting, activity: FragmentActivity): DateCellRenderer {
        // A custom meeting cell is used only when the top-right icon flag is on.
        return if (proxyConfig.usesTopRightIcon()) {
            MeetingItemView(meeting, activity)
        } else {
            super.getMeetingListItem(meeting, activity)
        }
    }

    @Override
    override fun createOptionalManager(): ServiceProvider? {
        // Meetings take precedence over WelroTia: if both flags are on, MeetingProxyFactory is
        // returned and WelroTiaParserFactory is never built.
        return if (proxyConfig.usesMeetings()) {
            MeetingProxyFactory()
        } else if (proxyConfig.usesWelroTia()) {
            WelroTiaParserFactory()
        } else {
            super.createOptionalManager()
        }
    }
}
