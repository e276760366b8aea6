/*
 * Runs app startup as a chain of load steps: setStep stores the next step and has runStep dispatch
 * it on the main thread, and each step either advances at once or advances later from a callback
 * (Rx subscriptions, executor tasks, dialog buttons, activity results or the event bus). The usual
 * order is terms of use, deep-link routing, event lookup, login, one-time app initialisation,
 * schedule database startup, the security provider and Play services checks, the interstitial, the
 * intro, and finally opening DualPanelActivity and finishing. Every onResume restarts the chain at
 * START, so steps must stay correct when they are repeated. The paused and stopped flags keep
 * dialogs, progress updates and the interstitial timer quiet while the activity is in the
 * background. The static initialized flag lets later launches in the same process skip
 * initialisation and the database load.
 */
package com.selbero.azimov;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.RemoteInput;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.activity.launcher.LoginRequestBuilder;
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase;
import com.pritelor.multievent.data.EventDTO;
import com.pritelor.multievent.data.EventRepositoryKt;
import com.pritelor.router.error.PipelineStageFailureCause;
import com.pritelor.screen.intro.LoaderIntroActivity;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.security.ProviderInstaller;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.MessageDuration;
import com.selbero.azimov.answers.DialogPresenter;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.InterstitialDialogFragment;
import com.selbero.azimov.model.GlobalPreferences;
import com.selbero.azimov.model.IntroItem;
import com.selbero.azimov.model.ModelCache;
import com.selbero.azimov.model.PrefsCache;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.DatabaseHolder;
import com.selbero.azimov.multievent.MultiEventMode;
import com.selbero.azimov.schedule.DbInitTasksCompleteEvent;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.services.AttendeeApi;

import app.catalog.CatalogProvider;
import app.catalog.sort.DefaultEventUseCase;
import app.config.InfoConfig;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.component2.AppComponentImpl;
import app.database.error.DatabaseErrorMapper;
import app.network.access.AccessPrompter;
import app.network.access.NetworkAccess;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.extensions.ObservableExtensionsKt;
import app.progress.Progress;
import app.progress.ProgressConstants;
import app.router.scope.ResultEvent;
import com.pritelor.router.data.RoutingContext;
import com.pritelor.router.data.RoutingState;
import app.feature.settings.SettingsProvider;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import kotlinx.coroutines.GlobalScope;

/**
 * Implements the interstitial listener so that dismissing the interstitial dialog calls onDismiss,
 * which advances the steps the same way the auto-advance timer does.
 */
public class Loader extends AppCompatActivity implements InterstitialDialogFragment.Listener {

    /**
     * Process-wide and only set at ROUTE_TO_FIRST_ACTIVITY; once true, INIT_APP jumps straight to
     * SHOW_INTERSTITIAL_PICTURE (skipping the database load and the security and maps checks), and
     * onCreate binds no loading widgets.
     */
    public static boolean initialized = false;

    // when set, the intro-seen preference is not saved
    private boolean introSeen = false;

    //The alert dialog used for errors
    private AlertDialog alertDialog;

    /**
     * Subscription for the event lookup in loadEventList; it is disposed before each new lookup
     * and in onDestroy, so only the newest lookup can route.
     */
    private Disposable pickerDisposable;

    /**
     * Subscription to the database startup stream; it is replaced on each load or retry and
     * disposed in onDestroy, so a stale stream cannot move the steps.
     */
    private Disposable databaseDisposable;

    // steps
    protected LoadStep step = LoadStep.START;

    /**
     * showInterstitial records that the dialog was really shown, so its time is saved only then;
     * interstitialDone makes sure that only the first of the timer and the dismissal advances the
     * steps.
     */
    protected boolean showInterstitial = false, interstitialDone = false;

    /**
     * paused is set in onSaveInstanceState and cleared in onResume, not in onPause; stopped is
     * true before onStart and after onStop, and blocks dialogs, progress updates and the timer's
     * advance.
     */
    private boolean paused = false, stopped = true;

    /**
     * Set by onDeepLinkResult when the routing chain names more than one distinct event; it picks
     * the task flags used by launchMainActivity.
     */
    private boolean multipleEvents = false;

    // ui widget views
    private View loadingView = null;
    /**
     * Stays null when initialized was already true in onCreate; updateProgress checks for null
     * before using these widgets.
     */
    private ProgressBar progressBar = null;
    private TextView progressText = null;

    // ui lifecycle helper
    private final DialogPresenter lifecycleHelper = new DialogPresenter(this);

    /**
     * Receives the first event from loadEventList; unless the resource flag is on, it stores the
     * event id as the database name so that loadDatabase later opens that event's database.
     */
    private void onEventLoaded(EventDTO event) throws Exception {
        if (!SettingsKt.isResourceFlagEnabled()) {
            ProductManager.getInstance().getComponent(AppInfoProvider.class).setDbName(event.getId());
        }
        routeForEvent(event);
    }

    /**
     * Runs on every onStart but only acts when the model cache reports an app update; it clears
     * the copied-files preference and the prefs cache, saves the version code, and clears the
     * stored event list on GlobalScope so the clearing is not tied to this activity.
     */
    private void migrateCachedFiles() {
        if (ModelCache.isAppUpdated()) {
            GlobalPreferences.getInstance().remove("com.selbero.azimov.model.Model.PREF_CACHED_FILES_COPIED");
            PrefsCache.getInstance().clear();
            ModelCache.saveLastVersionCode();

            //When app is updated, we clear the event list
            EventRepositoryKt.clearEvents(ProductManager.getInstance().getComponent(CatalogProvider.class).getEventDataSource(), GlobalScope.INSTANCE);
        }
    }

    /**
     * Used by onResetConfirmed as the target when the app restarts.
     */
    public static Class<?> getMainActivityClass() {
        return SettingsKt.getLoaderClass();
    }

    /**
     * Disposes any running startup stream first, so states from only one load reach the UI; a null
     * stored name becomes an empty string. usedRequest is null on the normal step and holds the
     * prompt's request when retrying through onLoadRetry. Work runs on the io scheduler and each
     * state is handled on the main thread.
     */
    private void loadDatabase(final NetworkAccess.Request usedRequest) {
        if (databaseDisposable != null) {
            databaseDisposable.dispose();
        }
        String id = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getDbName();
        String dbName = id == null ? "" : id;
        // One mapper per load, shared by the state handler and the error handler.
        DatabaseErrorMapper dbErrorMapper = new DatabaseErrorMapper(this);
        databaseDisposable = ObservableExtensionsKt.observable(ProductManager.getInstance().getComponent(AppComponentImpl.class)
                .createScheduleRepository()
                .observeStartup(new ScheduleDatabaseStartupUseCase.Request(
                        dbName,
                        usedRequest
                )))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        state -> onDatabaseProgress(dbErrorMapper, state),
                        error -> onDatabaseError(dbErrorMapper, error)
                );
    }

    /**
     * The step is stored at once and runStep goes through UiUtils.runOnMainThread, so it is safe
     * to call setStep from the disk executor, from Timer and from Rx threads.
     */
    private void setStep(LoadStep newStep) {
        step = newStep;
        UiUtils.runOnMainThread(this::runStep);
    }

    /**
     * Each case either starts work whose callback later calls setStep, or calls setStep itself; a
     * finishing activity stops the chain here.
     */
    private void runStep() {
        if (isFinishing()) {
            finish();
            return;
        }
        LogUtil.logInfo("Loader", "load step: " + step);

        switch (step) {
            case START:
                // runWithLoader is given showTermsOfUse as the way to continue, so the chain waits
                // until it runs that.
                ProductManager.getInstance().runWithLoader(this::showTermsOfUse, this);
                break;
            case SHOW_TERMS_OF_USE:
                // Show the terms of use screen if they still need to be accepted
                if (ProductManager.getInstance().getProvider(SettingsProvider.class).getTermsAcceptance().isAcceptanceRequired()) {
                    openTermsOfUse();
                } else {
                    setStep(LoadStep.TERMS_OF_USE_ACCEPTED);
                }
                break;
            case TERMS_OF_USE_ACCEPTED:
                // Lazy initializers start once terms are accepted, before any deep-link routing.
                acceptTermsOfUse();
                setStep(LoadStep.RUN_PRESTARTUP_ROUTER);
                break;
            case RUN_PRESTARTUP_ROUTER:
                // handleDeepLink either routes the intent's data, finishing in onDeepLinkResult,
                // or goes straight to SHOW_MULTI_EVENT_PICKER.
                handleDeepLink();
                break;
            case SHOW_MULTI_EVENT_PICKER:
                // load the event list
                loadEventList();
                break;
            case LOGIN:
                // With the attendee feature off, login is skipped completely.
                if (AttendeeApi.isFeatureEnabled(this)) {
                    checkLoginState();
                } else {
                    setStep(LoadStep.INIT_APP);
                }
                break;
            case INIT_APP:
                // First run in the process: initializeApp runs off the main thread and leads to
                // APP_INITIATED and then LOAD_DATABASE; later runs go straight to the
                // interstitial.
                if (!initialized) {
                    AppExecutors.getDisk().execute(this::initializeApp);
                } else {
                    setStep(LoadStep.SHOW_INTERSTITIAL_PICTURE);
                }
                break;
            case APP_INITIATED:
                setStep(LoadStep.LOAD_DATABASE);
                break;
            case LOAD_DATABASE:
                loadDatabase(null);
                break;
            // Readiness leads to CHECK_SECURITY_UPDATE, then CHECK_GOOGLE_MAPS_AVAILABLE, which
            // both end at GOOGLE_MAPS_AVAILABLE_CHECKED.
            case DATABASE_READY:
                setStep(LoadStep.CHECK_SECURITY_UPDATE);
                break;
            case CHECK_SECURITY_UPDATE:
                checkSecurityUpdate();
                break;
            case CHECK_GOOGLE_MAPS_AVAILABLE:
                checkGoogleMapsAvailable();
                break;
            // After the maps check, and on the already-initialized shortcut, the same interstitial
            // handling runs.
            case GOOGLE_MAPS_AVAILABLE_CHECKED: // fall through
            case SHOW_INTERSTITIAL_PICTURE:
                showInterstitial();
                break;
            case SAVE_INTERSTITIAL_SHOW_TIME:
                // The time is stored only when the interstitial really appeared, so a skipped
                // interstitial does not reset the interval in isInterstitialDue.
                if (showInterstitial) {
                    UserPreferences.getDefault().putLong("PREF_interstitial_last_shown", System.currentTimeMillis());
                }
                setStep(LoadStep.INTRO);
                break;
            case INTRO:
                startIntroCheck();
                break;
            case INTRO_DONE:
                if (!introSeen) {
                    UserPreferences.getDefault().putBoolean("PREF_had_seen_intro_screen", true);
                }
                setStep(LoadStep.ROUTE_TO_FIRST_ACTIVITY);
                break;
            case ROUTE_TO_FIRST_ACTIVITY:
                // Set before launching, so any Loader created later in this process skips
                // initialisation.
                initialized = true;
                launchMainActivity();
                break;
            default:
                break;
        }
    }

    private void showTermsOfUse() {
        setStep(LoadStep.SHOW_TERMS_OF_USE);
    }

    /**
     * With login disabled, the event guide path is used instead of the LOGIN step.
     */
    private void proceedToLogin() {
        if (UiUtils.isLoginEnabled()) {
            setStep(LoadStep.LOGIN);
        } else {
            startEventGuide();
        }
    }

    /**
     * A failed lookup, including an empty source that makes firstOrError signal an error,
     * continues as if no login were required by the event.
     */
    private void onEventError(Throwable it) throws Exception {
        proceedToLogin();
    }

    /**
     * Looks up the event for the stored database name (empty when none); firstOrError takes only
     * the first emission, so later catalog changes do not route again.
     */
    private void loadEventList() {
        if (pickerDisposable != null) {
            pickerDisposable.dispose();
        }
        DefaultEventUseCase useCase = new DefaultEventUseCase(ProductManager.getInstance().getComponent(CatalogProvider.class));
        String id = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getDbName();
        pickerDisposable = useCase
                .getEventsById(id == null ? "" : id)
                .firstOrError()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        event -> onEventLoaded(event),
                        error -> onEventError(error)
                );
    }

    /**
     * Runs on the disk executor: a locale reset, then the asset copy to the device, then database
     * holder setup, and only after that APP_INITIATED.
     */
    private void initializeApp() {
        ModelCache.resetOnLocaleChange();
        ModelCache.copyCacheAssetsToDevice(Controller.getAppContext());
        DatabaseHolder.initialize();
        setStep(LoadStep.APP_INITIATED);
    }

    /**
     * Runs on the disk executor because the due check reads preferences.
     */
    private void showInterstitial() {
        AppExecutors.getDisk().execute(this::showInterstitialAd);
    }

    /**
     * Shows nothing while finishing, stopped or after state was saved; in that case the steps only
     * move again when onResume restarts them. Retry reloads the database with the prompt's
     * request, and the other choice goes to onRetryOrExit.
     */
    private void showLoginDialog(NetworkAccess.Result.Blocked result) {
        if (!isFinishing() && !stopped && !paused) {
            new AccessPrompter(this).showDialog(
                    result,
                    request -> onLoadRetry(request),
                    () -> onRetryOrExit()
            );
        }
    }

    /**
     * Runs on the serial executor. The activity is passed only as a WeakReference under
     * "currentActivity", so the router does not keep it alive, and the routing result comes back
     * to onDeepLinkResult.
     */
    private void openDeepLink(WeakReference activity, Uri uri) {
        Map<String, Object> params = new HashMap<>();
        params.put("currentActivity", activity);
        ProductManager.getInstance().getComponent(ResultEvent.class)
                .route(
                        uri.toString(),
                        params,
                        ctx -> onDeepLinkResult(activity, ctx)
                );
    }

    /**
     * Both conditions are needed: for example three startup items with the seen flag already true
     * give false, and no items give false whatever the flag.
     */
    private boolean shouldShowIntro() {
        List<IntroItem> items = IntroItem.loadForPage(IntroItem.IntroPage.STARTUP);
        boolean hadSeenIntroScreens = UserPreferences.getDefault().getBoolean("PREF_had_seen_intro_screen", false);

        return !items.isEmpty() && !hadSeenIntroScreens;
    }

    protected void startIntro() {
        // Request code 213 is the one onActivityResult matches for the intro result.
        startActivityForResult(new Intent(this, LoaderIntroActivity.class), 213);
    }

    /**
     * Example: an interval of 24 hours gives 86,400,000 ms; if the interstitial was shown 10 hours
     * ago (36,000,000 ms), it is not due. With no stored time the default 0 makes the elapsed time
     * the whole epoch, so it is due, and an interval of 0 is always due.
     */
    private boolean isInterstitialDue() {
        long whenShownMillis = UserPreferences.getDefault().getLong("PREF_interstitial_last_shown", 0L);
        long dueInMillis = InfoConfig.getInterstitialIntervalHours() * DateUtils.HOUR_IN_MILLIS; //convert hours to milliseconds
        long nowMillis = System.currentTimeMillis();

        long shownMillisAgo = nowMillis - whenShownMillis; // the time that has passed since it was shown

        //true if 'shownMillisAgo' is in the past proceeding the interval value
        return shownMillisAgo >= dueInMillis;
    }

    /**
     * Reads the intent's data first and falls back to the "navigation" extra. For a path starting
     * with "/messages" that carries RemoteInput results, any voice reply text is attached before
     * the URI is rebuilt. Returns null when neither source is present.
     */
    private NavigationRequest getNavigationRequest() {
        // check if coming from notification, link or external launch
        Uri uri = getIntent().getData();
        if (uri == null) {
            uri = getIntent().getParcelableExtra("navigation");
        }
        if (uri != null) {
            String path = uri.getPath();
            if (path != null && path.startsWith("/messages")) {
                Intent intent = getIntent();
                Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
                if (remoteInput != null) {
                    CharSequence voiceReplyString = remoteInput.getCharSequence("extra_voice_reply");
                    NavigationRequest request = new NavigationRequest(uri);
                    if (voiceReplyString != null) {
                        request.setVoiceReply(voiceReplyString.toString());
                    }
                    uri = request.toUri();
                }
            }
        }
        return uri != null ? new NavigationRequest(uri) : null;
    }

    private void startIntroCheck() {
        // Leaves the steps for the disk executor, and startIntroFlow comes back to the main thread
        // for checkIntro, which may start an activity.
        AppExecutors.getDisk().execute(this::startIntroFlow);
    }

    private void startIntroFlow() {
        try {
            UiUtils.runOnMainThread(this::checkIntro);
        } catch (Throwable t) {
            //Just in case something goes wrong with checking intro, we continue app
            setStep(LoadStep.INTRO_DONE);
        }
    }

    /**
     * The interstitial shows only when due, not paused, and either the tall-picture flag is set or
     * the configured local drawable resolves to an id above 0. Otherwise, or when not due, the
     * steps go straight to INTRO without saving a show time.
     */
    private void showInterstitialAd() {
        if (isInterstitialDue()) {
            //if due, proceed! and show the interstitial ad
            boolean hasThumb = InfoConfig.isInterstitialPictureTall();
            int imgResId = ViewUtils.getResourceId("drawable", InfoConfig.getInterstitialPictureLocal());
            boolean showFullScreenInterstitial = imgResId > 0;

            if (!paused && (hasThumb || showFullScreenInterstitial)) {
                showInterstitial = true; // its showing time is saved once it ends
                // a resume runs the steps again: the interstitial already shown stays the one shown
                if (getSupportFragmentManager().findFragmentByTag("interstitial") == null) {
                    new InterstitialDialogFragment().show(getSupportFragmentManager(), "interstitial");
                }
                // move on by itself if the interstitial is not dismissed in time
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The Timer is one-shot, and cancelling it from its own task ends its
                        // background thread once this run returns.
                        timer.cancel();
                        // The same guard as onDismiss, so whichever comes first advances; being
                        // stopped or finishing blocks the advance.
                        if (!interstitialDone && !stopped && !isFinishing()) {
                            interstitialDone = true;
                            setStep(LoadStep.SAVE_INTERSTITIAL_SHOW_TIME);
                        }
                    }
                }, TimeUnit.SECONDS.toMillis(InfoConfig.getInterstitialDurationSecs()));
                return;
            }
        }

        // continue setup as usual
        setStep(LoadStep.INTRO);
    }

    private void onExitClick(DialogInterface dialogInterface, int i) {
        finish();
    }

    /**
     * Both this and onRetryClick reload with a null request, so the startup runs again without
     * network-access input.
     */
    private void onDialogRetry(DialogInterface dialogInterface, int i) {
        loadDatabase(null);
    }

    private void onCancelled(final DialogInterface soundDlg) {
        finish();
    }

    /**
     * Returns null for the Kotlin Unit callback and retries with the request chosen in the access
     * prompt.
     */
    private Unit onLoadRetry(NetworkAccess.Request request) {
        loadDatabase(request);
        return null;
    }

    /**
     * Called when the interstitial dialog is dismissed; the interstitialDone check keeps the timer
     * and the dismissal from both saving the time and moving to INTRO.
     */
    @Override
    public void onDismiss() {
        if (!interstitialDone) {
            interstitialDone = true;
            setStep(LoadStep.SAVE_INTERSTITIAL_SHOW_TIME);
        }
    }

    /**
     * Shows Play services' own resolution dialog with request code 0; when that dialog is
     * dismissed, the loader finishes.
     */
    private void showPlayServicesDialog(int status) {
        Dialog dialog = GoogleApiAvailability.getInstance().getErrorDialog(this, status, 0);
        if (dialog != null) {
            dialog.setOnDismissListener(this::finishOnDismiss);
            dialog.show();
        }
    }

    /**
     * Backs out of a blocked network access: to the event guide when the resource flag is on,
     * otherwise the loader finishes.
     */
    private Unit onRetryOrExit() {
        if (SettingsKt.isResourceFlagEnabled()) {
            startEventGuide();
        } else {
            finish();
        }
        return null;
    }

    private void finishOnDismiss(DialogInterface dialogInterface) {
        finish();
    }

    /**
     * Builds the terms URI from the settings path and, when the launch carried data, adds it as
     * the "redirect" query parameter. The steps do not advance here; each resume restarts at
     * START, which checks acceptance again.
     */
    private void openTermsOfUse() {
        Uri termsOfUseUri = Uri.parse(ProductManager.getInstance().getProvider(SettingsProvider.class).getPath());
        Uri data = getIntent().getData();
        if (data != null) {
            termsOfUseUri = termsOfUseUri.buildUpon()
                    .appendQueryParameter("redirect", data.toString())
                    .build();
        }
        LoginRequestBuilder builder = new LoginRequestBuilder();
        builder.setTitle(ResourceIds.terms_title);
        builder.setMessage(ResourceIds.terms_message);
        builder.setCancelable(true);
        builder.build().launch(this, termsOfUseUri);
    }

    /**
     * "Continue" skips the resolution and goes on as if the maps check had passed.
     */
    private void onPlayServicesRetry(DialogInterface dialogInterface, int i) {
        setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
    }

    private void acceptTermsOfUse() {
        ProductManager.getInstance().startLazyInitializers();
    }

    /**
     * A cached attendee skips login at once. Otherwise tokens carried by the navigation request
     * are restored, and only without them is the user asked to log in.
     */
    private void checkLoginState() {
        if (AttendeeApi.getInstance().hasAttendee()) { // go on next step
            setStep(LoadStep.INIT_APP);
        } else {
            NavigationRequest request = getNavigationRequest();
            if (request != null && request.hasSessionTokens()) {
                restoreNavigation(request);
            } else {
                restoreSession();
            }
        }
    }

    private void restoreSession() {
        AttendeeApi.getInstance().promptLogin(this, this::onMultiEventCheck);
    }

    /**
     * Success or a cached attendee leads back to SHOW_MULTI_EVENT_PICKER, which looks up the event
     * again and now passes routeForEvent. On failure, false shows an error message and null does
     * not; the resource flag then opens the event guide, and with the flag off only null closes
     * the task, so false stays on the message.
     */
    private void onMultiEventCheck(Boolean login) {
        boolean hasAttendeeCache = AttendeeApi.getInstance().hasAttendee();
        if ((login != null && login) || hasAttendeeCache) {
            // user has attendee cache or logged in now,
            // proceed to next step
            setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);
        } else {
            if (login != null) {
                MessageBuilder.builder()
                        .message(SemanticStrings.loginErrorGenericMessage())
                        .show();
            }
            if (SettingsKt.isResourceFlagEnabled()) {
                startEventGuide();
            } else if (login == null) {
                finishAffinity();
            }
        }
    }

    private void restoreNavigation(NavigationRequest request) {
        // Stores the access and refresh tokens from the link; onLoginResult decides the next step.
        AttendeeApi.getInstance().saveSyncTokens(request.getAccessToken(), request.getRefreshToken(), this::onLoginResult);
    }

    /**
     * The "navigation" extra is removed first, so later reads of it no longer carry the tokens.
     */
    private void onLoginResult(Boolean login) {
        Intent intent = getIntent();
        if (intent != null) {
            intent.removeExtra("navigation");
        }
        boolean hasAttendee = AttendeeApi.getInstance().hasAttendee();
        // A login that returned any result without an attendee goes to the event guide while the
        // resource flag is on, before the success check below.
        if (login != null && !hasAttendee && SettingsKt.isResourceFlagEnabled()) {
            startEventGuide();
            return;
        }
        if ((login != null && login) || hasAttendee) {
            setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);
        } else {
            MessageBuilder.builder()
                    .messageRes(StringIds.login_error)
                    .show();

            // start over
            setStep(LoadStep.START);
        }
    }

    /**
     * Clears the stored database name and restarts the app, so the next start has no event chosen.
     */
    private void onResetConfirmed(DialogInterface dialogInterface, int i) {
        ProductManager.getInstance().getComponent(AppInfoProvider.class).setDbName(null);
        UiUtils.restartApp(this, Loader.getMainActivityClass());
    }

    private void checkIntro() {
        if (shouldShowIntro()) { // only show intro if it is enabled
            startIntro();
        } else {
            setStep(LoadStep.INTRO_DONE);
        }
    }

    /**
     * A launch from a notification without data cancels that notification (id 0 if the extra is
     * unreadable). A navigation request is forwarded as an extra; with several events in the link
     * the flags clear the existing task, otherwise the main activity is reused as the top. The
     * loader leaves the bus before finishing and turns off the transition animation.
     */
    private void launchMainActivity() {
        Intent openIntent = new Intent("android.intent.action.MAIN");
        openIntent.setClass(this, DualPanelActivity.class);
        if (getIntent().getData() == null && getIntent().hasExtra("com.selbero.azimov.constants.NOTIFICATION_ID")) {
            int id = getIntent().getIntExtra("com.selbero.azimov.constants.NOTIFICATION_ID", 0);
            NotificationManager notificationManager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE
            );
            if (notificationManager != null) {
                notificationManager.cancel(id);
            }
        }
        NavigationRequest request = getNavigationRequest();
        if (request != null) {
            openIntent.putExtra("navigation", request.toUri());
            openIntent.setFlags(
                    !multipleEvents ?
                            Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP :
                            Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        } else {
            openIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        }
        MainThreadBus.unregister(this);
        startActivity(openIntent);
        finish();
        overridePendingTransition(0, 0);
    }

    private void onPlayServicesResolve(final int status, DialogInterface dialogInterface, int i) {
        showPlayServicesDialog(status);
    }

    /**
     * Not cancelable, so the user must choose to continue or to resolve; the message is formatted
     * with the app name.
     */
    private void showPlayServicesError(int status) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("");
        String appName = getString(StringIds.app_name);
        alert.setMessage(String.format(
                getString(StringIds.play_services_error_message),
                appName
        ));

        alert.setNegativeButton(StringIds.play_services_continue, this::onPlayServicesRetry);

        alert.setPositiveButton(StringIds.play_services_resolve, (d, w) -> onPlayServicesResolve(status, d, w));

        alert.setCancelable(false);
        alert.create().show();
    }

    /**
     * Skipped when maps are disabled. Only a user-resolvable Play services error stops the steps
     * for a dialog; any other result, including unavailability that cannot be fixed, continues.
     */
    private void checkGoogleMapsAvailable() {
        if (!UiUtils.isMapsEnabled(this)) {
            // then there is no need to continue this check
            // and we can move on to the next step
            setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
            return;
        }
        int resultCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GoogleApiAvailability.getInstance().isUserResolvableError(resultCode)) {
                showPlayServicesError(resultCode);
            } else {
                setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
            }
        } else {
            setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
        }
    }

    /**
     * Installs or updates the security provider asynchronously. Success goes on to the maps check;
     * a resolvable failure shows the Play services dialog; any other failure skips the maps check
     * and goes straight to GOOGLE_MAPS_AVAILABLE_CHECKED.
     */
    private void checkSecurityUpdate() {
        ProviderInstaller.installIfNeededAsync(this, new ProviderInstaller.ProviderInstallListener() {
            @Override
            public void onProviderInstalled() {
                setStep(LoadStep.CHECK_GOOGLE_MAPS_AVAILABLE);
            }

            @Override
            public void onProviderInstallFailed(int i, Intent intent) {
                if (GoogleApiAvailability.getInstance().isUserResolvableError(i)) {
                    showPlayServicesError(i);
                } else {
                    setStep(LoadStep.GOOGLE_MAPS_AVAILABLE_CHECKED);
                }
            }
        });
    }

    private Unit onDeepLinkResult(WeakReference activity, RoutingContext context) {
        // A finished route opens the in-app path it resolved (an event link's path after its event code).
        if (context.getState() == RoutingState.FinishedState.INSTANCE && context.getParams().get("rawPath") != null) {
            getIntent().setData(Uri.parse(context.getParams().get("rawPath").toString()));
        }
        // For any state other than finished: a failure shows a snackbar (event not active when the
        // error's cause says so, otherwise a generic link error); the initial state finishes the
        // activity without choosing a step; every other case strips the link from the intent so
        // that launchMainActivity forwards nothing.
        if (context.getState() != RoutingState.FinishedState.INSTANCE) {
            if (context.getState() instanceof RoutingState.FailedState) {
                Throwable error = ((RoutingState.FailedState) context.getState()).getError();
                // The activity may already be gone, so the weak reference is checked before
                // getting text from it.
                Activity activityManager = (FragmentActivity) activity.get();
                if (activityManager != null) {
                    CharSequence text;
                    if (error != null
                            && error.getCause() instanceof PipelineStageFailureCause.EventIsNotActive) {
                        text = activityManager.getText(StringIds.event_not_active);
                    } else {
                        text = activityManager.getText(StringIds.link_error);
                    }
                    MessageBuilder.builder()
                            .message(text.toString())
                            .duration(MessageDuration.SnackbarDuration.LONG)
                            .show();
                }
            }
            if (context.getState() == RoutingState.InitialState.INSTANCE) {
                Activity actualActivity = (Activity) activity.get();
                if (actualActivity != null) {
                    actualActivity.finish();
                }
                return null;
            }
            Intent intent = getIntent();
            if (intent != null) {
                // remove deep link data from intent
                intent.removeExtra("navigation");
                intent.setData(null);
            }
        } else if (context.getParams().containsKey("passwordlessResult")) {
            Boolean passwordlessResult = (Boolean) context.getParams().get("passwordlessResult");
            if (passwordlessResult != null && passwordlessResult) {
                UiUtils.runOnMainThread(
                        () -> MessageBuilder.builder()
                                .messageRes(StringIds.code_verified)
                                .duration(MessageDuration.SnackbarDuration.LONG)
                                .show()
                );

                Intent intent = getIntent();
                if (intent != null) {
                    intent.removeExtra("navigation");
                    intent.setData(Uri.parse("/first-screen"));
                }
            }
        }
        // Walks the context and its parents collecting distinct "currentEvent" values: "a" in the
        // child and "a" in the parent give one event, while "a" and "b" give two and set
        // multipleEvents.
        Set<String> events = new HashSet<>();
        RoutingContext contextCopy = context;
        while (contextCopy != null) {
            Object currentEvent = contextCopy.getParams().get("currentEvent");
            if (currentEvent != null) {
                events.add(currentEvent.toString());
            }
            contextCopy = contextCopy.getParent();
        }
        multipleEvents = events.size() > 1;

        setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);

        //This has no real return value
        return null;
    }

    /**
     * Login counts as required if the attendee feature is on for the app or the event demands it.
     * A cached attendee or no requirement continues normally; otherwise the resource flag opens
     * the event guide, or else checkLoginState runs directly without the LOGIN step's feature
     * check.
     */
    private void routeForEvent(EventDTO it) {
        boolean hasAttendee = AttendeeApi.getInstance().hasAttendee();
        boolean loginRequired = AttendeeApi.isFeatureEnabled(Controller.getAppContext()) || it.isLoginRequired();
        if (hasAttendee || !loginRequired) {
            // user has attendee cache or event does NOT have security features,
            // move to next step
            proceedToLogin();
        } else {
            if (SettingsKt.isResourceFlagEnabled()) {
                startEventGuide();
            } else {
                checkLoginState();
            }
        }
    }

    /**
     * Rewrites the current intent's data to the "/event_guide" request and starts that intent
     * again; this activity is not finished here.
     */
    protected void startEventGuide() {
        Intent newIntent = getIntent();
        if (newIntent != null) {
            NavigationRequest request = new NavigationRequest("/event_guide");
            request.setEventGuide(true);
            newIntent.setData(request.toUri());
        }
        startActivity(newIntent);
    }

    /**
     * Skipped while stopped or finishing. The progress is reset to indeterminate, then the buttons
     * follow the resource flag: retry or change event, otherwise exit or retry. Cancelling
     * finishes the loader, and the dialog is kept so onStop can dismiss it.
     */
    public void showDatabaseError(String message) {
        LogUtil.logTaggedWarning("Loader", "onDatabaseDownloadError: " + message);
        if (!stopped && !isFinishing()) {
            updateProgress(ProgressConstants.UNKNOWN);
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            alertDialog = builder
                    .setMessage(message)
                    .create();
            if (SettingsKt.isResourceFlagEnabled()) {
                alertDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        getString(StringIds.retry),
                        (dialogInterface, i) -> onDialogRetry(dialogInterface, i)
                );

                alertDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        getString(StringIds.change_event),
                        (dialogInterface, i) -> onResetConfirmed(dialogInterface, i)
                );
            } else {
                alertDialog.setButton(
                        DialogInterface.BUTTON_NEGATIVE,
                        getString(StringIds.exit),
                        (dialogInterface, i) -> onExitClick(dialogInterface, i)
                );

                alertDialog.setButton(
                        DialogInterface.BUTTON_POSITIVE,
                        getString(StringIds.retry),
                        (dialogInterface, i) -> onRetryClick(dialogInterface, i)
                );
            }
            alertDialog.setOnCancelListener(dialog -> onCancelled(dialog));
            if (!isFinishing()) {
                alertDialog.show();
            }
        }
    }

    private void onRetryClick(DialogInterface dialogInterface, int i) {
        loadDatabase(null);
    }

    private void onDatabaseError(DatabaseErrorMapper mapper, Throwable throwable) throws Exception {
        // A stream failure is turned by the mapper into the same message dialog as an Error state.
        showDatabaseError(mapper.toDatabaseError(throwable).getMessage());
    }

    /**
     * Maps each startup state to the UI: Initializing, Loaded and Ready make the bar
     * indeterminate, Downloading shows its progress, a network block opens the access prompt,
     * Missing and Error show the error dialog, and both Loaded and Ready advance to
     * DATABASE_READY. Every state is logged.
     */
    private void onDatabaseProgress(
            DatabaseErrorMapper mapper,
            ScheduleDatabaseStartupUseCase.StartupState it
    ) throws Exception {
        if (it instanceof ScheduleDatabaseStartupUseCase.StartupState.Initializing) {
            updateProgress(ProgressConstants.UNKNOWN);
        } else if (it instanceof ScheduleDatabaseStartupUseCase.StartupState.Downloading) {
            updateProgress(
                    ((ScheduleDatabaseStartupUseCase.StartupState.Downloading) it)
                            .getProgress()
            );
        } else if (it instanceof ScheduleDatabaseStartupUseCase.StartupState.NetworkAccessFailure) {
            showLoginFlow(((ScheduleDatabaseStartupUseCase.StartupState.NetworkAccessFailure) it).getError());
        } else if (it instanceof ScheduleDatabaseStartupUseCase.StartupState.Missing) {
            showDatabaseError(getString(StringIds.database_missing));
        } else if (it instanceof ScheduleDatabaseStartupUseCase.StartupState.Loaded) {
            updateProgress(ProgressConstants.UNKNOWN);
            setStep(LoadStep.DATABASE_READY);
        } else if (it instanceof ScheduleDatabaseStartupUseCase.StartupState.Ready) {
            updateProgress(ProgressConstants.UNKNOWN);
            setStep(LoadStep.DATABASE_READY);
        } else if (it instanceof ScheduleDatabaseStartupUseCase.StartupState.Error) {
            showDatabaseError(mapper.toDatabaseError(((ScheduleDatabaseStartupUseCase.StartupState.Error) it).getReason()).getMessage());
        }
        LogUtil.logTaggedWarning("Loader", "loadDatabase: " + it);
    }

    /**
     * Does nothing while stopped or finishing. The indeterminate mode changes only when it
     * differs, with the bar hidden during the switch; the percent is animated, and the text
     * appears only when the total is known.
     */
    private void updateProgress(Progress progress) {
        if (!stopped && !isFinishing()) {
            if (progressBar != null) {
                if (progressBar.isIndeterminate() != progress.isUnknownTotal()) {
                    progressBar.setVisibility(View.INVISIBLE);
                    progressBar.setIndeterminate(progress.isUnknownTotal());
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress.getPercent(), true);
            }
            if (progressText != null) {
                if (progress.isUnknownTotal()) {
                    progressText.setVisibility(View.GONE);
                } else {
                    progressText.setText(StringIds.currently_loading_please_wait);
                    progressText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Public and able to run from any thread; the prompt itself is shown on the main thread.
     */
    public void showLoginFlow(NetworkAccess.Result.Blocked error) {
        UiUtils.runOnMainThread(() -> showLoginDialog(error));
    }

    private void handleDeepLink() {
        Uri uri = getIntent().getData();
        if (uri != null) {
            // The routing task gets only a weak reference, so a slow route does not hold a
            // destroyed loader.
            WeakReference activityRef = new WeakReference(this);
            AppExecutors.getSerial().execute(() -> openDeepLink(activityRef, uri));
        } else {
            setStep(LoadStep.SHOW_MULTI_EVENT_PICKER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        // Intro results: 342 finishes the intro and saves the seen flag, 333 finishes it without
        // saving, 300 closes the loader, and any other code runs INTRO again. Code 3771 reloads
        // the database.
        if (requestCode == 213) {
            if (resultCode == 342) {
                setStep(LoadStep.INTRO_DONE);
            } else if (resultCode == 333) {
                introSeen = true;
                setStep(LoadStep.INTRO_DONE);
            } else if (resultCode == 300) {
                finish();
            } else {
                setStep(LoadStep.INTRO);
            }
        } else if (requestCode == 3771) {
            setStep(LoadStep.LOAD_DATABASE);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Handles the bus event after database init tasks finish by downloading theme files with an
     * empty callback; only a thrown exception is logged and moves the steps to DATABASE_READY.
     */
    @Subscribe
    public void onAppDbInitTasksComplete(DbInitTasksCompleteEvent ignored) {
        try {
            ThemeUtils.downloadThemeFiles(success -> {
            });
        } catch (Exception e) {
            LogUtil.logTaggedErrorWithThrowable("Loader", "Error while downloading theme files from the db", e);
            setStep(LoadStep.DATABASE_READY);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The orientation is requested before super.onCreate: landscape on tablets, portrait
        // otherwise.
        if (SettingsKt.isDeviceOrientationLocked()) {
            if (UiUtils.isTablet()) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            }
        }
        new ActivityHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_loader);
        // Widgets are bound only on the first start in the process, and the loading view is shown
        // after a 1000 ms delay.
        if (!initialized) {
            loadingView = findViewById(ViewIds.loading_view);
            progressBar = (ProgressBar) findViewById(ViewIds.loading_progress);
            progressText = (TextView) findViewById(ViewIds.loading_text);
            loadingView.postDelayed(this::showLoadingView, 1000L);
        }
        // register for app events
        MainThreadBus.register(this);
        MultiEventMode.disableMultiEventMode();
    }

    private void showLoadingView() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Leaves the bus and disposes both streams so that no callback reaches a destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // un-register for app events
        MainThreadBus.unregister(this);
        if (pickerDisposable != null) {
            pickerDisposable.dispose();
        }
        if (databaseDisposable != null) {
            databaseDisposable.dispose();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that later deep-link, navigation and notification reads
        // see the newest launch; the following onResume restarts the steps.
        setIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleHelper.onPause();
    }

    /**
     * Every resume, including the return from terms, login or another screen, restarts the steps
     * at START, so each step must tolerate running again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        lifecycleHelper.onResume();
        //The steps begins here
        setStep(LoadStep.START);
    }

    /**
     * Marks the activity as paused once state is saved, which suppresses the access prompt and the
     * interstitial until the next onResume.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        paused = true;
    }

    /**
     * The update migration runs before stopped is cleared, on every start.
     */
    @Override
    protected void onStart() {
        super.onStart();
        migrateCachedFiles();
        stopped = false;
    }

    /**
     * The database error dialog is dismissed here so it does not outlive the visible activity.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopped = true;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
    }

    /**
     * runStep switches on these values; the usual order is START through ROUTE_TO_FIRST_ACTIVITY,
     * with the shortcuts that some steps take noted in runStep.
     */
    protected enum LoadStep {
        START,
        SHOW_TERMS_OF_USE,
        TERMS_OF_USE_ACCEPTED,
        RUN_PRESTARTUP_ROUTER,
        SHOW_MULTI_EVENT_PICKER,
        LOGIN,
        INIT_APP,
        APP_INITIATED,
        LOAD_DATABASE,
        DATABASE_READY,
        CHECK_SECURITY_UPDATE,
        CHECK_GOOGLE_MAPS_AVAILABLE,
        GOOGLE_MAPS_AVAILABLE_CHECKED,
        SHOW_INTERSTITIAL_PICTURE,
        SAVE_INTERSTITIAL_SHOW_TIME,
        INTRO,
        INTRO_DONE,
        ROUTE_TO_FIRST_ACTIVITY
    }
}
