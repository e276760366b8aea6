package app.survey.data.survey

import app.survey.model.SurveyElement
import io.reactivex.Flowable

/**
 * A survey as stored in the survey table, with its elements (title and questions) in position order.
 */
data class Survey(
    val id: String,
    val title: String,
    val active: Boolean,
    val externalId: String?,
    val version: String,
    val type: String,
    val linkType: String,
    val linkParent: String?,
    val visible: Boolean,
    val elements: List<SurveyElement>
)

/**
 * One row of the survey_item table; options and parameters are JSON text.
 */
data class SurveyItem(
    val id: String,
    val title: String,
    val type: String,
    val questionType: String?,
    val active: Boolean,
    val position: Int,
    val externalId: String?,
    val surveyId: String,
    val options: String?,
    val parameters: String?
)

/**
 * Links a survey to one object (a session, an exhibitor...).
 */
data class SurveyLink(
    val id: String,
    val surveyId: String,
    val active: Boolean,
    val objectId: String,
    val objectType: String
)

/**
 * Which surveys to load: link type "all" takes every survey of [type]; any other link type takes
 * the surveys linked to [objectIdentifier], or those with no link when it is null.
 */
data class SurveyLinkQuery(
    val linkType: String,
    val type: String,
    val linkParent: String? = null,
    val objectIdentifier: ObjectIdentifier? = null
) {
    data class ObjectIdentifier(val objectType: String, val objectId: String)
}

sealed class Record {
    data class Success(val surveys: List<Survey>) : Record()
    data class Error(val reason: Throwable?) : Record()
}

interface SurveyRepository {
    fun save(links: List<SurveyLink>, surveys: List<Survey>): Flowable<Record>

    fun load(surveyLink: SurveyLinkQuery): Flowable<Record>
}
