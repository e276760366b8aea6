package app.survey.data.answer

/**
 * Represents an answer to a question that returns an Int for its value.
 */
data class NumberAnswer(
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: Int
) : Answer<Int>
