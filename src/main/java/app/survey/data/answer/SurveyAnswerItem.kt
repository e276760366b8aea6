package app.survey.data.answer

import app.survey.data.LinkedObject

/**
 * The answers given to one survey for one set of linked objects, and whether they were submitted.
 */
data class SurveyAnswerItem(
    val surveyId: String,
    val linkedObjects: List<LinkedObject>,
    val submitted: Boolean,
    val answers: List<Answer<*>>
)
