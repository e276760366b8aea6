package app.database

import android.content.Context
import app.component.Payload
import app.extensions.getAppComponent
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import com.pritelor.multievent.data.EventStore

/**
 * Database component providing repositories and providers
 * 
 * Configuration:
 * - Provides EventStore for event storage
 * - Provides AppInfoLookup for setting values
 */
class DatabaseModule(
    val context: Context,
    private val product: ProductManager,
    private val databaseHelper: AppDatabaseHelper = AppDatabaseHelper(context)
) : Payload {
    
    /**
     * Events repository - provides access to events stored in the app database.
     */
    val eventsRepository: EventStore
        get() = EventStore(databaseHelper.openDatabase())
    
    /**
     * App info lookup - provides access to setting values from the current app info
     */
    val appInfoLookup: AppInfoLookup
        get() {
            // A getter, so each read asks the product for the provider again and builds a new
            // AppInfoLookup with its own subject.
            val appInfoProvider = product.getAppComponent(AppInfoProvider::class)
            return AppInfoLookup(appInfoProvider)
        }
    
    /**
     * No setup is needed when this module becomes ready.
     */
    override fun onReady() {
    }
}
