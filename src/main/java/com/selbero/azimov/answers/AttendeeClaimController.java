/*
 * Builds and handles the bottom-bar actions on an attendee's detail page: an email claim action
 * that opens a form dialog and sends the entered name and company through AttendeeMessagingApi,
 * and a message action that opens the direct-message screen. refreshActions runs once in the
 * constructor and again on each onStart. It clears the bar and adds one item for each enabled
 * action, or hides the bar when neither is enabled. Each click handler checks permissions and
 * state first and, on a refusal, shows a snackbar instead of going on. The dialog's send button is
 * bound after showing, so a failed validation leaves the dialog open.
 */
package com.selbero.azimov.answers;

import com.selbero.azimov.agenda.MessageBuilder;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.fragments.DirectMessagesFragment;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.rows.RowFactory;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.AttendeeMessagingApi;
import com.selbero.azimov.view.BottomBarView;

import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.detail.DetailFeatureApi;

/**
 * Controller for claiming and messaging an attendee.
 */
public class AttendeeClaimController extends BaseDetailsController {

    /**
     * Taken from the host once; refreshActions fills it, and the click handlers use it as the
     * anchor for their snackbars.
     */
    private final BottomBarView bottomBar;

    public AttendeeClaimController(TabHost tabHost, DetailFeatureApi datapresenterFactory) {
        super(tabHost, datapresenterFactory);
        bottomBar = tabHost.getBottomBar();
        // Runs after the base constructor, so item has already been read from the host's presenter
        // when getAttendee casts it.
        refreshActions();
    }

    /**
     * Submits the claim
     *
     * @param contents the dialog container
     * @param dialog   the dialog
     * @param pos      the button
     */
    private void submitClaim(View contents, final AlertDialog dialog, final View pos) {
        // When offline, the click does nothing visible: no message is shown and the dialog stays
        // open with its input.
        if (!NetworkUtils.isOnline()) {
            return;
        }
        final TextView txtYourName = (TextView) contents.findViewById(ResourceIds.txt_your_name);
        String yourName = txtYourName.getText().toString().trim();

        // The name is trimmed first, so input of only spaces, such as "   ", becomes "" and is
        // rejected with a field error while the dialog stays open.
        if (TextUtils.isEmpty(yourName)) {
            txtYourName.setError(appContext.getString(StringIds.claim_name_required));
            return;
        }

        // The spinner cannot be cancelled, so it stays up until the callback below dismisses it.
        final ProgressDialog progress = new ProgressDialog(getActivity());
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setMessage(appContext.getString(StringIds.claim_sending));
        progress.setCancelable(false);
        progress.show();

        // The company is trimmed but not validated, so an empty company is sent as "".
        String yourCompany = ((TextView) contents.findViewById(ResourceIds.txt_your_company)).getText().toString().trim();

        // Sends the attendee's serial, then the company, then the name; the result arrives through
        // the BooleanCallback.
        AttendeeMessagingApi.getInstance().sendEmail(
                this.item.getSerial(),
                yourCompany,
                yourName,
                new BooleanCallback() {
                    @Override
                    public void onResult(Boolean success) {
                        progress.dismiss();
                        // Success closes the form dialog. Failure closes only the spinner, so the
                        // form keeps its input and can be sent again.
                        if (success) {
                            dialog.dismiss();
                            MessageBuilder.create()
                                    .setMessageRes(StringIds.claim_sent)
                                    .show();
                        } else {
                            MessageBuilder.create()
                                    .setMessageRes(StringIds.claim_send_failed)
                                    .show();
                        }
                    }
                }
        );
    }

    /**
     * Binds the submit button of the dialog
     *
     * @param dialog the dialog
     */
    private void bindSubmitButton(final AlertDialog dialog, final View contents, DialogInterface dialogInterface) {
        // Replacing the positive button's listener removes AlertDialog's built-in
        // dismiss-on-click, so only submitClaim decides when the dialog closes.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitClaim(contents, dialog, view);
            }
        });
    }

    /**
     * Subprocedure displaying the claim dialog
     */
    private void showClaimDialog() {
        // Inflated with no parent; submitClaim later finds the name and company fields by id in
        // this view.
        View contents = View.inflate(
                this.getActivity(),
                LayoutIds.dialog_claim_attendee,
                null);

        // create the dialog
        final AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(appContext.getString(StringIds.claim_dialog_title, item.name()))
                .setView(contents)
                .setNegativeButton(StringIds.cancel, null)
                .setPositiveButton(StringIds.send, null)
                .create();

        // The buttons can only be fetched once the dialog is shown, so the send button is rebound
        // from the show listener rather than before dialog.show().
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                bindSubmitButton(dialog, contents, dialogInterface);
            }
        });

        // show the dialog
        dialog.show();
    }

    /**
     * Refreshes the actions
     */
    private void refreshActions() {
        // no actions on the current user's own profile
        if (getAttendee().getSerial() == AttendeeApi
                .getInstance().getAttendeeId()) {
            return;
        }
        // canClaim holds the email check from isClaimable, and canShow holds the instant-messaging
        // check from canClaim(); each adds its own bar item below.
        boolean canClaim = isClaimable();
        boolean canShow = canClaim();

        if (!canClaim && !canShow) {
            // exit if we are not enabled
            bottomBar.clearItems();
            // With neither action enabled, the bar is emptied and hidden.
            bottomBar.setVisibility(View.GONE);
            return;
        }

        // host.reload is called both before and after the items are added.
        host.reload();
        bottomBar.clearItems();
        bottomBar.setVisibility(View.VISIBLE);

        if (canClaim) {
            String claim = appContext.getString(StringIds.claim_action);
            // The label comes from the claim string; the second builder argument is null.
            BarItem.BarItemBuilder build = new BarItem.BarItemBuilder(claim, null);

            build.setClickAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            onClaimClicked();
                        }
                    });
            build.setBar(bottomBar);
            build.build();
        }

        if (canShow) {
            // The local named claim holds the message label here; this item's click opens direct
            // messages.
            String claim = appContext.getString(StringIds.message_action);
            BarItem.BarItemBuilder build = new BarItem.BarItemBuilder(claim, null);

            build.setClickAction(
                    new Runnable() {
                        @Override
                        public void run() {
                            onShowClicked();
                        }
                    });
            build.setBar(bottomBar);
            build.build();
        }

        host.reload();
    }

    private Attendee getAttendee() {
        return (Attendee) this.item;
    }

    /**
     * True if instant messaging is enabled and readable
     *
     * @return true / false
     */
    private boolean canClaim() {
        // True only when instant messaging is enabled in the app context and its preference can be
        // read; this result is stored as canShow in refreshActions.
        return AttendeeMessagingApi.isInstantMessagingEnabled(appContext)
                && AttendeeMessagingApi.canReadInstantPref();
    }

    /**
     * True if editing this profile is possible
     *
     * @return true / false
     */
    private boolean canUnlock() {

        // Only the current user's own attendee record can be edited; any other profile returns
        // false right away.
        if (!AttendeeApi.getInstance().isCurrentAttendee(item)) {
            return false;
        }

        return SettingsKt.isAttendeeProfileEditingEnabled();
    }

    /**
     * Returns true if this profile is claimable / messageable
     *
     * @return true / false
     */
    private boolean isClaimable() {
        // Both the global email setting and the user-level email permission must hold; this result
        // is stored as canClaim in refreshActions.
        return AttendeeMessagingApi.isEmailMessagingEnabled(appContext)
                && AttendeeMessagingApi.isEmailAllowedForUser(appContext);
    }

    /**
     * Invoked when the claim button is clicked
     */
    private void onClaimClicked() {

        // Checks run in order: permission and sync, then whether the attendee has an email, then
        // whether email to them is allowed. The first check that fails shows its message and
        // returns, so the claim dialog opens only when all of them pass.
        if (!AttendeeMessagingApi.getInstance().hasEmailPermission(appContext)
                && AttendeeApi.getInstance().isSyncPending(appContext)) {
            if (canUnlock()) {
                new AlertDialog.Builder(getActivity())
                        .setMessage(appContext.getString(StringIds.profile_edit_prompt))
                        .setNegativeButton(StringIds.cancel, null)
                        .setPositiveButton(SemanticStrings.editButton(),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // Choosing Edit loads the attendee whose id AttendeeApi
                                        // reports as the current user.
                                        Attendee.loadAttendee(AttendeeApi.getInstance().getAttendeeId());
                                    }
                                })
                        .create().show();
            } else {
                // Users who cannot edit the profile get a snackbar saying it has not synced.
                MessageBuilder sb = MessageBuilder.snackbar(bottomBar);
                sb.setText(appContext.getString(StringIds.profile_not_synced));
                sb.show();
            }

            return;
        }

        if (!AttendeeMessagingApi.hasEmail(appContext, getAttendee())) {
            MessageBuilder sb = MessageBuilder.snackbar(bottomBar);
            sb.setText(appContext.getString(StringIds.attendee_no_email, item.name()));
            sb.show();
            return;
        }

        if (!AttendeeMessagingApi.isEmailAllowed(appContext, getAttendee())) {
            MessageBuilder sb = MessageBuilder.snackbar(bottomBar);
            sb.setText(appContext.getString(StringIds.attendee_email_not_allowed, item.name()));
            sb.show();
            return;
        }

        showClaimDialog();
    }

    /**
     * Navigates to the direct message system with the target
     */
    private void onShowClicked() {
        // Messaging is refused per attendee, with the attendee's name in the snackbar.
        if (!AttendeeMessagingApi.isInstantAllowed(getAttendee())) {
            MessageBuilder builder = MessageBuilder.snackbar(bottomBar);
            builder.setText(appContext.getString(StringIds.attendee_messaging_not_allowed, item.name()));
            builder.show();
            return;
        }
        // open the message
        DirectMessagesFragment.openMessages(item.getSerial());
    }

    @Override
    public void onStart() {
        super.onStart();
        // Re-runs the checks on every start, so the bar shows the current settings and
        // permissions.
        refreshActions();
    }

    @Override
    protected RowFactory createFactory() {
        return this.factory.createDataPresenter(item, host);
    }
}
