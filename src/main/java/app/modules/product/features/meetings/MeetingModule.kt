/*
 * Registers one component, a MeetingRepository serving as the MeetingDataSource. It is built from
 * the service provider, a local source over Meeting.userDatabase, and its own IO coroutine scope.
 */
package app.modules.product.features.meetings

import android.content.Context
import app.component.ComponentBundle
import app.component.ModuleDescriptor
import app.component.Payload
import app.component.shortcut.ProductManager
import app.meetings.local.DefaultLocalMeetingSource
import app.meetings.repository.MeetingDataSource
import app.meetings.repository.MeetingRepository
import com.pritelor.library.feature.meetings.api.MeetingsService
import com.selbero.azimov.R
import com.selbero.azimov.model.Meeting
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * The meetings: a repository over the local meetings table, filled from the service that
 * [meetingServiceProvider] builds.
 */
class MeetingModule(
    private val context: Context,
    private val product: ProductManager,
    private val meetingServiceProvider: () -> MeetingsService
) : ModuleDescriptor {

    override val moduleName: String = "meetings"

    /**
     * The version is read from the product_version string resource.
     */
    override val version: String = context.getString(R.string.product_version)

    /**
     * This is a getter, so each read builds a new repository with a new scope. The SupervisorJob
     * keeps one failing child coroutine from cancelling the others.
     */
    override val components: Array<ComponentBundle<out Payload>>
        get() = arrayOf(ComponentBundle(MeetingDataSource::class, MeetingRepository(meetingServiceProvider,
                DefaultLocalMeetingSource { Meeting.userDatabase() },
                CoroutineScope(SupervisorJob() + Dispatchers.IO))))
}
