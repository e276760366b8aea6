/*
 * Combines a local answer store with a remote service: submissions and single answer saves go
 * straight to local storage, while fetching and submitting talk to the remote side with the last
 * saved answer version, cache every returned survey answer item, and then store the new version.
 * Per-item local saves are folded into one result with AnswerResultMerger, so any error outweighs
 * success.
 */
package app.survey.data.answer

import app.survey.data.LinkedObject
import app.survey.data.VersionPersistence
import com.pritelor.library.feature.surveys.data.answer.remote.RemoteAnswerDataSource
import com.pritelor.library.feature.surveys.data.answer.remote.RemoteAnswerResult
import io.reactivex.Flowable
import io.reactivex.FlowableTransformer
import org.reactivestreams.Publisher

class AnswerRepositoryImpl(
    private val localDataSource: LocalAnswerDataSource,
    private val remoteDataSource: RemoteAnswerDataSource,
    private val versionPersistence: VersionPersistence,
    private val remoteEnabled: Boolean
) : AnswerRepository {

    override fun submitSurvey(surveyId: String, linkedObjects: List<LinkedObject>, answer: Answer<*>): Flowable<SurveySubmitResult> {
        // Submissions only go to local storage; no remote call is made here.
        return localDataSource.saveSubmission(surveyId, linkedObjects, answer)
    }

    /**
     * Fetches answers from [remoteDataSource] starting at the [versionPersistence].
     */
    override fun fetchAnswers(): Flowable<AnswerResult> {
        // The stored version is passed on only when non-empty, otherwise as null, so nothing saved
        // yet means no version.
        return versionPersistence.getAnswerVersion()
            .toFlowable()
            .flatMap { version ->
                if (remoteEnabled) {
                    remoteDataSource.fetchAnswers(version.takeIf { it.isNotEmpty() })
                } else {
                    // With remote disabled nothing is emitted, so the caller sees completion
                    // without any AnswerResult.
                    Flowable.empty()
                }
            }
            .compose(createRemoteResultTransformer())
    }

    override fun submitAnswers(surveyAnswers: List<SurveyAnswerItem>): Flowable<AnswerResult> {
        // Unlike fetchAnswers, this calls the remote data source whatever remoteEnabled is.
        return versionPersistence.getAnswerVersion()
            .toFlowable()
            .flatMap { version ->
                remoteDataSource.submitAnswers(surveyAnswers, version.takeIf { it.isNotEmpty() })
                    .compose(createSaveAnswersTransformer(surveyAnswers))
            }
    }

    override fun saveAnswer(surveyId: String, linkedObjects: List<LinkedObject>): Flowable<AnswerResult> {
        return localDataSource.saveAnswer(surveyId, linkedObjects)
    }

    // After the remote surveys are saved, each submitted answer is saved locally too; an error from the first step is also emitted
    private fun createSaveAnswersTransformer(surveyAnswers: List<SurveyAnswerItem>):
        FlowableTransformer<RemoteAnswerResult, AnswerResult> {
        return object: FlowableTransformer<RemoteAnswerResult, AnswerResult> {
            override fun apply(upstream: Flowable<RemoteAnswerResult>): Publisher<AnswerResult> {
                // concatMap finishes one remote result's local work before the next starts, so
                // outputs keep remote order.
                return upstream.concatMap { result ->
                    when(result){
                        is RemoteAnswerResult.Success -> {
                            // Local answer saves run even when caching failed; for example a
                            // caching Error followed by successful saves yields two emissions,
                            // Error then Success.
                            saveRemoteSurveys(result).flatMap { answerResult ->
                               Flowable.fromIterable(surveyAnswers)
                                    .flatMap { surveyAnswer ->
                                        localDataSource.saveAnswer(surveyAnswer.surveyId, surveyAnswer.linkedObjects)
                                    }.compose(createReducer()).let { updatedAnswerResult ->
                                        when(answerResult) {
                                            is AnswerResult.Error -> updatedAnswerResult.startWith(answerResult)
                                            else -> updatedAnswerResult
                                        }
                                    }
                            }
                        }
                        is RemoteAnswerResult.Error -> errorToResult(result)
                    }
                }
            }
        }
    }

    private fun createRemoteResultTransformer(): FlowableTransformer<RemoteAnswerResult, AnswerResult> {
        return object : FlowableTransformer<RemoteAnswerResult, AnswerResult> {
            override fun apply(upstream: Flowable<RemoteAnswerResult>): Publisher<AnswerResult>{
                return upstream.concatMap { result ->
                    when (result) {
                        is RemoteAnswerResult.Success -> saveRemoteSurveys(result)
                        is RemoteAnswerResult.Error -> errorToResult(result)
                    }
                }
            }
        }
    }

    private fun errorToResult(error: RemoteAnswerResult.Error) : Flowable<AnswerResult> {
        return Flowable.just(AnswerResult.Error(error.reason))
    }

    /**
     * Caches each returned survey answer item, reduces the per-item results into one, and stores
     * the remote version only on Success; flatMap may interleave saves, so merged item order
     * follows completion order.
     */
    private fun saveRemoteSurveys(success: RemoteAnswerResult.Success) : Flowable<AnswerResult> {
        return Flowable.fromIterable(success.surveyAnswers)
            .flatMap { survey ->
                localDataSource.saveSurvey(survey)
            }
            .compose(createReducer())
            .flatMap {
                when (it) {
                    is AnswerResult.Success -> {
                        // The Completable emits no item, so defaultIfEmpty turns its completion
                        // into the reduced Success and a failed write becomes an Error. A partial
                        // item failure keeps the old version, so the next fetch starts from it
                        // again.
                        versionPersistence.saveAnswerVersion(success.version)
                            .toFlowable<AnswerResult>()
                            .defaultIfEmpty(it)
                            .onErrorReturnItem(AnswerResult.Error(Throwable("Unable to save version")))
                    }
                    else -> Flowable.just(it)
                }
            }
    }

    /**
     * A fresh reducer seeded with an empty Success; with no upstream items it emits Success of an
     * empty list.
     */
    private fun createReducer(): FlowableTransformer<AnswerResult, AnswerResult> {
        return AnswerReducer<AnswerResult, AnswerResult>(
            merger = AnswerResultMerger
        )
    }
}
