/*
 * Wires up the survey feature's objects for one component instance. Lazily built stores and
 * repositories share one HTTP client and one BehaviorSubject of the SQLCipher database, while the
 * create methods build new services, presenters and launchers over those shared repositories. The
 * database reaches the stores only when clearSurveyCaches emits it, which happens on onReady, on
 * logout and when the model cache is cleared. Otto bus events for login and attendee sync start
 * background syncs on the io scheduler and only log the outcome.
 */
package app.resources.ids

import android.content.Context
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.PrefsProvider
import app.component.shortcut.ProductManager
import app.extensions.getAppComponent2
import app.net.http.interceptor.ApiHttpClient
import app.survey.data.AppInfoHeaderInterceptor
import app.survey.data.VersionPersistenceImpl
import app.survey.data.answer.AnswerRepository
import app.survey.data.answer.AnswerRepositoryImpl
import app.survey.data.survey.SurveyItemTransformer
import app.survey.data.survey.SurveyRepository
import app.survey.data.survey.SurveyRepositoryImpl
import app.survey.data.survey.sync.SurveySyncRepositoryImpl
import app.survey.service.SurveyInteractor
import app.survey.service.SurveyInteractorHelper
import app.survey.service.SurveyInteractorImpl
import app.survey.service.SurveyService
import app.survey.service.SurveyServiceImpl
import app.survey.service.SurveySync
import app.survey.service.answer.AnswerService
import app.survey.service.answer.AnswerServiceHelper
import app.survey.service.answer.AnswerServiceImpl
import app.survey.service.launcher.SurveyLauncher
import app.survey.service.launcher.SurveyLauncherImpl
import app.survey.service.presenter.SurveyPresenter
import app.survey.service.presenter.SurveyPresenterHelper
import app.survey.service.presenter.SurveyPresenterImpl
import com.pritelor.core.user.UserManager
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSetTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerSurveyTable
import com.pritelor.library.feature.surveys.data.answer.local.AnswerTable
import com.pritelor.library.feature.surveys.data.answer.local.SqlSurveyAnswerStore
import com.pritelor.library.feature.surveys.data.answer.remote.AnswerRemoteStore
import com.pritelor.library.feature.surveys.data.survey.local.LinkTable
import com.pritelor.library.feature.surveys.data.survey.local.SqlSurveyRepository
import com.pritelor.library.feature.surveys.data.survey.local.SurveyItemTable
import com.pritelor.library.feature.surveys.data.survey.local.SurveyTable
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.model.userdata.DatabaseHolder
import com.selbero.azimov.services.AttendeeApi
import com.squareup.otto.Subscribe
import net.sqlcipher.database.SQLiteDatabase

internal open class DefaultSurveysComponent(
    private val context: Context,
    private val product: ProductManager
) : SurveysComponent, ModelCache.CacheListener {

    /**
     * Both SQL stores receive this subject, not a database. A BehaviorSubject replays the last
     * emitted database to later subscribers, so each reopen in clearSurveyCaches reaches them. It
     * holds no value until the first open succeeds.
     */
    private val databaseSubject = io.reactivex.subjects.BehaviorSubject.create<SQLiteDatabase>()
    /**
     * Built once, on first access by either the survey sync repository or the answer remote store.
     * Both then talk to the server through this one client, which has pinning, info, auth and
     * refresh-token handling plus the app info header interceptor.
     */
    private val httpClient by lazy {
        val appInfo = product.getAppComponent2(AppInfoProvider::class)
        val userManager = product.getAppComponent2(UserManager::class)
        ApiHttpClient.ClientBuilder().apply {
            withCertificatePinning()
            withInfoHeaders(appInfo)
            withAuthHeader(userManager)
            withRefreshToken(userManager, appInfo)
        }
            .prepareBuilder()
            .addInterceptor(AppInfoHeaderInterceptor(appInfo))
            .build()
    }
    private val surveyLocalStore by lazy {
        SqlSurveyRepository(databaseSubject, SurveyItemTransformer())
    }
    private val surveySyncRepo by lazy {
        SurveySyncRepositoryImpl(
            SurveyItemTransformer(),
            httpClient,
            createSurveyConfig().getServerUrl()
        )
    }
    /**
     * This refers to surveyFetcher, which is declared further down. That works because both are
     * lazy, so nothing is read until first access. The enabled flag is read once here and passed
     * in as a plain value.
     */
    private val surveyRepository by lazy {
        SurveyRepositoryImpl(
            surveyLocalStore,
            surveySyncRepo,
            surveyFetcher,
            createSurveyConfig().isEnabled()
        )
    }
    private val answerLocalStore by lazy {
        SqlSurveyAnswerStore(databaseSubject)
    }
    private val answerRemoteStore by lazy {
        AnswerRemoteStore(httpClient, createSurveyConfig().getServerUrl())
    }
    private val answerRepository by lazy {
        AnswerRepositoryImpl(
            answerLocalStore,
            answerRemoteStore,
            surveyFetcher,
            createSurveyConfig().isEnabled()
        )
    }
    /**
     * Shared by both repositories and backed by the same PrefsProvider whose sync prefs
     * clearSurveyCaches edits.
     */
    private val surveyFetcher by lazy {
        VersionPersistenceImpl(preferences)
    }
    private val preferences by lazy {
        PrefsProvider()
    }

    /**
     * Each call builds a new presenter and a new service, but the repositories underneath are the
     * component's single lazy instances.
     */
    override fun createSurveyPresenter(): SurveyPresenter =
        SurveyPresenterImpl(
            createSurveyService(),
            answerRepository,
            SurveyPresenterHelper()
        )

    /**
     * This goes through the open as*Repository methods, so overriding them in a subclass changes
     * the repositories used here and in createSurveySync. The presenter, answer service and
     * interactor still read the fields directly.
     */
    override fun createSurveyService(): SurveyService =
        SurveyServiceImpl(
            asSurveyRepository(),
            asAnswerRepository()
        )

    open fun asAnswerRepository(): AnswerRepository = answerRepository

    override fun createAnswerService(): AnswerService =
        AnswerServiceImpl(
            answerRepository,
            AnswerServiceHelper()
        )

    /**
     * A new reader is created on every call, including each call made by the lazy fields above
     * when they are first built.
     */
    open fun createSurveyConfig(): SurveyConfig =
        SurveyConfigReader(context)

    open fun asSurveyRepository(): SurveyRepository = surveyRepository

    open fun createSurveySync(): SurveySync = SurveySync(createSurveyService(), createSurveyConfig())

    override fun createSurveyLauncher(): SurveyLauncher =
        SurveyLauncherImpl(createSurveyInteractor())

    open fun createSurveyInteractor(): SurveyInteractor =
        SurveyInteractorImpl(
            surveyRepository,
            answerRepository,
            SurveyInteractorHelper()
        )

    /**
     * The database is first emitted from here, so the stores get no database before onReady.
     */
    override fun onReady() {
        clearSurveyCaches()
    }

    @Subscribe
    open fun onAttendeeLogin(event: AttendeeApi.LoginEvent) {
        // Runs a full sync on the io scheduler. Success is ignored, and an error only gets a
        // verbose log of its message.
        createSurveyService().syncAll()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ }, { throwable -> LogUtil.logVerbose("DefaultSurveysComponent", throwable.message) })
    }

    @Subscribe
    open fun onAttendeeLogout(event: AttendeeApi.LogoutEvent) {
        clearSurveyCaches()
    }

    @Subscribe
    open fun onAttendeeSyncAllData(event: AttendeeApi.AttendeeSyncedEvent) {
        // Each value emitted by syncSurveys is logged at error level using its errorMessage().
        createSurveySync().syncSurveys()
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe { code ->
                LogUtil.logTaggedError("DefaultSurveysComponent", "Survey background sync failed: ${code.errorMessage()}")
            }
    }

    override fun onCacheCleared() {
        clearSurveyCaches()
    }

    // reopens the survey database with its tables and resets the stored sync versions
    private fun clearSurveyCaches() {
        // The database is opened on the io scheduler and pushed into databaseSubject on success.
        // On failure only the message is logged, and the subject keeps its previous database, if
        // it has one.
        io.reactivex.Single.create<SQLiteDatabase> { source ->
            val holder = DatabaseHolder.getInstance()
            // All six survey and answer tables are added to the shared holder before getDatabase
            // is called.
            holder.addTable(SurveyTable)
            holder.addTable(SurveyItemTable)
            holder.addTable(LinkTable)
            holder.addTable(AnswerSetTable)
            holder.addTable(AnswerSurveyTable)
            holder.addTable(AnswerTable)
            val database = holder.getDatabase()
            // SQLite enables foreign key enforcement per connection, so it is switched on here
            // before the stores receive the database.
            database.execSQL("PRAGMA foreign_keys=ON;")
            source.onSuccess(database)
        }
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe({ databaseSubject.onNext(it) },
                { throwable -> LogUtil.logVerbose("DefaultSurveysComponent", throwable.message) }
            )
        // These removals run at once on the calling thread and do not wait for the database open
        // scheduled above.
        preferences.getSyncPrefs().remove("com.pritelor.library.feature.surveys.data.survey.version")
        preferences.getSyncPrefs().remove("com.pritelor.library.feature.surveys.data.answer.version")
    }
}
