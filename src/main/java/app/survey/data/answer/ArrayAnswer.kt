package app.survey.data.answer

/**
 * Represents an answer to a question that returns an array of strings for its value.
 */
data class ArrayAnswer(
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: List<String>
) : Answer<List<String>>
