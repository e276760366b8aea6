package app.survey.data.survey

import app.survey.data.VersionPersistence
import app.survey.data.survey.sync.SurveySyncRepositoryImpl
import io.reactivex.Flowable

/**
 * Loads surveys from the local store; when remote sync is enabled, first brings the store up to
 * date with the server's surveys changed since the saved survey version. A failed sync still loads
 * what is stored.
 */
class SurveyRepositoryImpl(
    private val localRepository: SurveyRepository,
    private val syncRepository: SurveySyncRepositoryImpl,
    private val versionPersistence: VersionPersistence,
    private val remoteEnabled: Boolean
) : SurveyRepository {

    override fun save(links: List<SurveyLink>, surveys: List<Survey>): Flowable<Record> =
        localRepository.save(links, surveys)

    override fun load(surveyLink: SurveyLinkQuery): Flowable<Record> {
        if (!remoteEnabled) return localRepository.load(surveyLink)
        return versionPersistence.getSurveyVersion()
            .flatMap { version -> syncRepository.fetch(version.takeIf { it.isNotEmpty() }) }
            .flatMapPublisher { result ->
                save(result.links, result.surveys)
                    .ignoreElements()
                    .andThen(versionPersistence.saveSurveyVersion(result.version))
                    .andThen(localRepository.load(surveyLink))
            }
            .onErrorResumeNext(localRepository.load(surveyLink))
    }
}
