/*
 * Supplies recommendation header content from remote settings. The instructions title is a
 * settings string that falls back to a bundled resource. getHeader looks up a JSON object, keyed
 * by header key, in a settings JSON mapping and turns its fields into a HeaderViewModel. Each call
 * rebuilds the fallback mapping and reads settings again, so no state is kept between calls.
 */
package app.matches.feature

import app.core.modules.social.matches.R
import com.pritelor.library.feature.recommendations.screen.view.model.HeaderViewModel
import com.selbero.azimov.Settings
import org.json.JSONException
import org.json.JSONObject

/**
 * A [RecommendationHeaderProvider] from configs.
 */
internal class ConfigRecommendationHeaderProvider : RecommendationHeaderProvider {

    override val instructionsTitle: String
        get() = Settings.requireString(
            "SEMANTICS_matches_instructions_title",
            R.string.matches_instructions_title
        )

    override fun getHeader(headerKey: String?): HeaderViewModel? {
        // A null key yields no header without touching settings.
        if (headerKey == null) {
            return null
        }

        // The built-in fallback mapping marks the "e", "et_exhibitor" and "et_demo" keys as
        // hidden, with an empty image and empty text. If parsing it throws, an empty object
        // becomes the default instead, and then no key resolves.
        val defaultValue = try {
            JSONObject(
                """
                {
                    "e": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_exhibitor": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    },
                    "et_demo": {
                        "image_url": "",
                        "header_text": "",
                        "hidden": true
                    }
                }
            """.trimIndent().replace("\n", " ")
            )
        } catch (e: JSONException) {
            JSONObject()
        }

        val headerMapping = Settings.getJSONObjectOrDefault(
            KEY_FEATURE_CONFIG_RECOMMENDATION_HEADER_MAPPING,
            defaultValue
        )

        // A key that is absent from the mapping, or that maps to a non-object value, makes
        // optJSONObject return null, so no header is produced.
        val header = headerMapping.optJSONObject(headerKey)

        var itemViewModel: HeaderViewModel? = null
        if (header != null) {
            // Missing text fields become empty strings through optString, and a missing hidden
            // flag means visible. For example, {"header_text":"Hi"} gives text "Hi", image "" and
            // hidden false.
            val imageUrl = header.optString(KEY_CONFIG_RECOMMENDATION_HEADER_IMAGE_URL)
            val headerText = header.optString(KEY_CONFIG_RECOMMENDATION_HEADER_HEADER_TEXT)
            val isHidden = header.optBoolean(KEY_CONFIG_RECOMMENDATION_HEADER_HIDDEN, false)
            itemViewModel = HeaderViewModel(headerText, imageUrl, isHidden)
        }

        return itemViewModel
    }

    private companion object {
        const val KEY_FEATURE_CONFIG_RECOMMENDATION_HEADER_MAPPING =
            "CONFIG_recommendation_header_mapping"
        const val KEY_CONFIG_RECOMMENDATION_HEADER_IMAGE_URL = "image_url"
        const val KEY_CONFIG_RECOMMENDATION_HEADER_HEADER_TEXT = "header_text"
        const val KEY_CONFIG_RECOMMENDATION_HEADER_HIDDEN = "hidden"
    }
}
