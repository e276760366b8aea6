package app.survey.data

import io.reactivex.Completable
import io.reactivex.Single

interface VersionPersistence {
    /**
     * Get the last saved (top-level) survey version string (hash)
     *
     * @return single that emits survey version string or an empty string if no version has been saved yet
     */
    fun getSurveyVersion(): Single<String>

    /**
     * Save the specified version for the top-level version of the saved surveys.
     */
    fun saveSurveyVersion(version: String): Completable

    /**
     * The implementation emits an empty string when no answer version has been saved yet.
     */
    fun getAnswerVersion(): Single<String>

    fun saveAnswerVersion(version: String): Completable
}
