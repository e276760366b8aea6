/*
 * Fetches survey definitions from the server in one blocking HTTP call, made when the returned
 * Single is subscribed, and maps the JSON reply into Survey and SurveyLink models. Gson fills
 * private mirror classes, then each item goes through SurveyItemTransformer, and items it returns
 * null for are dropped. A missing version, surveys, links or items list becomes an empty value
 * rather than an error.
 */
package app.survey.data.survey.sync

import app.survey.data.survey.Survey
import app.survey.data.survey.SurveyItem
import app.survey.data.survey.SurveyItemTransformer
import app.survey.data.survey.SurveyLink
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import io.reactivex.Single
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import java.io.IOException

/**
 * Surveys on the survey server: GET {serverUrl}surveys?version= replies {"version", "surveys": [{"id",
 * "title", "active", "external_id", "version", "type", "link_type", "link_parent", "visible",
 * "items": [{"id", "title", "type", "question_type", "active", "external_id", "options",
 * "parameters"}]}], "links": [{"id", "survey_id", "active", "object_id", "object_type"}]}.
 */
class SurveySyncRepositoryImpl(
    private val transformer: SurveyItemTransformer,
    private val httpClient: OkHttpClient,
    private val serverUrl: String
) {
    /**
     * SurveyRepositoryImpl saves this version and sends it back on the next fetch; an empty
     * version makes that fetch leave out the version parameter.
     */
    data class SyncResult(val version: String, val surveys: List<Survey>, val links: List<SurveyLink>)

    /**
     * Maps snake_case JSON keys such as question_type or link_parent onto the camelCase fields of
     * the mirror classes.
     */
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    /**
     * options and parameters stay raw JSON elements so toString turns them back into the JSON text
     * that SurveyItem and the transformer expect.
     */
    private class ItemJson(val id: String, val title: String, val type: String, val questionType: String?, val active: Boolean,
                           val externalId: String?, val options: JsonElement?, val parameters: JsonElement?)
    private class SurveyJson(val id: String, val title: String, val active: Boolean, val externalId: String?, val version: String,
                             val type: String, val linkType: String, val linkParent: String?, val visible: Boolean, val items: List<ItemJson>?)
    private class SurveysJson(val version: String?, val surveys: List<SurveyJson>?, val links: List<SurveyLink>?)

    fun fetch(version: String?): Single<SyncResult> = Single.fromCallable {
        /**
         * serverUrl is joined directly to the path, so it must end with a slash. A malformed URL
         * makes toHttpUrl throw, which the Single reports as an error.
         */
        val url = "${serverUrl}surveys".toHttpUrl().newBuilder()
            .apply { if (version != null) addQueryParameter("version", version) }.build()
        /**
         * execute blocks the subscribing thread; use closes the response even when parsing or
         * mapping throws.
         */
        httpClient.newCall(Request.Builder().url(url).build()).execute().use { response ->
            if (!response.isSuccessful) throw IOException("Survey request failed: ${response.code}")
            val json = gson.fromJson(response.body!!.charStream(), SurveysJson::class.java)
            // Elements keep the order of the reply. For example, items typed title, note and a
            // text question give a SurveyTitle and a TextQuestion, because the transformer returns
            // null for the unknown type.
            SyncResult(json.version.orEmpty(), json.surveys.orEmpty().map { survey ->
                Survey(survey.id, survey.title, survey.active, survey.externalId, survey.version, survey.type, survey.linkType,
                    survey.linkParent, survey.visible, survey.items.orEmpty().mapIndexedNotNull { index, item ->
                        transformer.transform(SurveyItem(item.id, item.title, item.type, item.questionType, item.active, index,
                            item.externalId, survey.id, item.options?.toString(), item.parameters?.toString()))
                    })
            }, json.links.orEmpty())
        }
    }
}
