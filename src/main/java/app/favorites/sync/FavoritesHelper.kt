package app.favorites.sync

import android.database.Cursor
import android.text.TextUtils
import app.proxy2.ProxyConfig
import com.selbero.azimov.agenda.DbUtil
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.services.FavoriteSyncApi.ItemType
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException
import org.json.JSONException

/**
 * Helper class for various needed favorites functionality.
 *
 */
class FavoritesHelper(private val config: ProxyConfig)
{
    /**
     * Build a complete set of favorite types from the favorite types defined. If
     * some of the defined types are invalid, skip and add valid.
     *
     * @return the complete availableFavorite types
     */
    val favTypes: Set<ItemType>
        get()
        {
            // A new set is built on every read. Duplicate entries collapse in the HashSet. Unknown
            // short types are logged and skipped, so the result can be empty.
            val favoriteTypes = HashSet<ItemType>()

            val types = config.favoriteTypesToSync
            val maxIndex = types.length()
            for (i in 0 until maxIndex)
            {
                try
                {
                    // An entry that getString rejects throws JSONException. That entry is logged
                    // and the loop continues with the next index.
                    val shortType = types.getString(i)
                    val type = parseFavType(shortType)
                    if (type == null)
                    {
                        LogUtil.logVerbose(
                                "ProxyFavsHelper",
                                "getFavTypes: unable to find favorite type for: $shortType")
                    }
                    else
                    {
                        favoriteTypes.add(type)
                    }
                }
                catch (e: JSONException)
                {
                    LogUtil.logVerbose("ProxyFavsHelper", "getFavTypes: " + e.message)
                }
            }

            return favoriteTypes
        }

    /**
     * Gets a set of registered sessions
     *
     * @param eventCode the pid of the event
     * @return a set of registered sessions
     */
    fun getRegisteredSessions(
            userDb:SQLiteDatabase,
            scheduleDb:SQLiteDatabase,
            eventCode: String): Set<Long>
    {
        val registeredSessions = HashSet<Long>()

        var eventFavoritesCursor: Cursor? = null
        var eventsCursor: Cursor? = null
        try
        {
            eventFavoritesCursor = userDb
                    .query("EventFavorites", arrayOf("serial"), "pid = ? AND active <> 0", arrayOf(eventCode), null, null, null)

            val serials = ArrayList<Long>()
            while (eventFavoritesCursor!!.moveToNext())
            {
                serials.add(eventFavoritesCursor.getLong(0))
            }

            // make sure the list IS NOT empty
            if (serials.isEmpty())
            {
                // Returning here keeps an empty "IN ()" list, which is invalid SQL, out of the
                // second query.
                return registeredSessions
            }

            // Example: serials [12, 40] becomes "[12, 40]", then "12, 40" once the brackets are
            // cut. The values are Longs, so only digits and separators reach the SQL.
            var serialString = serials.toString()

            // and this list is PLAIN (no brackets)
            serialString = serialString.substring(1, serialString.length - 1)

            // build the main query
            var where = "registration_requirement <> 0"
            where += " AND serial IN (" + serialString + ")"

            eventsCursor = scheduleDb.query(
                    "event",
                    arrayOf("serial"),
                    where,
                    null,
                    null,
                    null,
                    null)

            while (eventsCursor!!.moveToNext())
            {
                registeredSessions.add(eventsCursor.getLong(0))
            }
        }
        catch (ex: SQLiteException)
        {
            // Sessions added before the failure are still returned, so the set may be partial.
            LogUtil.logVerbose("ProxyFavsHelper", "getRegisteredSessions: " + ex.message)
        }
        catch (ex: IllegalStateException)
        {
            LogUtil.logVerbose("ProxyFavsHelper", "getRegisteredSessions: " + ex.message)
        }
        finally
        {
            // This also runs on the early return above.
            DbUtil.closeCursor(eventFavoritesCursor)
            DbUtil.closeCursor(eventsCursor)
        }

        return registeredSessions
    }

    /**
     * Clear existing favorites of the given type for the active event.
     */
    fun clearFavorites(
        favType: ItemType,
        userDb: SQLiteDatabase,
        scheduleDb: SQLiteDatabase,
        eventCode : String,
                       exclude: Set<Long>)
    {
        // Only rows with synchronised_ext = 1 are deleted. With exclusion {5, 9} the clause reads
        // "serial NOT IN (5,9) AND synchronised_ext = 1".
        var where: String
        var table: String?
        val exclusion = HashSet<Long>()

        // start from the given exclusions
        if (exclude.size > 0)
        {
            exclusion.addAll(exclude)
        }

        // if the config isn't set to use registrations API ignore this.
        if (favType == ItemType.event && config.usesRegistrations())
        {
            // Sessions the user is registered for stay as favorites and are never cleared here.
            exclusion.addAll(getRegisteredSessions(userDb, scheduleDb, eventCode))
        }

        // add all exclusions
        where = (if (!exclusion.isEmpty())
            "serial NOT IN (" + TextUtils.join(",", exclusion) + ") AND "
        else
            "") + "synchronised_ext = 1"

        when (favType)
        {
            ItemType.attendee -> table = "AttendeeFavorites"
            ItemType.venue -> table = "VenueFavorites"
            ItemType.index -> table = "IndexFavorites"
            ItemType.event -> table = "EventFavorites"
            else ->
            {
                LogUtil.logVerbose(
                        "ProxyFavsHelper",
                        "Unable to determine type $favType during fave clearing. Aborting.")
                // An unmapped type deletes nothing.
                return
            }
        }

        try
        {
            // A null whereArgs is passed because the exclusion serials are written into the clause
            // as numbers.
            userDb.delete(table, where, null)
        }
        catch (e: SQLiteException)
        {
            LogUtil.logVerbose(
                    "ProxyFavsHelper",
                    "processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: " + e.message)
        }
        catch (ex: IllegalStateException)
        {
            LogUtil.logVerbose(
                    "ProxyFavsHelper",
                    "processResponse: isActiveFavoritesOnly=true, error removing attendee favorite: " + ex.message)
        }

    }

    /**
     * Convert a favorite item type into its short name.
     */
    fun toShortType(favType: ItemType): String?
    {
        // Keep this in step with parseFavType. The two are inverses for the four supported types.
        when (favType)
        {
            ItemType.attendee -> return "a"

            ItemType.event -> return "e"

            ItemType.index -> return "et"

            ItemType.venue -> return "v"

            else -> return null
        }
    }

    /**
     * Translate short types to [com.selbero.azimov.services.FavoriteSyncApi.ItemType]
     *
     * @param shortType the short type
     * @return the instance type
     */
    fun parseFavType(shortType: String): ItemType?
    {
        // This only accepts the exact lowercase codes that toShortType produces. Anything else
        // yields null.
        when (shortType)
        {
            "e" -> return ItemType.event
            "et" -> return ItemType.index
            "v" -> return ItemType.venue
            "a" -> return ItemType.attendee
            else -> return null
        }
    }

    /**
     * Return whether favorites are synced with EB, based on the configuration.
     * @return the sync status
     */
    val isSyncWithEventbrite: Boolean
        get() = config.isPushFavoritesToEb()
}
