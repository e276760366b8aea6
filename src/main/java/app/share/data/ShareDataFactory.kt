/*
 * Builds share content for session objects. getShareData picks the handler by object type, and
 * only the three session types produce a result. shareSessionData loads the session by numeric id,
 * moves its start and stop times into the configured zone, turns them into a description through
 * formatTimeRange, and then resolves a share URL and a thumbnail. Format strings, formatters and
 * the thumbnail size are read from resources when the object is built. They are served through
 * protected open getters, so a subclass can replace any of them without touching the formatting
 * logic.
 */
package app.share.data

import android.content.Context
import android.graphics.Bitmap
import androidx.core.graphics.drawable.toBitmap
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ObjectIdentifier
import app.config.CONFIG
import app.share.R
import app.share.domain.config.ShareConfig
import com.selbero.azimov.agenda.Callbacks
import com.selbero.azimov.agenda.ImageUtil
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Event
import com.selbero.azimov.model.Venue
import java.time.DateTimeException
import java.time.ZoneId
import java.time.ZonedDateTime
import java.time.format.DateTimeFormatter
import java.util.Locale
import android.text.format.DateFormat
import java.text.SimpleDateFormat

open class ShareDataFactory(
    internal val appInfoProvider: AppInfoProvider,
    internal val context: Context,
    private val config: ShareConfig,
) {

    private val fullTimeFormat: String = context.getString(R.string.share_time_full)
    private val partialTimeFormat: String = context.getString(R.string.share_time_partial)
    private val timeDisplayFormat: String = context.getString(R.string.share_time_display)
    private val thumbnailSize = context.resources.getDimensionPixelSize(R.dimen.thumbnail_size)
    /**
     * Takes the pattern of the device's localized time format, so the output follows the user's
     * 12- or 24-hour setting.
     */
    private val timeFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern((DateFormat.getTimeFormat(context) as SimpleDateFormat).toPattern())
    /**
     * Lets the platform order the weekday, month and day skeleton for the default locale.
     */
    private val dateFormatter: DateTimeFormatter =
        DateTimeFormatter.ofPattern(
            DateFormat.getBestDateTimePattern(
                Locale.getDefault(),
                "EEEE, MMMM d"
            )
        )
    private val zoneNameFormatter: DateTimeFormatter = DateTimeFormatter.ofPattern("zzz")
    private val meridiemFormatter = DateTimeFormatter.ofPattern("a")
    /**
     * Uses UTC when the config gives no zone id or gives one that ZoneId.of rejects with a
     * DateTimeException.
     */
    private val zone = try {
        ZoneId.of(CONFIG.defaultTimezone() ?: "UTC")
    } catch (e: DateTimeException) {
        ZoneId.of("UTC")
    }

    /**
     * A non-null timeDisplay takes priority and is paired with the start date. Otherwise a start
     * time gives a full or partial range, and no start gives null.
     */
    protected open fun formatTimeRange(
        start: ZonedDateTime?,
        end: ZonedDateTime?,
        timeDisplay: String?
    ) = when {
        timeDisplay != null -> {
            val dateStr = getDateFormatter().format(start)
            String.format(getDisplayFormat(), dateStr, timeDisplay)
        }
        start != null -> {
            val dateStr = getDateFormatter().format(start)
            var timeStartString = getTimeFormatter().format(start)
            var timeZoneString = getZoneNameFormatter().format(start)

            // Reduce timezone abbr, ex: EST:00 => EST
            val split = timeZoneString.split(":")
            // When the text after the first colon is "00", keeps the text before it and strips
            // every '0'. For example, "GMT+05:00" becomes "GMT+5".
            if (split.getOrNull(1) == "00") {
                timeZoneString = split[0].replace("0", "")
            }

            if (end != null) {
                // Full session share data
                val endTimeStr = getTimeFormatter().format(end)

                // Reduce am/am time
                val startTimeMeridiem = getMeridiemFormatter().format(start)
                // When both ends share a marker, it is dropped from the start only. For example,
                // "2:00 PM" and "3:30 PM" give the start "2:00", so the range names the marker
                // once.
                if (startTimeMeridiem == getMeridiemFormatter().format(end)) {
                    timeStartString = timeStartString.replace(startTimeMeridiem, "").trim()
                }
                // Arguments go to the full format in this order: date, start, end, zone.
                String.format(getFullFormat(), dateStr, timeStartString, endTimeStr, timeZoneString)
            } else {
                // With no end time, the partial format gets the date, the start and the zone.
                String.format(getPartialFormat(), dateStr, timeStartString, timeZoneString)
            }
        }
        else -> null
    }

    protected open fun getDateFormatter(): DateTimeFormatter {
        return dateFormatter
    }

    protected open fun getThumbnailSize(): Int {
        return thumbnailSize
    }

    protected open fun getMeridiemFormatter(): DateTimeFormatter {
        return meridiemFormatter
    }

    protected open fun getDisplayFormat(): String = timeDisplayFormat

    protected open fun getTimeFormatter(): DateTimeFormatter {
        return timeFormatter
    }

    protected open fun getFullFormat(): String {
        return fullTimeFormat
    }

    protected open fun getPartialFormat(): String {
        return partialTimeFormat
    }

    protected open fun getZone(): ZoneId {
        return zone
    }

    protected open fun getZoneNameFormatter(): DateTimeFormatter {
        return zoneNameFormatter
    }

    /**
     * The event title comes from app info and may be null. The app name comes from resources. Any
     * object type other than the three session types yields null.
     */
    open suspend fun getShareData(objectId: ObjectIdentifier): ShareData? {
        val eventName = context.getString(R.string.app_name)
        val eventTitle = appInfoProvider.createAppInfo().event()?.title

        return when (objectId.objectType.type) {
            "session" -> shareSessionData(objectId, eventTitle, eventName)
            "private_session" -> shareSessionData(objectId, eventTitle, eventName)
            "invite_session" -> shareSessionData(objectId, eventTitle, eventName)
            else -> {
                null
            }
        }
    }

    /**
     * The session's getDescription2 value is the cache key for the image file, which is decoded at
     * a square of the thumbnail size. A missing key or a failed decode, which is logged verbosely,
     * falls back to the placeholder drawable.
     */
    protected open suspend fun loadThumbnail(dataObject: DataObject): Bitmap {
        val cacheKey = dataObject.getDescription2()

        cacheKey?.let { cacheKey ->
            val file = Callbacks.instance().cacheFile(cacheKey)
            val bitmap = runCatching {
                ImageUtil.decodeFile(file, ImageUtil.ImageSize(getThumbnailSize(), getThumbnailSize()))
            }.onFailure { throwable ->
                LogUtil.logVerbose(TAG, throwable.toString())
            }.getOrNull()
            if (bitmap != null) {
                return bitmap
            }
        }
        return context.resources.getDrawable(R.drawable.thumbnail_placeholder, null).toBitmap()
    }

    protected open suspend fun shareSessionData(
        objectId: ObjectIdentifier,
        title: String?,
        appName: String
    ): ShareData? {
        // Returns null when the id isn't a number or the session has no name.
        val sessionId = objectId.id.toLongOrNull() ?: return null
        val session = Event(sessionId)
        val name = session.name() ?: return null
        val start = session.startTime?.let { ZonedDateTime.ofInstant(it.toInstant(), getZone()) }
        val stop = session.stopTime?.let { ZonedDateTime.ofInstant(it.toInstant(), getZone()) }
        val displayValue = session.getString("time_display")
        val description = formatTimeRange(start, stop, displayValue)
        // The session's website_link is used when present. Otherwise the config builds a URL from
        // the event code (empty if null), the app URL scheme and the object id.
        val shareUrl: String =
            session.getString("website_link") ?: appInfoProvider.createAppInfo()
                .eventCode.orEmpty().let {
                    val appUrlScheme = context.getString(R.string.app_url_scheme)
                    config.buildShareUrl(it, appUrlScheme, objectId.id)
                }
        val thumbnail = loadThumbnail(session)

        // The detail list holds the formatted time description followed by the venue name.
        return ShareData(
            thumbnail,
            name,
            ShareData.Item(text = title),
            ShareData.Item(text = appName),
            listOf(ShareData.Item(text = description), ShareData.Item(text = Venue(session.getVenueSerial()).name())),
            shareUrl
        )
    }

    companion object {
        private const val TAG = "ShareDataFactory"
    }
}
