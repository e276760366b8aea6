/*
 * Runs the check and download of the app database for an activity. Each onResume registers on the
 * main-thread bus, rebuilds the listener registry and starts a check through
 * DatabaseUpdateUseCase, with its completion and state streams observed on the main thread. A
 * state update can become a progress broadcast to the weakly held listeners, a model reload, a
 * forwarded network block or an error message. The controller registers itself in the registry, so
 * broadcasts also reach its own onTitleChanged and onPositionChanged. onStop drops the registry
 * and disposes both subscriptions, and a retry event from the bus starts a new check.
 */
package com.selbero.azimov.answers;

import com.selbero.azimov.agenda.MessageBuilder;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentManager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.ActivityController;
import com.selbero.azimov.contracts.ItemListener;
import com.selbero.azimov.contracts.SelectionHost;
import com.selbero.azimov.dialog.DownloadDialog;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.ModelCache;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.schedule.EmptyMarkerL;
import com.selbero.azimov.services.AppExecutors;

import app.config.SettingsKt;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.ProductManager;
import app.extensions.ObservableExtensionsKt;
import app.network.access.NetworkAccess;
import app.progress.Progress;
import app.component2.AppComponentImpl;
import app.database.domain.DatabaseUpdateUseCase;
import app.database.error.DatabaseErrorMapper;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Optional;
import java.util.Set;

public class DbDownloadController implements SelectionHost {

    /**
     * The application context is read once when the controller is built.
     */
    private final Context appContext = Controller.getAppContext();
    /**
     * Holds the two subscriptions of the current check; a new check and onStop both clear it.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Weak, so the presenter can be collected while this controller is still alive; every use
     * checks get() for null.
     */
    private final WeakReference<ActivityController> presenterRef;
    /**
     * Either created in showDownloadDialog or restored from the fragment manager after the
     * activity is recreated.
     */
    private DownloadDialog dialog;
    /**
     * Null between onStop and the next onResume or constructor call; every use checks for null
     * first.
     */
    private ListenerRegistry listeners;

    public DbDownloadController(ActivityController presenter, Bundle savedState) {
        this.presenterRef = new WeakReference<>(presenter);

        attachListeners();

        // After recreation, the fragment manager restores the dialog under the tag
        // "download_dialog", so it is looked up and registered again for broadcasts.
        if (savedState != null) {
            ActivityController presenter1 = getPresenter();
            if (presenter1 != null) {
                FragmentManager fm = presenter1.getSupportFragmentManager();
                dialog = (DownloadDialog) fm.findFragmentByTag("download_dialog");
                if (dialog != null && listeners != null) {
                    listeners.addListener(dialog);
                }
            }
        }

    }

    /**
     * Fans progress and error messages out to listeners held by weak reference, and forwards
     * network blocks to the presenter.
     */
    private static class ListenerRegistry {

        /**
         * WeakReference does not override equals, so addListener compares the referents itself and
         * ignores a listener that is already held. Cleared references are pruned only during a
         * broadcast.
         */
        private final Set<WeakReference<ItemListener>> listeners = new HashSet<>();
        /**
         * Shares the controller's weak presenter reference, so forwardResult never keeps the
         * presenter alive.
         */
        private final WeakReference<ActivityController> presenterRef;

        ListenerRegistry(
                WeakReference<ActivityController> presenter) {
            this.presenterRef = presenter;
        }

        /**
         * Listeners are compared by identity, so adding the same dialog twice keeps one entry.
         */
        void addListener(ItemListener l) {
            synchronized (this) {
                for (WeakReference<ItemListener> ref : listeners) {
                    if (ref.get() == l) {
                        return;
                    }
                }
                this.listeners.add(new WeakReference<ItemListener>(l));
            }
        }

        /**
         * Drops every listener at once; onStop calls this before discarding the registry.
         */
        synchronized void clearListeners() {
            this.listeners.clear();
        }

        /**
         * Removes cleared references through the iterator while walking the set, which avoids a
         * ConcurrentModificationException.
         */
        public synchronized void broadcastError(String status) {
            // notify each listener
            Iterator<WeakReference<ItemListener>> it = listeners.iterator();
            while (it.hasNext()) {
                WeakReference<ItemListener> ref = it.next();
                ItemListener l = ref.get();
                if (l == null) {
                    it.remove();
                } else {
                    l.onTitleChanged(status);
                }
            }
        }

        /**
         * The network block goes to the presenter only when it is still alive and the prompt
         * interval has passed.
         */
        public void forwardResult(NetworkAccess.Result.Blocked networkError) {
            ActivityController presenter = presenterRef.get();
            if (presenter != null && isPromptDue()) {
                presenter.setSortListener(networkError);
            }
        }

        /**
         * Holds the same monitor as the other synchronized methods, so adding and broadcasting
         * never overlap.
         */
        public void broadcastProgress(int i) {
            synchronized (this) {
                // notify each listener
                Iterator<WeakReference<ItemListener>> it = listeners.iterator();
                while (it.hasNext()) {
                    WeakReference<ItemListener> ref = it.next();
                    ItemListener l = ref.get();
                    if (l == null) {
                        it.remove();
                    } else {
                        l.onPositionChanged(i);
                    }
                }
            }
        }
    }

    /**
     * The mapped message goes through onTitleChanged, which shows it only if the database is
     * ready.
     */
    private void onDbCheckError(DatabaseErrorMapper errorMapper, Throwable throwable) throws Exception {
        onTitleChanged(errorMapper.toDatabaseError(throwable).getMessage());
    }

    /**
     * get() cannot fail here because the state stream filters out empty optionals. One state can
     * trigger several steps: a progress broadcast when the total is known, a model reload on
     * completion, a forwarded network block and an error message.
     */
    private void onDbCheckResult(DatabaseErrorMapper errorMapper, Optional<DatabaseUpdateUseCase.State> s) throws Exception {
        DatabaseUpdateUseCase.State state = s.get();
        Progress progress = state.getProgress();
        if (listeners != null && !progress.isUnknownTotal()) {
            listeners.broadcastProgress(progress.getPercent());
        }

        // The true flag is passed to reloadModel on each completed state.
        if (state.isCompleted()) {
            ModelCache.reloadModel(appContext, true);
        }

        if (listeners != null && state.getNetworkError() != null) {
            listeners.forwardResult(state.getNetworkError());
        }

        if (state.getError() != null) {
            onTitleChanged(errorMapper.toDatabaseError(state.getError()).getMessage());
        }
    }

    /** The check has ended (with or without a download): the progress views are done, the dialog goes. */
    private void onDbCheckDone() {
        // Broadcasting 100 reaches this controller's onPositionChanged through the registry, and
        // postProgress forwards it only while the database is not ready.
        if (listeners != null) {
            listeners.broadcastProgress(100);
        }
        dismissDownloadDialog();
    }

    private void onDbDownloadError(DatabaseErrorMapper errorMapper, Throwable throwable) throws Exception {
        onTitleChanged(errorMapper.toDatabaseError(throwable).getMessage());
    }

    private void dismissDownloadDialog() {
        // isAdded skips dialogs that were never shown or are already gone; dismissing with state
        // loss works even after the activity has saved its state.
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
    }

    /**
     * Progress reaches the presenter as a page index.
     */
    private void updatePageIndex(int position) {
        ActivityController presenter = getPresenter();
        if (presenter != null) {
            presenter.setPageIndex(position);
        }
    }

    /**
     * Called from the disk executor, so the presenter update is posted to the UI thread.
     */
    private void postProgress(final int position) {
        // progress is only forwarded while the database is not ready
        if (DatabaseProvider.isReady()) {
            return;
        }
        UiUtils.runOnUiThread(
                new Runnable() {
                    @Override
                    public void run() {
                        updatePageIndex(position);
                    }
                });
    }

    /**
     * Broadcasts the message to every live listener, including this controller's onTitleChanged.
     */
    private void notifyDownloadUnavailable() {
        if (listeners != null) {
            String notAvailable = appContext.getString(StringIds.download_unavailable);
            listeners.broadcastError(notAvailable);
        }
    }

    /**
     * Adds the presenter's callback to the registry; if it is already registered, the identity
     * check keeps one entry.
     */
    private void notifyDialogListener() {
        ActivityController presenter = getPresenter();
        if (presenter == null) {
            return;
        }
        ItemListener presenterCallback = presenter.getCallback();

        if (presenterCallback != null && listeners != null) {
            listeners.addListener(presenterCallback);
        }
    }

    /**
     * The interval is multiplied by 60000, so it is treated as minutes. With an interval of 30,
     * the threshold is 1,800,000 ms. With no stored cancel time (0), diff is the current epoch
     * time, so the prompt is due.
     */
    private static boolean isPromptDue() {
        long lastAskedAt = UserPreferences.getDefault().getLong("pref_download_prompt_cancel_time", 0L);
        long currentTime = System.currentTimeMillis();
        long diff = currentTime - lastAskedAt;
        return diff > SettingsKt.getDbDownloadPromptInterval() * 60000L;
    }

    /**
     * The dialog is considered only when the database is ready, but the check always runs.
     */
    private void startDownloadCheck() {

        // show the dialog
        if (DatabaseProvider.isReady()) {
            showDownloadDialog();
        }
        checkForDbUpdate(null);
    }

    /**
     * Clearing first disposes the previous check. If the database name is empty, the method
     * returns with no check running.
     */
    private void checkForDbUpdate(NetworkAccess.Request networkRequest) {
        //clear previous disposables
        disposables.clear();

        String dbName = ProductManager.getInstance().getComponent(AppInfoProvider.class).createAppInfo().getDbName();
        if (TextUtils.isEmpty(dbName)) {
            // no database name, nothing to check
            return;
        }
        // The database name and the use case come from components looked up in ProductManager.
        DatabaseUpdateUseCase databaseUpdateUseCase = ProductManager.getInstance().getComponent(AppComponentImpl.class).getScheduleSyncManager();

        DatabaseErrorMapper errorMapper = new DatabaseErrorMapper(appContext);

        // The request carries the optional network request, which is null for checks started from
        // onResume or a retry.
        DatabaseUpdateUseCase.Request requestMode = new DatabaseUpdateUseCase.Request(dbName, networkRequest, false);
        // The first stream starts the update; its items are only logged, errors are mapped to
        // messages, and completion calls onDbCheckDone. The second stream watches the state and
        // drops empty optionals.
        disposables.add(
                ObservableExtensionsKt.observable(databaseUpdateUseCase.updateDatabase(requestMode))
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(o -> LogUtil.logInfo("DBDownloadControllerImpl", "checkForDbUpdate: " + o), throwable -> onDbCheckError(errorMapper, throwable), this::onDbCheckDone)
        );

        //observing state of the check
        disposables.add(
                ObservableExtensionsKt.observableOfOptional(databaseUpdateUseCase.observeState())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .filter(Optional::isPresent)
                        .subscribe(
                                s -> onDbCheckResult(errorMapper, s),
                                throwable -> onDbDownloadError(errorMapper, throwable)
                        )
        );
    }

    /**
     * Returns the presenter
     *
     * @return the presenter or null
     */
    private ActivityController getPresenter() {
        return presenterRef.get();
    }

    /**
     * Shows the download dialog
     */
    private void showDownloadDialog() {

        // Without a live presenter there is no fragment manager, so nothing is shown.
        ActivityController presenter = getPresenter();

        // no presenter? nothing to do...
        if (presenter == null) {
            return;
        }

        // check the connectivity
        boolean isConnected = NetworkUtils.isConnected();

        // check if the dialog is shown, if
        // not shown, prompt to the user
        if (!UserPreferences.getDefault().getBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", false)) {
            // The dialog appears only while the PREF_DB_DOWNLOAD_DIALOG_SHOWN preference is unset;
            // it is set right after showing.
            FragmentManager fm = presenter.getSupportFragmentManager();
            dialog = new DownloadDialog();
            dialog.show(fm, "download_dialog");

            // listen for dialog clicks
            if (listeners != null) {
                listeners.addListener(dialog);
            }

            // hide the dialog after 8 seconds, regardless if we have network or not...
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissDownloadDialog();
                }
            }, 8000L);

            UserPreferences.getDefault().putBoolean("PREF_DB_DOWNLOAD_DIALOG_SHOWN", true);
        }

        // register the presenter's callback
        notifyDialogListener();

        // notify the user that we are not connected
        if (!isConnected) {
            notifyDownloadUnavailable();
        }
    }

    /**
     * Builds the registry when it is missing, on first use or after onStop, and registers this
     * controller so its own callbacks receive broadcasts.
     */
    private void attachListeners() {
        if (listeners == null) {
            listeners = new ListenerRegistry(presenterRef);
        }
        listeners.addListener(this);
    }

    /**
     * The disk executor checks whether the database is ready, and only then is the message shown
     * on the UI thread; messages that arrive before the database is ready are dropped.
     */
    @Override
    public void onTitleChanged(final String status) {
        // check the database state in the background
        AppExecutors.getDisk().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!DatabaseProvider.isReady()) {
                            return;
                        }

                        // show the message on the main thread
                        UiUtils.runOnUiThread(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        MessageBuilder.create().setMessage(status)
                                                .show();
                                    }
                                });
                    }
                });
    }

    /**
     * Starts a new check with the given network request, replacing any check still running.
     */
    @Override
    public void setSelectionListener(NetworkAccess.Request networkRequest) {
        checkForDbUpdate(networkRequest);
    }

    /**
     * postProgress checks the database state, so it runs on the disk executor.
     */
    @Override
    public void onPositionChanged(final int position) {
        // check the database state in the background
        AppExecutors.getDisk().execute(
                new Runnable() {
                    @Override
                    public void run() {
                        postProgress(position);
                    }
                });
    }

    /**
     * The registry must exist before the check starts, because showDownloadDialog adds the dialog
     * and the presenter callback to it.
     */
    @Override
    public void onResume() {
        // register for bus events
        MainThreadBus.register(this);

        // re-attach listeners
        attachListeners();

        // begin check
        startDownloadCheck();
    }

    /**
     * Bus events, including onRetryDBDownload, reach this controller between onResume and onPause.
     */
    @Override
    public void onPause() {
        // unregister from bus events
        MainThreadBus.unregister(this);
    }

    @Override
    public void onStop() {
        // clear own listener registry
        if (listeners != null) {
            // After this, broadcasts are skipped through the null checks until attachListeners
            // runs again.
            listeners.clearListeners();
            listeners = null;
        }

        ActivityController presenter = presenterRef.get();
        if (presenter != null) {
            // The presenter's layout is refreshed before the subscriptions are disposed.
            presenter.refreshLayout();
        }

        //clear disposables
        disposables.clear();
    }

    /**
     * Unregisters from the bus, as onPause does.
     */
    @Override
    public void onRestart() {
        // unregister from bus events
        MainThreadBus.unregister(this);
    }

    /**
     * Retries the download
     *
     * @param ignore the event
     */
    @com.squareup.otto.Subscribe
    public void onRetryDBDownload(EmptyMarkerL ignore) {
        // begin check
        startDownloadCheck();
    }
}
