package app.survey.data.answer

import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import io.reactivex.functions.BiFunction
import org.reactivestreams.Publisher

/**
 * Reduces all upstream [AnswerResult]s into one with [merger], starting from an empty success.
 */
class AnswerReducer<Upstream, Downstream>(private val merger: BiFunction<AnswerResult, AnswerResult, AnswerResult>) :
    FlowableTransformer<AnswerResult, AnswerResult> {

    /**
     * With an empty upstream the seed is itself the result, so callers get a Success with no
     * answers rather than nothing.
     */
    override fun apply(upstream: Flowable<AnswerResult>): Publisher<AnswerResult> {
        return upstream
            .scan(AnswerResult.Success(emptyList()), merger)
            .lastElement()
            .toFlowable()
    }
}
