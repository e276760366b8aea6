/*
 * Stores the survey and answer version strings in the sync preferences under two fixed keys,
 * wrapping each read and write in a Single or Completable that does its work when subscribed.
 */
package app.survey.data

import app.component.shortcut.PrefsProvider
import io.reactivex.Completable
import io.reactivex.Single

class VersionPersistenceImpl(private val preferenceHelper: PrefsProvider) : VersionPersistence {
    override fun getSurveyVersion(): Single<String> {
        return Single.create<String> {
            // A missing key reads as an empty string, which the answer repository turns into a
            // null version.
            val version = preferenceHelper.getSyncPrefs().getString(KEY_SURVEY_VERSION, null) ?: ""
            it.onSuccess(version)
        }
    }

    override fun saveSurveyVersion(version: String): Completable {
        return Completable.create({
            preferenceHelper.getSyncPrefs().putString(KEY_SURVEY_VERSION, version)
            it.onComplete()
        })
    }
    override fun saveAnswerVersion(version: String): Completable {
            return Completable.create({
                preferenceHelper.getSyncPrefs().putString(KEY_ANSWER_VERSION, version)
                it.onComplete()
            })
    }
    override fun getAnswerVersion(): Single<String> {
        return Single.create<String> {
            val version = preferenceHelper.getSyncPrefs().getString(KEY_ANSWER_VERSION, null) ?: ""
            it.onSuccess(version)
        }
    }

    companion object {
        /**
         * Survey and answer versions use separate keys, so saving one never overwrites the other.
         */
        private const val KEY_SURVEY_VERSION = "com.pritelor.library.feature.surveys.data.survey.version"
        private const val KEY_ANSWER_VERSION = "com.pritelor.library.feature.surveys.data.answer.version"
    }
}
