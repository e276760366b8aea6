/*
 * Runs the full survey and answer sync only when the config enables it, and turns any failure into
 * a Failure value. A caller therefore sees plain completion both on success and when the sync is
 * disabled.
 */
package app.survey.service

import app.resources.ids.SurveyConfig
import io.reactivex.Maybe

/**
 * Background survey sync; emits only when the sync failed.
 */
class SurveySync(private val surveyService: SurveyService, private val config: SurveyConfig) {

    class Failure(private val reason: Throwable) {
        fun errorMessage(): String = reason.message ?: reason.javaClass.name
    }

    fun syncSurveys(): Maybe<Failure> {
        if (!config.isEnabled()) return Maybe.empty()
        return surveyService.syncAll().toMaybe<Failure>().onErrorReturn { Failure(it) }
    }
}
