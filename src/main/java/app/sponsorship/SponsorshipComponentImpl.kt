/*
 * Builds the sponsorship data stack for one Product: a reporter, a cache, a remote service and a
 * repository. The service and repository are built only on first access. The cache is built at
 * once, and the reporter is set in init. The repository takes the service and cache, the service
 * takes the reporter, and createScreen wraps the repository in a SponsorshipScreen. The open vals
 * let a subclass replace any piece of this chain.
 */
package app.sponsorship

import app.extensions.getAppComponent
import app.extensions.getAppComponent2
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.Product
import app.Lazies.lazyProperty
import com.pritelor.library.feature.sponsorship.data.SponsorshipRepository
import com.pritelor.library.feature.sponsorship.data.SponsorshipRepositoryImpl
import com.pritelor.library.feature.sponsorship.data.cache.SponsorshipCache
import com.pritelor.library.feature.sponsorship.data.remote.SponsorshipService
import com.pritelor.library.feature.sponsorship.data.remote.eventbase.EventbaseSponsorshipService
import com.pritelor.library.feature.sponsorship.domain.SponsorshipScreen
import com.pritelor.library.feature.sponsorship.reporting.SponsorshipReporter
import com.pritelor.library.feature.sponsorship.reporting.SponsorshipReporterImpl
import schedule.sponsorship.SponsorshipItemMapper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job

open class SponsorshipComponentImpl(val product: Product) : SponsorshipComponent {
    /**
     * Assigned in init rather than where it is declared, so it holds a value before the lazy
     * service block first reads it.
     */
    val reporter: SponsorshipReporter
    /**
     * Built at construction. The repository reads it, so a subclass that overrides it swaps the
     * cache the repository uses.
     */
    open val sponsorshipCache = SponsorshipCache()
    /**
     * The block runs only when the service is first needed, so AppInfoProvider is fetched from the
     * product at that time and not at construction.
     */
    open val sponsorshipService: SponsorshipService by lazyProperty<SponsorshipService> {
        EventbaseSponsorshipService(
            product.getAppComponent2(AppInfoProvider::class),
            reporter
        )
    }
    /**
     * The repository gets its own IO-dispatcher scope with a fresh Job, so its coroutines are not
     * tied to any caller's scope. Reading sponsorshipService here starts the lazy service build if
     * it has not run yet.
     */
    open val sponsorshipRepository: SponsorshipRepository by lazyProperty<SponsorshipRepository> {
        SponsorshipRepositoryImpl(sponsorshipService, sponsorshipCache, CoroutineScope(Dispatchers.IO.plus(Job())), product.getAppComponent(AppInfoProvider::class.java))
    }

    init {
        // The mapper instance is created but not kept
        SponsorshipItemMapper()
        this.reporter = SponsorshipReporterImpl()
    }

    /**
     * Left empty, so readiness starts no work. All the pieces come from construction or from lazy
     * first access.
     */
    override fun onReady() {
    }

    /**
     * Each call makes a new SponsorshipScreen, but every screen shares the one lazily built
     * repository. The narrower return type compiles only because SponsorshipScreen is a
     * ScheduleItemsMapper.
     */
    override fun createScreen(): SponsorshipScreen =
        SponsorshipScreen(sponsorshipRepository)
}
