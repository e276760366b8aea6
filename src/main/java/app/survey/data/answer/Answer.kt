package app.survey.data.answer

/**
 * Represents an answer to a particular question (SurveyItem)
 */
interface Answer<out T> {

    /**
     * The id of the question being answered (the question is a [SurveyItem]).
     */
    val surveyItemId: String

    /**
     * The id of the answer; may be null.
     */
    val answerId: String?

    /**
     * The actual value of the answer.
     */
    val value: T
}
