/*
 * Reads and sends survey answers over HTTP and turns the JSON reply into SurveyAnswerItem lists.
 * Both operations share call, where a body means POST and no body means GET. Each operation yields
 * a Flowable of one item, whose blocking request runs on the subscribing thread when subscribed.
 * Failures do not error the stream; they arrive as RemoteAnswerResult.Error. Answers are written
 * with a type tag chosen by their class and read back by that tag.
 */
package com.pritelor.library.feature.surveys.data.answer.remote

import app.survey.data.LinkedObject
import app.survey.data.answer.Answer
import app.survey.data.answer.ArrayAnswer
import app.survey.data.answer.NumberAnswer
import app.survey.data.answer.SurveyAnswerItem
import app.survey.data.answer.TextAnswer
import com.google.gson.FieldNamingPolicy
import com.google.gson.GsonBuilder
import com.google.gson.JsonElement
import io.reactivex.Flowable
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import java.io.IOException

/**
 * Answers on the survey server: GET {serverUrl}answers reads the answers given since ?version=,
 * POST sends answers. Both reply {"version", "surveys": [{"survey_id", "linked_objects": [{"type",
 * "id"}], "submitted", "answers": [{"survey_item_id", "answer_id", "type", "value"}]}]}, where type is
 * text, number or array, as in the local answer table.
 */
class AnswerRemoteStore(private val httpClient: OkHttpClient, private val serverUrl: String) : RemoteAnswerDataSource {

    /**
     * The naming policy maps the camelCase fields below to snake_case keys, for example
     * surveyItemId to survey_item_id.
     */
    private val gson = GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create()

    private class AnswerJson(val surveyItemId: String, val answerId: String?, val type: String, val value: JsonElement)
    private class SurveyAnswerJson(val surveyId: String, val linkedObjects: List<LinkedObject>, val submitted: Boolean, val answers: List<AnswerJson>)
    /**
     * Serves as both the POST body and the reply shape. Either field may be missing in a reply.
     */
    private class AnswersJson(val version: String?, val surveys: List<SurveyAnswerJson>?)

    /**
     * A null version sends no version parameter.
     */
    override fun fetchAnswers(version: String?): Flowable<RemoteAnswerResult> = call(version, null)

    override fun submitAnswers(surveyAnswers: List<SurveyAnswerItem>, version: String?): Flowable<RemoteAnswerResult> =
        call(version, AnswersJson(version, surveyAnswers.map { it.toJson() }))

    private fun call(version: String?, body: AnswersJson?): Flowable<RemoteAnswerResult> = Flowable.fromCallable {
        try {
            // The version goes into the query for both GET and POST, and a POST also carries it in
            // the body.
            val url = "${serverUrl}answers".toHttpUrl().newBuilder()
                .apply { if (version != null) addQueryParameter("version", version) }.build()
            val request = Request.Builder().url(url)
                .apply { if (body != null) post(gson.toJson(body).toRequestBody("application/json".toMediaType())) }.build()
            // Non-2xx statuses throw here and are caught like I/O or parse errors.
            httpClient.newCall(request).execute().use { response ->
                if (!response.isSuccessful) throw IOException("Survey answers request failed: ${response.code}")
                val json = gson.fromJson(response.body!!.charStream(), AnswersJson::class.java)
                // A reply without surveys gives an empty list, and one without a version gives an
                // empty string.
                RemoteAnswerResult.Success(json.surveys.orEmpty().map { it.toItem() }, json.version.orEmpty())
            }
        } catch (e: Exception) {
            // The exception is handed on as a value, so the Flowable completes normally.
            RemoteAnswerResult.Error(e)
        }
    }

    /**
     * NumberAnswer and ArrayAnswer get their own tags, and every other answer class is sent as
     * text. Gson serializes the value as it is.
     */
    private fun SurveyAnswerItem.toJson() = SurveyAnswerJson(surveyId, linkedObjects, submitted, answers.map {
        AnswerJson(it.surveyItemId, it.answerId, when (it) {
            is NumberAnswer -> "number"
            is ArrayAnswer -> "array"
            else -> "text"
        }, gson.toJsonTree(it.value))
    })

    /**
     * Unknown type tags are dropped. A value of another shape, such as an object under number,
     * throws, and call turns that into Error.
     */
    private fun SurveyAnswerJson.toItem() = SurveyAnswerItem(surveyId, linkedObjects, submitted, answers.mapNotNull<AnswerJson, Answer<*>> {
        when (it.type) {
            "number" -> NumberAnswer(it.surveyItemId, it.answerId, it.value.asInt)
            "array" -> ArrayAnswer(it.surveyItemId, it.answerId, it.value.asJsonArray.map { value -> value.asString })
            "text" -> TextAnswer(it.surveyItemId, it.answerId, it.value.asString)
            else -> null
        }
    })
}
