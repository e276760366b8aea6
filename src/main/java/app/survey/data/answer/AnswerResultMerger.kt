/*
 * Combines two AnswerResults for reduce steps: an Error wins, the earlier result checked first,
 * otherwise both Success lists are concatenated in order.
 */
package app.survey.data.answer

import io.reactivex.functions.BiFunction

object AnswerResultMerger: BiFunction<AnswerResult, AnswerResult, AnswerResult> {
    override fun apply(first: AnswerResult, second: AnswerResult): AnswerResult {
        return when (first) {
            is AnswerResult.Error -> first
            else -> when (second) { // check if the second emission is an error
                is AnswerResult.Error -> second
                else -> when {
                    // Example: Success([a]) with Success([b, c]) gives Success([a, b, c]) in a new
                    // list, leaving both inputs untouched.
                    first is AnswerResult.Success && second is AnswerResult.Success -> {
                        val surveyAnswers: MutableList<SurveyAnswerItem> = arrayListOf()
                        surveyAnswers.addAll(first.surveyAnswers)
                        surveyAnswers.addAll(second.surveyAnswers)

                        AnswerResult.Success(surveyAnswers)
                    }
                    else -> AnswerResult.Error(IllegalStateException("Unknown error saving SurveyAnswers"))
                }
            }
        }
    }
}
