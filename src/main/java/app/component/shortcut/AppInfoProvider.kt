/*
 * Collects device, app and event details into one shared mutable builder and publishes a new
 * AppInfo snapshot through a BehaviorSubject after every change, so a late subscriber still
 * receives the latest state. onReady fills the fixed fields and then starts three background
 * coroutines (the environment, the attendee database version and the schedule database version),
 * and each of them writes under the builder's lock and emits. The setters save their value to
 * preferences, update the builder and emit. Event lookup is synchronous and needs appCode, which
 * is set only in onReady.
 */
package app.component.shortcut

import android.content.Context
import android.net.Uri
import android.os.Build
import app.component.Payload
import app.config.SettingsKt.isResourceFlagEnabled
import app.database.DatabaseModule
import app.extensions.SecurityPatchChecker
import app.extensions.getAppComponent
import app.component2.AppComponentImpl
import com.pritelor.database.attendee.DatabaseVersion
import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.StringIds
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.api.ApiEndpoint
import com.selbero.azimov.model.GlobalPreferences
import com.selbero.azimov.model.UserPreferences
import com.selbero.azimov.model.mainthread.MainThreadBus
import io.reactivex.Observable
import io.reactivex.subjects.BehaviorSubject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import net.sqlcipher.database.SQLiteDatabase

/**
 * The coroutines are launched in coroutineScope, so with the default GlobalScope the database
 * collectors are tied to no lifecycle.
 */
open class AppInfoProvider(
    private val context: Context,
    private val product: ProductManager,
    private val coroutineScope: CoroutineScope = GlobalScope
) : Payload {
    /**
     * Mutable holder that AppInfo is built from. The background writes, the setters and the event
     * lookup change it under its own monitor.
     */
    class AppInfoBuilder {
        var deviceId: String? = null
        var brand: String? = null
        var device: String? = null
        var model: String? = null
        var osVersion: String? = null
        var environment: String? = null
        var packageId: String? = null
        var productVersion: String? = null
        var productCode: String? = null
        var applicationVersion: Int = 0
        var appCode: String? = null
        var baseUri: Uri? = null
        var dbName: String? = null
        var eventDb: EventDTO? = null
        var scheduleDbVersion: Int = 0
        var clusterGroup: String? = null
        var attendeeDbVersion: String? = null
        var attendeeGroupCode: String? = null
    }

    private val appInfoBuilder: AppInfoBuilder = AppInfoBuilder()
    /**
     * Nothing is emitted until the first emitAppInfo call. After that, each subscriber first
     * receives the most recent snapshot.
     */
    private val appInfoSubject: BehaviorSubject<AppInfo> = BehaviorSubject.create<AppInfo>()
    open val appInfoStream: Observable<AppInfo>
        get() = appInfoSubject

    override fun onReady() {
        MainThreadBus.register(this)
        // Loads SQLCipher's native libraries before the store coroutines below start.
        SQLiteDatabase.loadLibs(context)
        val userPrefs = UserPreferences.getDefault()
        val globalPrefs = GlobalPreferences.getInstance()
        // This block runs without the lock, but it finishes before any coroutine is launched, so
        // no writer competes with it yet.
        appInfoBuilder.apply {
            deviceId = SecurityPatchChecker.getDeviceId(context) ?: ""
            brand = Build.BRAND
            device = Build.DEVICE
            model = Build.MODEL
            osVersion = Build.VERSION.RELEASE
            packageId = context.packageName
            productVersion = context.getString(StringIds.productVersion)
            productCode = UiUtils.getProductCode()
            applicationVersion = UiUtils.getVersionCode()
            appCode = context.getString(StringIds.appCode)
            dbName = resolveDbName()
            baseUri = Uri.parse(ApiEndpoint.getBaseUrl())
            clusterGroup =
                globalPrefs.getString("app_info_cluster_group", context.getString(StringIds.defaultClusterGroup))
            attendeeGroupCode = userPrefs.getString("app_info_attendee_group_code", "")
            // A stored or default value that is empty is normalised to null, matching what
            // setClusterGroup saves.
            if (clusterGroup.isNullOrEmpty()) clusterGroup = null
        }
        coroutineScope.launch(Dispatchers.Default) {
            synchronized(appInfoBuilder) {
                appInfoBuilder.environment = UiUtils.getEnvironment()
                emitAppInfo()
            }
        }
        coroutineScope.launch(Dispatchers.Default) {
            getAppComponent(product, AppComponentImpl::class).createAttendeeStore().observeDatabases().collect { state ->
                synchronized(appInfoBuilder) {
                    // A null state, or an openMode that is not an attendee DatabaseVersion, leaves
                    // the version null.
                    appInfoBuilder.attendeeDbVersion = (state?.openMode as? DatabaseVersion)?.toString()
                    emitAppInfo()
                }
            }
        }
        coroutineScope.launch(Dispatchers.Default) {
            getAppComponent(product, AppComponentImpl::class).createScheduleStore().observeDatabases().collect { state ->
                synchronized(appInfoBuilder) {
                    // A null state, or an openMode of another type, yields 0.
                    appInfoBuilder.scheduleDbVersion =
                        (state?.openMode as? com.pritelor.database.schedule.DatabaseVersion)?.version
                            ?.toInt() ?: 0
                    emitAppInfo()
                }
            }
        }
        // onReady returns only after this lookup finishes. By then appCode is set, so the lookup
        // can reach the repository.
        loadEvent(appInfoBuilder.dbName)
    }

    fun setClusterGroup(clusterGroup: String?) {
        // A null argument falls back to the resource default. An empty result is then stored and
        // published as null, so setClusterGroup("") writes a null preference.
        val group = clusterGroup ?: context.getString(StringIds.defaultClusterGroup)
        synchronized(appInfoBuilder) {
            appInfoBuilder.clusterGroup = group.takeIf { it.isNotEmpty() }
            GlobalPreferences.getInstance().putString("app_info_cluster_group", appInfoBuilder.clusterGroup)
            emitAppInfo()
        }
    }

    fun setAttendeeGroupCode(attendeeGroupCode: String) {
        // Unlike the cluster group, an empty code is kept as an empty string.
        UserPreferences.getDefault().putString("app_info_attendee_group_code", attendeeGroupCode)
        synchronized(appInfoBuilder) {
            appInfoBuilder.attendeeGroupCode = attendeeGroupCode
            emitAppInfo()
        }
    }

    /**
     * The setter saves the name so resolveDbName can restore it when the resource flag is on, and
     * a null name removes the key. It then reloads the event, which blocks the caller.
     */
    var dbName: String?
        get() = appInfoBuilder.dbName
        set(dbName) {
            if (dbName != null) {
                GlobalPreferences.getInstance().putString("currentDbName", dbName)
            } else {
                GlobalPreferences.getInstance().remove("currentDbName")
            }
            synchronized(appInfoBuilder) { appInfoBuilder.dbName = dbName }
            loadEvent(dbName)
        }

    private fun resolveDbName(): String? {
        // With the flag on, the name is the last one saved by the dbName setter. Otherwise it is the fixed
        // resource value.
        return if (isResourceFlagEnabled()) {
            // A missing or empty stored name gives null, and loadEvent then publishes a null
            // event.
            GlobalPreferences.getInstance().getString("currentDbName", "")?.takeIf { it.isNotEmpty() }
        } else {
            context.getString(StringIds.defaultDbName)
        }
    }

    // Blocks the caller until the event for the given database has been looked up.
    private fun loadEvent(dbName: String?) {
        runBlocking {
            // If appCode or the name is missing, the repository is skipped, but eventDb is still
            // cleared and a snapshot is emitted.
            val code = appInfoBuilder.appCode
            val event = if (code == null || dbName == null) {
                null
            } else {
                getAppComponent(product, DatabaseModule::class).eventsRepository
                    .getEvent(code, dbName)
            }
            synchronized(appInfoBuilder) {
                appInfoBuilder.eventDb = event
                emitAppInfo()
            }
        }
    }

    private fun emitAppInfo() {
        // Callers already hold this monitor, and JVM monitors are reentrant, so nesting the lock
        // here does not deadlock.
        synchronized(appInfoBuilder) { appInfoSubject.onNext(createAppInfo()) }
    }

    /**
     * Open so that subclasses can build a different AppInfo. It is called only from emitAppInfo,
     * under the builder's lock.
     */
    open fun createAppInfo(): AppInfo = AppInfo(appInfoBuilder)
}
