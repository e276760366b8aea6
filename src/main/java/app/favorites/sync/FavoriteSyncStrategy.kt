/*
 * Builds a JSON payload of unsynchronised favorites for each sync key, then applies the server's
 * response to the local favorite stores. buildPayload asks for a cursor per type, and
 * appendCursorToPayload turns each row into a JSON entry while recording the row id in the
 * caller's map. That same map must be handed back to applyResponse. applyResponse runs on the
 * injected scope, writes each type's items in one database transaction, and posts the resulting
 * links on the main thread. Its finally block marks the recorded ids synchronised whether or not
 * the response was processed.
 */
package app.favorites.sync

import android.database.Cursor
import app.proxy2.ProxyConfig
import com.selbero.azimov.agenda.DateUtil
import com.selbero.azimov.agenda.DbUtil
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.events.ModelGroup
import com.selbero.azimov.model.Attendee
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.EventType
import com.selbero.azimov.model.Venue
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.model.userdata.ActivityRecord
import com.selbero.azimov.model.userdata.AttendeeFavorites
import com.selbero.azimov.model.userdata.EventFavorites
import com.selbero.azimov.model.userdata.DatabaseHelper
import com.selbero.azimov.model.userdata.EventTypeFavorites
import com.selbero.azimov.model.userdata.VenueFavorites
import com.selbero.azimov.services.FavoriteSyncApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Builds the favorites sync payload and handles the sync response.
 */
class FavoriteSyncStrategy(
    private val favoriteSyncApi: FavoriteSyncApi,
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.IO + SupervisorJob())
) : FavoriteSyncApi.SyncPayload {

    /**
     * Sync keys from the API; only the four known keys get a cursor or are written, and the array
     * order sets processing order.
     */
    val favoriteTypes: Array<String> = favoriteSyncApi.syncKeys

    /**
     * Fills unsynchronized as a side effect. For example, two pending event rows with ids 5 and 9
     * give {"schedule_list":[two entries]} and unsynchronized["schedule_list"] = [5, 9].
     */
    override fun buildPayload(unsynchronized: MutableMap<String, MutableList<Int>>): JSONObject {
        val payload = JSONObject()
        favoriteTypes.forEach { type ->
            val cursor = when (type) {
                "schedule_list" -> EventFavorites.getUnsynchronised()
                "attendee_list" -> AttendeeFavorites.getUnsynchronised()
                "venue_list" -> VenueFavorites.getUnsynchronised()
                "index_list" -> EventTypeFavorites.queryFavorites()
                else -> null
            }
            // Unknown keys produce no cursor and add nothing; appendCursorToPayload closes any
            // cursor it receives.
            cursor?.also { appendCursorToPayload(type, payload, it, unsynchronized) }
        }
        return payload
    }

    override fun applyResponse(jsonObject: JSONObject, unsynchronized: Map<String, List<Int>>) {
        // Returns at once without waiting; all work, including the marking in finally, happens in
        // the launched coroutine.
        coroutineScope.launch {
            try {
                // With merge disabled nothing is written locally, but the finally block still
                // marks the sent ids.
                val listsToProcess = if (favoriteSyncApi.isMergeEnabled) {
                    favoriteTypes.toMutableList()
                } else {
                    mutableListOf()
                }

                // Types listed by the proxy config are not processed here
                val mixedTypes = ProxyConfig().favoriteTypesToSync
                // Each proxy-config code removes its key from processing. With merge on and codes
                // ["e","v"], only attendee_list and index_list remain.
                for (i in 0 until mixedTypes.length()) {
                    val typeValue = mixedTypes[i]
                    val type = when (typeValue) {
                        "e" -> "schedule_list"
                        "a" -> "attendee_list"
                        "v" -> "venue_list"
                        "et" -> "index_list"
                        else -> {
                            LogUtil.logVerbose(TAG, "Cannot process type ${mixedTypes[i]}.")
                            null
                        }
                    }
                    type?.takeIf { it in listsToProcess }?.also { listsToProcess.remove(it) }
                }

                listsToProcess.forEach { favoriteKey ->
                    val favoritesObj = jsonObject.optJSONObject("favorites") ?: return@forEach
                    val inner = favoritesObj.optJSONArray(favoriteKey)
                    if (inner == null || inner.length() <= 0) return@forEach

                    val favorites = ArrayList<ModelGroup.Link>()
                    val db = DatabaseHelper.getDatabase()
                    try {
                        // Groups one type's writes; if an exception escapes before
                        // setTransactionSuccessful, endTransaction in finally rolls them back.
                        db.beginTransaction()
                        for (i in 0 until inner.length()) {
                            val item = inner.getJSONObject(i)
                            var id = 0L
                            var value = 0
                            var dateStr = ""
                            // An item missing any of the three fields is skipped and the loop
                            // continues with the next one.
                            try {
                                id = item.getLong("object_id")
                                value = item.getInt("value")
                                dateStr = item.getString("timestamp")
                            } catch (e: JSONException) {
                                LogUtil.logVerbose(TAG, "processSyncResponse: Invalid json in favorites array item: $i: $jsonObject")
                                continue
                            }

                            // Accepts either the UTC datetime format or ISO-8601; if both parses
                            // fail, timestamp stays null and dateStr keeps the raw server text.
                            var timestamp = DateUtil.parseUtcDateTime(dateStr)
                            if (timestamp == null) {
                                timestamp = DateUtil.parseIso8601(dateStr)
                            }
                            if (timestamp != null) {
                                dateStr = DateUtil.formatUtcDateTime(timestamp)
                            }
                            var f: DataObject? = null

                            // Events go through the API's favorite writer with an ActivityRecord;
                            // the other types go to their own store with the normalised date
                            // string.
                            when (favoriteKey) {
                                "schedule_list" -> {
                                    f = Event(id)
                                    val r = ActivityRecord(timestamp, f, value)
                                    favoriteSyncApi.favoriteWriter.saveFavorite(r, 1, null)
                                }
                                "attendee_list" -> {
                                    f = Attendee(id)
                                    AttendeeFavorites.enqueueReminder(f.serial, 1, value, dateStr, 1)
                                }
                                "index_list" -> {
                                    f = EventType(id)
                                    EventTypeFavorites.saveFavorite(f, 1, value, dateStr)
                                }
                                "venue_list" -> {
                                    f = Venue(id)
                                    VenueFavorites.enqueueFavorite(f, 1, null, value, dateStr)
                                }
                            }

                            favorites.add(ModelGroup.Link(f))
                        }
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }

                    // Posted once per processed type, even when every item was skipped and the
                    // list is empty.
                    withContext(Dispatchers.Main) {
                        postFavoritesToBus(favorites)
                    }
                }
            } catch (e: JSONException) {
                LogUtil.logVerbose(TAG, "Error when reading the favorites sync response: ${e.message}")
            } finally {
                // Only ids gathered by buildPayload are marked, and a type with no or empty list
                // is skipped.
                favoriteTypes.forEach { type ->
                    val idList = unsynchronized[type] ?: return@forEach
                    if (idList.isEmpty()) return@forEach
                    when (type) {
                        "schedule_list" -> EventFavorites.markSynchronised(idList)
                        "attendee_list" -> AttendeeFavorites.markSynchronised(idList)
                        "venue_list" -> VenueFavorites.markSynchronised(idList)
                        "index_list" -> EventTypeFavorites.markSynced(idList)
                    }
                }
            }
        }
    }

    /**
     * Expects cursor columns in this order: row id, object id, creation date in the UTC datetime
     * format, and value. An empty cursor adds no key for the type.
     */
    protected fun appendCursorToPayload(type: String, favorites: JSONObject, unSynchronisedFavorites: Cursor, unSynchronisedFavoritesIds: MutableMap<String, MutableList<Int>>) {
        try {
            if (unSynchronisedFavorites.count == 0) return
            val entries = JSONArray()

            while (unSynchronisedFavorites.moveToNext()) {
                val id = unSynchronisedFavorites.getInt(0)
                val objectId = unSynchronisedFavorites.getLong(1)
                val creationDate = unSynchronisedFavorites.getString(2)
                val value = unSynchronisedFavorites.getInt(3)

                // Row ids, not object ids, are recorded; these are what applyResponse later marks
                // synchronised.
                unSynchronisedFavoritesIds.getOrPut(type) { mutableListOf() }.add(id)

                val favorite = JSONObject()
                favorite.put("object_id", objectId)
                // Converts the stored UTC datetime to ISO-8601 UTC, the reverse of the
                // normalisation in applyResponse.
                favorite.put("timestamp", DateUtil.formatIso8601Utc(DateUtil.parseUtcDateTime(creationDate)))
                favorite.put("value", value)
                entries.put(favorite)
            }

            // Set only after every row is read, so a JSONException leaves this type out of the
            // payload.
            favorites.put(type, entries)
        } catch (e: JSONException) {
            LogUtil.logVerbose(TAG, "Error when building the favorites JSON payload: ${e.message}")
        } finally {
            // Closed on every path, including the early return for an empty cursor.
            DbUtil.closeCursor(unSynchronisedFavorites)
        }
    }

    private fun postFavoritesToBus(favorites: List<ModelGroup.Link>) {
        // The strategy itself is passed to ModelGroup alongside the links.
        MainThreadBus.post(ModelGroup(favorites, this))
    }

    companion object {
        /**
         * Log tag used by every message in this class.
         */
        private const val TAG = "ProxyFavoriteSyncStrategy"
    }
}
