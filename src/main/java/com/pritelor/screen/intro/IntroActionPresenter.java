/*
 * Runs the action behind one intro page and signals when the pager may move on. performAction
 * picks a flow from the item's IntroType: attendee opt-in, social import, login, badge activation,
 * beacon or location permission, or a plain continue. On success a flow posts an
 * IntroNavigationEvent with skip false on MainThreadBus, which IntroPresenter handles, while
 * postSkipEvent posts one with skip true. The presenter is on the bus only between attachView and
 * detachView, so it receives login events only while a view is attached. Permission results reach
 * it from the fragment through forwardPermissionResult.
 */
package com.pritelor.screen.intro;

import com.selbero.azimov.agenda.MessageBuilder;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.answers.DialogPresenter;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.IntroItem;
import com.selbero.azimov.model.IntroItem.IntroType;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;

import com.squareup.otto.Subscribe;
import app.beacon.BeaconServiceConfig;
import app.component.shortcut.ProductManager;
import app.location.LocationPermissionHelper;
import com.platform.core.presenter.BasePresenter;

class IntroActionPresenter extends BasePresenter<IntroActionView> {

    /**
     * May be null when the fragment arguments held no item, so callers check it before use.
     */
    private final IntroItem intro;
    /**
     * Java runs field initializers in order, so this must stay above the two helpers, which read
     * their strings from it.
     */
    private final Context context = Controller.getContext();
    /**
     * The beacon and location steps each keep their own helper, built with its own number and its
     * own rationale, denial, in-use-only and background texts.
     */
    private final LocationPermissionHelper beaconPermission = new LocationPermissionHelper(1010,
            context.getString(StringIds2.beaconRationale),
            context.getString(StringIds2.beaconDeniedRationale),
            context.getString(StringIds2.beaconOnlyInUse),
            context.getString(StringIds2.beaconBackground));
    private final LocationPermissionHelper locationPermission = new LocationPermissionHelper(1011,
            context.getString(StringIds2.locationRationale),
            context.getString(StringIds2.locationDeniedRationale),
            context.getString(StringIds2.locationOnlyInUse),
            context.getString(StringIds2.locationBackground));

    IntroActionPresenter(IntroItem intro) {
        this.intro = intro;
    }

    /**
     * Looks up the beacon component from ProductManager and asks its helper for access on the
     * given activity; the answer comes back through onBeaconResult.
     */
    private void requestBeaconAccess(@NonNull FragmentActivity activity) {
        BeaconServiceConfig config = ProductManager.getInstance().getComponent(BeaconServiceConfig.class);
        config.getBeaconHelper().requestAccess(activity, true, this::onBeaconResult);
    }

    /**
     * A false skip flag makes IntroPresenter refilter the enabled items before moving past this
     * page.
     */
    private void postNextPageEvent() {
        MainThreadBus.post(new IntroNavigationEvent(false));
    }

    /**
     * The pager moves on whether or not access was granted; the result value is ignored.
     */
    private void onBeaconResult(boolean result) {
        postNextPageEvent();
    }

    /**
     * The loading dialog is dismissed only if still attached, and with the state-loss variant so
     * it can run after state is saved. A null result does nothing more, true continues, and false
     * shows the opt-in error while the page stays.
     */
    private void onAttendeesOptInResult(@Nullable DialogFragment dialog, Boolean opt_in) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
        if (opt_in != null) {
            if (opt_in) {
                postNextPageEvent();
            } else {
                MessageBuilder.builder()
                        .setMessage(StringIds2.optInErrorMessage)
                        .show();
            }
        }
    }

    /**
     * Same dialog handling as the opt-in result, but a false or null result stays silent and the
     * page stays put.
     */
    private void onLinkedInImportResult(@Nullable DialogFragment dialog, Boolean success) {
        if (dialog != null && dialog.isAdded()) {
            dialog.dismissAllowingStateLoss();
        }
        if (success != null && success) {
            postNextPageEvent();
        }
    }

    /**
     * Hops to the main thread, so the dialog and bus calls run there whatever thread the API
     * callback uses.
     */
    private void handleAttendeesOptIn(@Nullable DialogFragment dialog, Boolean result) {
        UiUtils.runOnMainThread(() -> onAttendeesOptInResult(dialog, result));
    }

    private void handleLinkedInImport(@Nullable DialogFragment dialog, Boolean result) {
        UiUtils.runOnMainThread(() -> onLinkedInImportResult(dialog, result));
    }

    /**
     * Only a true result continues; null and false leave the user on this page.
     */
    private void onActivateBadgeResult(Boolean result) {
        if (result != null && result) {
            postNextPageEvent();
        }
    }

    /**
     * Unregistering here, paired with registering in attachView, keeps bus events to the span in
     * which a view is attached.
     */
    @Override
    public void detachView() {
        super.detachView();
        MainThreadBus.unregister(this);
    }

    @Override
    public void attachView(IntroActionView view) {
        super.attachView(view);
        MainThreadBus.register(this);
    }

    public IntroItem getIntro() {
        return intro;
    }

    /**
     * On a LOGIN page a login completes the step and continues; on any other page, or with no
     * item, the view only refreshes the name token in its title.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        if (intro != null && intro.getType() == IntroType.LOGIN) {
            // continue the flow
            postNextPageEvent();
        } else {
            IntroActionView view = getView();
            if (view != null) {
                view.refreshUserName();
            }
        }
    }

    /**
     * Results are dropped unless the view is a Fragment and getActivity() returns an activity. A location
     * grant continues at once. A beacon grant goes on to request beacon access, which continues
     * only through its own callback.
     */
    public void forwardPermissionResult(int requestCode, int[] grantResults) {
        IntroActionView view = getView();
        Fragment fragment = view instanceof Fragment ? (Fragment) view : null;
        FragmentActivity activity = null;
        if (fragment != null) {
            activity = fragment.getActivity();
        }
        if (fragment != null && activity != null) {
            // Both helpers are handed every result; a true from the location helper continues at
            // once.
            Boolean backgroundResult = locationPermission.onRequestPermissionsResult(fragment, requestCode, grantResults);
            if (backgroundResult != null && backgroundResult) {
                postNextPageEvent();
            }
            Boolean beaconResult = beaconPermission.onRequestPermissionsResult(fragment, requestCode, grantResults);
            if (beaconResult != null && beaconResult) {
                requestBeaconAccess(activity);
            }
        }
    }

    /**
     * A true skip flag makes IntroPresenter advance over its current list without refiltering.
     */
    void postSkipEvent() {
        MainThreadBus.post(new IntroNavigationEvent(true));
    }

    /**
     * Dispatches on the type of the passed item, not the presenter's field; callers pass
     * getIntro(). Callback flows continue from their callbacks, and LOGIN continues later through
     * onAttendeeLogin.
     */
    void performAction(@NonNull Fragment fragment, @NonNull IntroItem intro) {
        switch (intro.getType()) {
            case ATTENDEES_OPTIN: {
                // mark finished and continue
                final DialogFragment dialog = DialogPresenter.showLoading();
                AttendeeApi.getInstance().showProfile(
                        result -> handleAttendeesOptIn(dialog, result)
                );
            }
            break;
            case IMPORT_LINKEDIN: {
                SocialNetwork network = null;
                if (intro.getType() == IntroType.IMPORT_LINKEDIN) {
                    network = SocialNetwork.LINKEDIN;
                }
                final DialogFragment dialog = DialogPresenter.showLoading();
                AttendeeApi.getInstance().onFieldsSubmitted(
                        fragment.getActivity(), // ACTIVITY context
                        network,
                        result -> handleLinkedInImport(dialog, result)
                );
            }
            break;
            case LOGIN: {
                // invoke login flow
                AttendeeApi.getInstance().loginWithOptions(
                        fragment.getActivity(), // ACTIVITY context
                        null,
                        false
                );
            }
            break;
            case ACTIVATE_BADGE: {
                // invoke badge activation
                AttendeeApi.getInstance().onBeforeLogin(
                        fragment.getActivity(), // ACTIVITY context
                        this::onActivateBadgeResult
                );
            }
            break;
            case IBEACON: {
                // When the helper returns true, beacon access is requested now; otherwise
                // continuing is left to forwardPermissionResult.
                if (beaconPermission.requestLocationPermission(fragment)) {
                    // good to go
                    requestBeaconAccess(fragment.requireActivity());
                }
            }
            break;
            case LOCATION: {
                if (locationPermission.requestLocationPermission(fragment)) {
                    postNextPageEvent();
                }
            }
            break;
            // PLAIN and any other type without a case here just continue.
            default:
                // move to the next page
                postNextPageEvent();
                break;
        }
    }
}
