package app.survey.data.answer

/**
 * Represents an answer to a question that returns free text (or a chosen option's value).
 */
data class TextAnswer(
    override val surveyItemId: String,
    override val answerId: String?,
    override val value: String
) : Answer<String>
