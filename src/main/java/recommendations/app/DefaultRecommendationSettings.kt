/*
 * Reads recommendation configuration from Settings under fixed CONFIG_ keys and turns raw values
 * into typed results. Booleans pass a fallback value to Settings, time offsets are stored in
 * seconds and returned in milliseconds, and JSON arrays and objects are parsed into sync sources,
 * ordered match criteria and a label mapping. Every call reads Settings again, so nothing is
 * cached here.
 */
package recommendations.app

import android.text.TextUtils
import app.recommendation.sync.SyncDto
import com.selbero.azimov.Settings
import java.util.concurrent.TimeUnit
import org.json.JSONException
import org.json.JSONObject

class DefaultRecommendationSettings : RecommendationSettings {

    override fun respectsPermissions(): Boolean {
        return Settings.getBoolean("CONFIG_matches_respects_permissions", true)
    }

    override fun showAttendeeThumbnail(): Boolean {
        return Settings.getBoolean("CONFIG_show_attendee_row_thumbnail", true)
    }

    /**
     * The stored value is in seconds and is converted to milliseconds, so a setting of 300 returns
     * 300000.
     */
    override fun getOnNowShowBeforeStartOffset(): Long =
        TimeUnit.SECONDS.toMillis(
            Settings.getLong("CONFIG_matches_on_now_show_before_start_offset", 0)
        )

    /**
     * An array element that is not a JSON object is dropped by optJSONObject returning null. An
     * object with a blank source or type is skipped. A missing or empty subtype falls back to the
     * type, so {"source":"s","type":"t"} gives subtype "t". The final toSet collapses entries that
     * compare equal.
     */
    override fun getSyncSources(): Set<SyncDto> {
        val jsonSyncSources = Settings
            .getJSONArrayOrDefault("CONFIG_recommendation_sync", "[]")

        return (0 until jsonSyncSources.length())
            .mapNotNull { jsonSyncSources.optJSONObject(it) }
            .mapNotNull {
                val source = it.optString("source")
                val type = it.optString("type")

                if (source.isNullOrBlank() || type.isNullOrBlank()) {
                    return@mapNotNull null
                }

                return@mapNotNull SyncDto(
                    source = source,
                    type = type,
                    subtype = it.optString("subtype").takeIf { !TextUtils.isEmpty(it) } ?: type
                )
            }.toSet()

    }

    override fun showAddTagsButton(): Boolean {
        return Settings.getBoolean("CONFIG_matches_empty_view_show_add_tags_btn", true)
    }

    override fun getOnNowHideWithTimeRemaining(): Long =
        TimeUnit.SECONDS.toMillis(
            Settings.getLong("CONFIG_matches_on_now_hide_with_time_remaining", 0)
        )

    override fun isOnNowEnabled(): Boolean {
        return Settings.getBoolean("CONFIG_matches_on_now_enabled", false)
    }

    /**
     * The order of the configured array is kept because callers treat it as a priority list. The
     * built-in list of connection, category and tag is used only when the configured array has no
     * elements.
     */
    override fun getMatchCriteria(): List<String> {
        val criteriaArray = Settings.getJSONArray("CONFIG_match_criteria")
        val criteria = (0 until criteriaArray.length())
            .mapNotNull { criteriaArray.optString(it) }
            .takeIf { it.isNotEmpty() }
        return criteria ?: listOf(
            "connection",
            "category",
            "tag"
        )
    }

    override fun isFillerRandom(): Boolean {
        return Settings.getBoolean("CONFIG_matches_filler_random", true)
    }

    override fun getMatchMapping(): Map<String, String> {
        // Builds the default mapping in place. If a put throws, the catch falls back to an empty
        // object.
        val mappingJson = try {
            JSONObject().apply {
                put("e:::connection", "phrase")
                put("e:::tag", "phrase")
                put("e:::category", "phrase")
                put("a:::tag", "tag")
            }
        } catch (ex: JSONException) {
            JSONObject()
        }
        // Whichever object Settings returns is used as it is. The code does not merge the
        // configured mapping with the default.
        val mapping = Settings.getJSONObjectOrDefault("CONFIG_match_mapping", mappingJson)

        // Every key is kept, and optString turns a non-string value into its string form.
        return mapping.keys().asSequence()
            .map { it to mapping.optString(it) }
            .toMap()
    }
}
