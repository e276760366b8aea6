/*
 * A favorite action backed by event registration. createStatusView starts a registration request,
 * or skips it and reports a default result, and returns PENDING at once. The result reaches
 * applyFavorite through a listener. applyFavorite saves or hides the item, posts the new status
 * and registration state on MainThreadBus, sends analytics, and calls the toggle callback on the
 * UI thread. The labels describe registration, not favoriting.
 */
package com.selbero.azimov.events;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.favorites.FavoriteStatus;
import com.selbero.azimov.listeners.FavoriteClickListener;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.ActivityRecord;
import com.selbero.azimov.services.RegistrationRequest;
import com.selbero.azimov.services.RegistrationState;
import com.selbero.azimov.services.RegistrationStatusHolder;
import com.selbero.azimov.view.FavoriteView;

import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.component.shortcut.ProductManager;
import app.payload.store.FavoriteStore;

import java.lang.ref.WeakReference;
import java.util.Date;

public class SyncedFavoriteAction extends FavoriteAction {


    public SyncedFavoriteAction(final DataObject item) {
        super(item);
    }

    @Override
    public String getName() {
        final FavoriteStatus status = fetchStatus();
        switch (status) {
            case FAVORITED:
                return SemanticStrings.cancelRegistration();
            case UNFAVORITED:
                // fall through
            case UNSET:
                return SemanticStrings.register();
            case PENDING:
                // fall through
            case UNFAVORITABLE:
                return null;
            default:
                return super.getName();

        }
    }

    @Override
    public String getSubtitle() {
        final FavoriteStatus status = fetchStatus();
        switch (status) {
            case FAVORITED:
                return SemanticStrings.registered();
            case UNFAVORITED:
                // fall through
            case UNSET:
                return SemanticStrings.notRegistered();
            case PENDING:
                return SemanticStrings.registrationPending();
            case UNFAVORITABLE:
                return SemanticStrings.registrationClosed();
            default:
                return super.getSubtitle();

        }
    }

    @Override
    public String getUrl() {
        return SemanticStrings.registrationConflictAlertMessageUnregister();
    }

    @Override
    public String getKey() {
        return SemanticStrings.registrationConflictAlertMessageRegister();
    }


    @Override
    public FavoriteStatus createStatusView(final ToggleCallback callback, final Activity activity, final int oldStatus) {
        // Old code 1 means the item is currently registered, so the request is to unregister; any
        // other code asks to register.
        final boolean willBeFavorite = oldStatus != 1;
        final WeakReference<Activity> weakActivity = new WeakReference<Activity>(activity);

        final RegistrationRequest.RegistrationListener listener = (final boolean result, final RegistrationState state) -> {
            applyFavorite(callback, result, state);
        };

        // This default result is used when no request is sent. For example, countRelated 0 calls
        // onResult(true, REGISTERED).
        final boolean isFavorite = item.countRelated() == 0;
        final RegistrationState defaultRegistrationState = isFavorite ? RegistrationState.REGISTERED : RegistrationState.UNREGISTERED;

        if (SettingsKt.isEventRegistrationNoRequest()) {

            // The listener runs here, before PENDING is returned, so applyFavorite's posts happen
            // before the caller sees PENDING.
            listener.onResult(isFavorite, defaultRegistrationState);

        } else if (NetworkUtils.isConnected()) {
            // Without a service the default result is applied, just as when requests are turned
            // off.
            RegistrationRequest service  = ProductManager.getInstance().createOptionalService();
            if(service != null) {
                service.register(weakActivity,item,willBeFavorite,listener);
            } else {
                listener.onResult(isFavorite, defaultRegistrationState);
            }
            // Listeners are told about the change only in the connected branch. When offline, no
            // result is delivered and the call just returns PENDING.
            this.notifyChanged();
        }

        // Keep status as pending until the registration result comes back

        return FavoriteStatus.PENDING;
    }

    @Override
    public View.OnClickListener createClickListener(final FragmentActivity activity, final FavoriteView view) {
        return new FavoriteClickListener(this, activity, view);
    }

    /**
     * Apply the registration result to the favorite state
     *
     * @param registrationStatus The registration status for the event
     */
    private void applyFavorite(final ToggleCallback callback, final boolean result, final RegistrationState registrationStatus) {

        if (item instanceof Event) {

            // Events are saved as an activity record whose value is 1 for registered and 0 for
            // not.
            final ActivityRecord<Event> record = new ActivityRecord<>(new Date(), (Event) item, result ? 1 : 0);

            final FavoriteStore favoriteStore = new FavoriteStore();
            favoriteStore.saveFavorite(record, 2, null);

        } else {

            // Items that are not Events are hidden when the result is true and shown when it is
            // false.
            if (result) {
                item.onHide(Controller.getInstance());
            } else {
                item.onShow(Controller.getInstance());
            }

        }


        final FavoriteStatus status = result ? FavoriteStatus.FAVORITED : FavoriteStatus.UNFAVORITED;

        // A null owner means every action's bindFavorite, including this one's, takes the update.
        MainThreadBus.post(new ModelGroup(status, item, null));
        MainThreadBus.post(new RegistrationStatusHolder(registrationStatus));

        publishStatus(item, status);

        if (callback != null) {
            // The callback is posted to the UI thread, so it runs there whichever thread delivered
            // the result.
            UiUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onToggle(result);
                }
            });
        }
    }


}
