/*
 * Pushes locally stored favorites to a proxy service and merges the reply back into the local
 * stores. pushFavorites builds one ProxyFavsItem per usable cursor row for every type the helper
 * lists, posts them off the calling thread, and hands a reply with a zero or missing status to
 * processResponse. processResponse writes each returned favorite inside one transaction on the app
 * database, skipping entries whose local state changed after the request was built, and may clear
 * unmatched favorites before committing. Afterwards the result is posted on the main-thread bus
 * and the callback is answered directly, through the request guard, or by the base-class push.
 */
package app.favorites.sync

import android.database.Cursor
import app.extensions.getAppComponent
import app.extensions.productInstance
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import app.config.SettingsKt.isFavoriteSyncExternalSyncEnabled
import app.proxy.AlertDisplay
import app.proxy.ErrorMessageResolver
import app.proxy2.ProxyConfig
import app.core.proxy.favs.ProxyFavsService
import app.core.proxy.guard.ProxyRequestGuard
import app.core.proxy.guard.ProxyRequestGuardImpl
import com.pritelor.proxy.data.MissingClusterGroupException
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.pritelor.proxy.favs.data.ProxyFavsItem
import com.pritelor.proxy.favs.data.response.ProxyFavsResponse
import com.selbero.azimov.contracts.BooleanCallback
import com.selbero.azimov.events.ModelGroup
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.model.userdata.ActivityRecord
import com.selbero.azimov.model.userdata.DatabaseHelper
import com.selbero.azimov.model.userdata.EventTypeFavorites
import com.selbero.azimov.model.userdata.VenueFavorites
import com.selbero.azimov.services.FavoriteCursors
import com.selbero.azimov.services.FavoriteSyncApi
import com.selbero.azimov.services.SyncPrefs
import com.selbero.azimov.agenda.DateUtil
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.NetworkUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import java.util.ArrayList
import java.util.Date
import java.util.HashSet

/**
 * Every collaborator is injectable with a default; the default scope uses a SupervisorJob, so one
 * failed push does not cancel the scope for later pushes.
 */
open class ProxyFavoriteSyncApi(
    private val proxyFavoriteSyncService: ProxyFavsService = ProxyFavoriteSyncService(),
    config: ProxyConfig = ProxyConfig(),
    protected val favsHelper: FavoritesHelper = FavoritesHelper(config),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob()),
    private val proxyHttpMessageHandler: ErrorMessageResolver = ErrorMessageResolver(),
    private val proxyHelper: AlertDisplay = AlertDisplay(),
) : FavoriteSyncApi() {

    /**
     * Guard consulted by syncGated; it is built here and is not one of the injected collaborators.
     */
    private val requestGuard: ProxyRequestGuard = ProxyRequestGuard()

    // Keeps only the items that have no match in syncedFavs.
    private fun List<ProxyFavsItem>.filterSyncedFavorites(syncedFavs: List<ProxyFavsItem>): List<ProxyFavsItem> {
        // With nothing to match against, the receiver itself is returned rather than a copy.
        if (syncedFavs.isEmpty()) return this
        val item = ArrayList<ProxyFavsItem>()
        for (i in this)
            // An item counts as matched only when displayType, shortType and originalSerial are
            // all equal; active and the date are ignored, so a changed flag on the same favorite
            // still matches. The scan is a nested loop, so cost grows with the product of both
            // list sizes.
            if (syncedFavs.none { j -> i.displayType == j.displayType && i.shortType == j.shortType && i.originalSerial == j.originalSerial }) item.add(i)
        return item
    }

    /**
     * Read from SyncPrefs on each access, so a push uses the values current when the request is
     * sent.
     */
    val exterUserId: String
        get() = SyncPrefs.getExternalUserId()

    val exterToken: String
        get() = SyncPrefs.getExternalToken()

    protected open fun getUnsyncedFavs(favType: FavoriteSyncApi.ItemType): List<ProxyFavsItem> =
        mutableListOf<ProxyFavsItem>().apply {
            // A null cursor yields an empty list, and use closes the cursor even if processCursor
            // throws; rows for which processCursor returns null are dropped.
            FavoriteCursors().getFavoriteCursor(favType)?.use { cursor ->
                while (cursor.moveToNext()) processCursor(favType, cursor)?.let(::add)
            }
        }

    private fun processCursor(favType: FavoriteSyncApi.ItemType, cursor: Cursor): ProxyFavsItem? {
        // Column 0 is never read; serial, date and active come from columns 1 to 3.
        val serial = cursor.getLong(SerialColumn)
        // The stored date is parsed as UTC and re-emitted in ISO 8601 UTC form; a row whose date
        // fails to parse or formats to empty is skipped.
        val sortableDate = DateUtil.parseUtcDateTime(cursor.getString(SortableDateColumn))?.let(DateUtil::formatIso8601Utc)?.takeIf { it.isNotEmpty() }
            ?: return null
        val active = cursor.getString(ActiveColumn)
        // The local serial is mapped back to its external name; rows with no name are skipped,
        // because replies are matched and written back by this value.
        val originalSerial = favoriteWriter.getNameById(favType, serial)?.takeIf { it.isNotEmpty() } ?: return null
        // The object is built only to read its detailsDisplayType, which becomes the item's
        // displayType; any type other than the four listed skips the row.
        val dataObject: DataObject = when (favType) {
            FavoriteSyncApi.ItemType.event -> Event(serial)
            FavoriteSyncApi.ItemType.index -> EventType(serial)
            FavoriteSyncApi.ItemType.attendee -> Attendee(serial)
            FavoriteSyncApi.ItemType.venue -> Venue(serial)
            else -> return null
        }
        val shortType = favsHelper.toShortType(favType) ?: return null
        // deleted is always null for outgoing items.
        return ProxyFavsItem(originalSerial, sortableDate, shortType, dataObject.detailsDisplayType, active, null)
    }

    protected open fun processResponse(
        favsResponse: ProxyFavsResponse,
        originalUnsyncedFavItemList: List<ProxyFavsItem>,
        clearUnmatched: Boolean,
    ) {
        // If either database is unavailable the method returns without writing anything or saving
        // model links.
        val appDB = DatabaseHelper.getWritableDatabase() ?: return
        val db = (getAppComponent(productInstance(), AppComponentImpl::class)
            .createScheduleStore()
            .getCurrentDatabase()
            ?.rawDatabase as? SQLiteDatabase)
            ?: return
        val favModelList = ArrayList<ModelGroup.Link>()
        val favouriteEventSerials = HashSet<Long>()
        val favouriteEventTypeSerials = HashSet<Long>()
        val favouriteAttendeeSerials = HashSet<Long>()
        val favouriteVenueSerials = HashSet<Long>()
        // Set only after the transaction is marked successful, so saveFavorites below runs only
        // for a committed batch.
        var committed = false
        try {
            appDB.beginTransaction()
            // Local favorites that changed after the request was sent are left out of the response.
            val unsyncedFavs: List<ProxyFavsItem> = favsHelper.favTypes
                .map(::getUnsyncedFavs).reduce { acc, list -> acc + list }
                .filterSyncedFavorites(originalUnsyncedFavItemList)
            // Example: the request sent A and B, and C was favorited locally since, so
            // unsyncedFavs is [C]. A reply of [A, B, C] is reduced to [A, B], leaving the newer
            // local C for a later push.
            val favsWithoutUnsyncedFavs: List<ProxyFavsItem> = favsResponse.favs
                .filterSyncedFavorites(unsyncedFavs)
            for (proxyFavItem in favsWithoutUnsyncedFavs) {
                // The type is resolved from the item's displayType; items that cannot be resolved
                // are logged and skipped.
                val favoriteObjectType = favsHelper.parseFavType(proxyFavItem.displayType)
                if (favoriteObjectType == null) {
                    LogUtil.logVerbose("ProxyFavoriteSyncApi", "Unable to resolve FavoriteObjectType for ${proxyFavItem.shortType}.")
                    continue
                }
                // getIdByName returns -1 for an unknown name; that becomes null so the item is
                // skipped.
                val serialItem = favoriteWriter.getIdByName(favoriteObjectType, proxyFavItem.originalSerial)
                    .takeUnless { (it == -1L) }
                if (serialItem == null) {
                    LogUtil.logVerbose("ProxyFavoriteSyncApi", "No serial found for original serial ${proxyFavItem.originalSerial}.")
                    continue
                }
                // A deleted value of null or 0 gives isSaved 1 and addFav 2; any other value gives
                // 0 and 0. isSaved reaches only the attendee write.
                val (isSaved, addFav) = when (proxyFavItem.deleted) {
                    null, 0 -> Pair(1, 2)
                    else -> Pair(0, 0)
                }
                // Non-numeric active text falls back to 0, e.g. "1" gives 1 and "yes" gives 0.
                val favorite = proxyFavItem.active.toIntOrNull() ?: 0
                // Events receive this Date object, while the other three types receive its
                // toString() text.
                val date = Date()
                when (favoriteObjectType) {
                    FavoriteSyncApi.ItemType.event -> {
                        val event = Event(serialItem).also {
                            val record = ActivityRecord(date, it, favorite)
                            favoriteWriter.saveFavorite(record, addFav, null)
                        }
                        // Serials collected per type form the set later passed to clearFavorites,
                        // and the links go to saveFavorites after commit.
                        favouriteEventSerials.add(serialItem)
                        favModelList.add(ModelGroup.Link(event))
                    }

                    FavoriteSyncApi.ItemType.index -> {
                        val eventType = EventType(serialItem).also {
                            EventTypeFavorites.saveFavorite(it, addFav, favorite, date.toString())
                        }
                        favouriteEventTypeSerials.add(serialItem)
                        favModelList.add(ModelGroup.Link(eventType))
                    }

                    FavoriteSyncApi.ItemType.attendee -> {
                        favoriteWriter.saveAttendeeFavorite(serialItem, isSaved, favorite, date.toString(), addFav)
                        favouriteAttendeeSerials.add(serialItem)
                        favModelList.add(ModelGroup.Link(Attendee(serialItem)))
                    }

                    FavoriteSyncApi.ItemType.venue -> {
                        val venue = Venue(serialItem).also {
                            VenueFavorites.saveFavorite(it, addFav, null, favorite, date.toString())
                        }
                        favouriteVenueSerials.add(serialItem)
                        favModelList.add(ModelGroup.Link(venue))
                    }

                    else -> LogUtil.logVerbose("ProxyFavoriteSyncApi", "Unsupported short type ${proxyFavItem.shortType}. Ignoring.")
                }
            }
            // Clearing needs a non-null eventCode and runs only for types with at least one
            // applied favorite, so a reply with no venue entries leaves local venue favorites
            // untouched.
            if (clearUnmatched) {
                val eventCode = ProductManager.getInstance()
                    .getComponent(AppInfoProvider::class.java)
                    .createAppInfo()
                    .eventCode
                if (eventCode != null) {
                    if (favouriteEventSerials.isNotEmpty()) {
                        favsHelper.clearFavorites(FavoriteSyncApi.ItemType.event, appDB, db, eventCode, favouriteEventSerials)
                    }
                    if (favouriteEventTypeSerials.isNotEmpty()) {
                        favsHelper.clearFavorites(FavoriteSyncApi.ItemType.index, appDB, db, eventCode, favouriteEventTypeSerials)
                    }
                    if (favouriteAttendeeSerials.isNotEmpty()) {
                        favsHelper.clearFavorites(FavoriteSyncApi.ItemType.attendee, appDB, db, eventCode, favouriteAttendeeSerials)
                    }
                    if (favouriteVenueSerials.isNotEmpty()) {
                        favsHelper.clearFavorites(FavoriteSyncApi.ItemType.venue, appDB, db, eventCode, favouriteVenueSerials)
                    }
                }
            }
            appDB.setTransactionSuccessful()
            committed = true
        } catch (e: SQLiteException) {
            LogUtil.logVerbose("ProxyFavoriteSyncApi", "processResponse: ${e.message}")
        } catch (e: IllegalStateException) {
            LogUtil.logVerbose("ProxyFavoriteSyncApi", "processResponse: ${e.message}")
        } finally {
            appDB.endTransaction()
        }
        // This runs after the transaction ends, and only if it committed.
        if (committed) saveFavorites(favModelList)
    }

    /**
     * Asks the guard first; only a true result with the flag set goes on to the base-class push,
     * and any other result, including null, is passed to the callback unchanged.
     */
    protected open fun syncGated(callback: BooleanCallback?, syncWithEventbrite: Boolean) {
        requestGuard.check(object : BooleanCallback {
            override fun onResult(result: Boolean?) {
                if ((result == true && syncWithEventbrite))
                    sendSyncRequestBase(callback) else callback?.onResult(result)
            }
        })
    }

    /**
     * Calls the base implementation directly; calling pushFavorites here would re-enter this
     * override and post to the proxy again.
     */
    protected fun sendSyncRequestBase(callback: BooleanCallback?) {
        super.pushFavorites(callback)
    }

    /**
     * Gives the base-class sync a FavoriteSyncStrategy bound to this instance.
     */
    override fun createPayload(): FavoriteSyncApi.SyncPayload = FavoriteSyncStrategy(this)

    /**
     * When offline, this reports false to the callback and returns.
     */
    override fun pushFavorites(callback: BooleanCallback?) {
        if (!NetworkUtils.isOnline()) { callback?.onResult(false); return }
        val favTypes = favsHelper.favTypes
        // When external sync is disabled or no types are configured, the base-class push runs
        // instead, on the calling thread.
        if ((isFavoriteSyncExternalSyncEnabled() && favTypes.isNotEmpty())) {
            // The request, reply handling and callback all run in this coroutine on the scope's
            // dispatcher, IO by default, so the callback is not on the main thread unless the
            // caller switches.
            coroutineScope.launch {
                // Kept exactly as sent so processResponse can tell which local favorites changed
                // while the request was in flight.
                val requestList = mutableListOf<ProxyFavsItem>().apply {
                    favTypes.forEach { addAll(getUnsyncedFavs(it)) }
                }
                val favsResponse = try {
                    proxyFavoriteSyncService.postFavs(
                        exterUserId,
                        exterToken,
                        requestList,
                    )
                } catch (e: MissingClusterGroupException) {
                    // Both handled failures show UI feedback and substitute an empty response with
                    // status -1, which counts as failure below; other exceptions are not caught
                    // here.
                    proxyHelper.showAlert()
                    ProxyFavsResponse("MissingClusterGroupException thrown", emptyList(), -1)
                } catch (e: ProxyHttpErrorException) {
                    proxyHttpMessageHandler.showError(
                        e.requestUrl,
                        e.errorCode,
                        e.writeMethod,
                        e.fallbackErrorMessage,
                    )
                    ProxyFavsResponse("HTTP error exception thrown", emptyList(), -1)
                }

                // A missing status counts as 0; -1 from the catches or 400 from the service means
                // failure and skips processResponse.
                val success = (favsResponse.statusCode ?: 0) == 0
                if (success) processResponse(
                    favsResponse = favsResponse,
                    originalUnsyncedFavItemList = requestList,
                    clearUnmatched = true,
                )

                // Posted on every completed attempt, before the callback is answered.
                MainThreadBus.post(FavoriteSyncApi.SyncResult(success))
                // The follow-up base-class push is allowed only after a successful proxy sync.
                val syncWithEventbrite = (favsHelper.isSyncWithEventbrite && success)
                if ((ProductManager.getInstance().getRequestGuard() is ProxyRequestGuardImpl))
                    // On failure the guard's answer is replaced: the wrapper always reports false
                    // to the caller.
                    syncGated(if (success) callback else object : BooleanCallback {
                        override fun onResult(result: Boolean?) { callback?.onResult(false) }
                    }, syncWithEventbrite)
                else
                    if (syncWithEventbrite)
                        sendSyncRequestBase(callback)
                    else
                        callback?.onResult(success)
            }
        } else super.pushFavorites(callback)
    }

    companion object {
        /**
         * Cursor column indexes read by processCursor.
         */
        private const val SerialColumn = 1
        private const val SortableDateColumn = 2
        private const val ActiveColumn = 3
    }
}
