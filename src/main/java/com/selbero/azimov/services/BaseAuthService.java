/*
 * Shows a login dialog, checks the typed account and password, and signs in through
 * SyncLoginRequest, storing credentials in external prefs under Sync_username and Sync_password
 * once a sign-in succeeds. promptLogin first retries the stored credentials through onLoginFailed
 * and shows LoginDialogFragment only when none are stored. The fragment inflates and binds its
 * view through createView and bindView, then routes results, cancel and dismiss to the callback
 * kept by promptLogin. The static loginSucceeded flag links the two classes: the login button sets
 * it before an attempt, and onDismiss reports a null result when it is false. The fragment gets
 * the service as AttendeeApi.getInstance() cast to BaseAuthService, so that instance must be this
 * class or a subclass.
 */
package com.selbero.azimov.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.textfield.TextInputLayout;
import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.FeatureToggle;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.MessageDuration;
import com.selbero.azimov.answers.DialogPresenter;
import com.selbero.azimov.api.ApiEndpoint;
import com.selbero.azimov.contracts.AppPreferences;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.fragments.AttendeeScanCodeFragment;
import com.selbero.azimov.model.UserPreferences;
import app.config.SemanticStrings;
import app.config.SettingsKt;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Common implementation of {@link AttendeeApi}. Delegates certain methods into
 * {@link SyncLoginRequest}
 */
public class BaseAuthService extends AttendeeApi {

    /**
     * Static, so it is shared by every instance and read by LoginDialogFragment.onDismiss;
     * submitLogin sets it true, while promptLogin, a missing network and failed validation set it
     * false. The keyboard path in handleEditorAction calls attemptLogin without setting it, so
     * there it keeps its earlier value.
     */
    protected static boolean loginSucceeded;
    /**
     * Set by promptLogin and read back by the dialog fragment to report login results,
     * cancellation and dismissal.
     */
    protected BooleanCallback callback;

    /**
     * attachToRoot is false, so the caller must attach the view; LoginDialogFragment passes a null
     * container and sets the view on an AlertDialog.
     */
    public View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(ResourceIds3.loginLayout, container, false);
    }

    /**
     * Gathers up to four help options in a fixed order, each gated by an AppConfig flag; bindView
     * uses the count to choose a chooser, a direct button or no button. For example, if only
     * hasWebUrl is true the list holds one sign-up option and the help button runs it directly.
     */
    protected List<LoginOption> buildOptions() {

        List<LoginOption> opts = new ArrayList<>();
        final AppConfig config = new AppConfig();

        if (config.isDebugMode()) {
            final LoginOption forgotPasswordOption = new LoginOption(SemanticStrings.loginDialogForgotPasswordText(), config.getPasswordResetUrl(accountKey));
            // A primary option opens its URL externally in execute; otherwise it opens in a web
            // fragment.
            forgotPasswordOption.setPrimary(SettingsKt.isPasswordRecoveryOpenExternal());
            opts.add(forgotPasswordOption);
        }

        if (config.hasApiUrl()) {
            // This option's execute passes the target to UiUtils.sendEmail as the recipient.
            opts.add(new PermissionRequestOption(SemanticStrings.loginDialogSupportText(), config.getApiUrl()));
        }

        if (config.hasWebUrl()) {
            final LoginOption signupOption = new LoginOption(SemanticStrings.loginDialogSignUpText(), config.getWebUrl());
            signupOption.setPrimary(SettingsKt.isSignupOpenExternal());
            opts.add(signupOption);
        }

        if (config.isTestMode()) {
            // The null target is never read, because EmailLinkOption overrides execute with its
            // own email dialog.
            opts.add(new EmailLinkOption(SemanticStrings.accountHelpActionPasswordlessLoginButton(), null));
        }

        return opts;
    }

    public BooleanCallback getCallback() {
        return callback;
    }

    /**
     * A null field gives an empty string, which validateInputs then reports as missing.
     */
    protected String trimmedText(EditText editText) {
        return (editText == null) ? "" : editText.getText().toString().trim();
    }

    protected String trimmedTextOf(View view, EditText editText) {
        return (editText == null) ? "" : editText.getText().toString().trim();
    }

    /**
     * Steps run in order: network check, read and trim both fields, validate, show a loading
     * dialog, then sign in. Without a network, or with invalid input, the callback is never called
     * and the flag is cleared.
     */
    protected void attemptLogin(final FragmentActivity activity, final View view, TextInputLayout accountEditLayout, TextInputLayout passwordEditLayout, final BooleanCallback callback) {
        if (!NetworkUtils.isConnected()) {
            loginSucceeded = false;
            // Shows the generic login error as a long snackbar and returns before any field is
            // read.
            MessageBuilder.create()
                    .withMessage(SemanticStrings.loginErrorGenericMessage())
                    .withDuration(MessageDuration.SnackbarDuration.LONG)
                    .show();
            return;
        }

        final EditText accountEdit = accountEditLayout.getEditText();
        final EditText passwordEdit = passwordEditLayout.getEditText();

        final String accountStr = trimmedTextOf(view, accountEdit);
        final String passwordStr = trimmedText(passwordEdit);

        if (validateInputs(view, accountEditLayout, passwordEditLayout, accountStr, passwordStr)) {
            // The loading dialog must be dismissed from the sign-in result below, since nothing
            // else closes it.
            final DialogFragment dialog = DialogPresenter.createMessageDialog(activity.getString(StringIds2.loadingMessage), 0);
            dialog.show(activity.getSupportFragmentManager(), null);

            signIn(activity, accountStr, passwordStr, loginResult -> {
                // The dismissal is posted to the UI thread while the callback is invoked straight
                // away, so the callback can run before the loading dialog is gone.
                UiUtils.runOnUiThread(() -> {
                    // The checks avoid dismissing a fragment that is no longer added or whose
                    // activity is closing; the state-loss variant allows dismissal after state has
                    // been saved.
                    if (dialog.isAdded() && !activity.isFinishing()) {
                        dialog.dismissAllowingStateLoss();
                    }
                });
                callback.onResult(loginResult);
            });
        } else {
            loginSucceeded = false;
        }
    }

    /**
     * Wires the inflated login view: title, optional prefilled credentials, password masking, the
     * keyboard action, the help button, the login button and the scanner button, then rearranges
     * the buttons when help is hidden.
     */
    public void bindView(final FragmentActivity activity, final View view, final BooleanCallback callback) {

        TextView titleLabel = (TextView) view.findViewById(ResourceIds2.loginTitleLabel);
        titleLabel.setText(SemanticStrings.loginTitle());

        final TextInputLayout accountEditLayout = (TextInputLayout) view.findViewById(ResourceIds2.accountInputLayout);
        final TextInputLayout passwordEditLayout = (TextInputLayout) view.findViewById(ResourceIds2.passwordInputLayout);

        final EditText accountEdit = accountEditLayout.getEditText();
        final EditText passwordEdit = passwordEditLayout.getEditText();

        // When the toggle is on, fields are prefilled from string resources, but only with
        // non-empty values.
        if (FeatureToggle.isEnabled()) {
            final String username = Controller.getInstance().getString(StringIds2.defaultUsername);
            final String password = Controller.getInstance().getString(StringIds2.defaultPassword);

            if (accountEdit != null && UiUtils.isNotEmpty(username)) {
                accountEdit.setText(username);
            }
            if (passwordEdit != null && UiUtils.isNotEmpty(password)) {
                passwordEdit.setText(password);
            }
        }

        if (passwordEdit != null) {
            // Plain text shows the password as typed; adding the password variation masks it.
            if (SettingsKt.isPasswordInputTextShown()) {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            } else {
                passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }

            // Pressing Go or Enter in the password field starts a login attempt through
            // handleEditorAction.
            passwordEdit.setOnEditorActionListener((textView, actionId, keyEvent) -> handleEditorAction(activity, view, accountEditLayout, passwordEditLayout, callback, textView, actionId, keyEvent));
        }

        accountEditLayout.setHint(SemanticStrings.loginHintUsername());
        passwordEditLayout.setHint(SemanticStrings.loginHintPassword());

        final Button accountHelpButton = (Button) view.findViewById(ResourceIds2.accountHelpButton);

        final List<LoginOption> opts = buildOptions();
        // More than one option opens a chooser titled with the account-help label; exactly one
        // labels the button with that option and runs it directly; none hides the button.
        if (opts.size() > 1) {
            accountHelpButton.setText(SemanticStrings.loginDialogAccountHelpText().toUpperCase());
            accountHelpButton.setOnClickListener(btnView -> onShowOptionsClick(activity, opts, btnView));
        } else if (opts.size() == 1) {
            LoginOption option = opts.get(0);
            accountHelpButton.setText(option.getLabel().toUpperCase());
            accountHelpButton.setOnClickListener(btnView -> onSingleOptionClick(activity, option, btnView));
        } else {
            accountHelpButton.setVisibility(View.GONE);
        }

        final Button loginButton = (Button) view.findViewById(ResourceIds2.loginButton);
        loginButton.setOnClickListener(new LoginClickListener(this, activity, view, accountEditLayout, passwordEditLayout, callback));

        // Runs after the prefill so a scanned code replaces a prefilled value.
        restoreScannerCode(view);

        Button scannerButton = (Button) view.findViewById(ResourceIds2.scannerButton);
        // The button is shown when either scanner setting is on, the same condition
        // restoreScannerCode uses.
        if (!SettingsKt.isLoginScannerEnabled() && !SettingsKt.isLoginScannerScanPassword()) {
            scannerButton.setVisibility(View.GONE);
        } else {
            scannerButton.setText(SemanticStrings.loginMethodScanner());
            scannerButton.setVisibility(View.VISIBLE);
            scannerButton.setOnClickListener(v -> {
                final FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
                // The tag "login" is the one promptLogin gives LoginDialogFragment, so the open
                // login dialog is removed and the scanner takes its tag.
                final Fragment prev = activity.getSupportFragmentManager().findFragmentByTag("login");
                if (prev != null) {
                    transaction.remove(prev);
                }

                // Adding to the back stack means going back reverses the transaction and re-adds
                // the removed login dialog.
                transaction.addToBackStack(null);

                final DialogFragment frag = new AttendeeScanCodeFragment();
                frag.setStyle(1, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
                frag.show(transaction, "login");
            });
        }

        // With help hidden, the login and scanner buttons are sized to their content, filled in
        // height and laid out side by side.
        if (accountHelpButton.getVisibility() == View.GONE) {
            LinearLayout layoutW = (LinearLayout) view.findViewById(ResourceIds2.buttonsLayout);
            ViewGroup.LayoutParams params;

            params = scannerButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            scannerButton.setLayoutParams(params);

            params = loginButton.getLayoutParams();
            params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            loginButton.setLayoutParams(params);

            layoutW.setOrientation(LinearLayout.HORIZONTAL);
        }
    }

    /**
     * Copies the stored scanner code into the password field when passwords are scanned, otherwise
     * into the account field. With no stored code the empty default is written, which replaces any
     * text already in that field.
     */
    protected void restoreScannerCode(View view) {
        if (SettingsKt.isLoginScannerEnabled() || SettingsKt.isLoginScannerScanPassword()) {
            final UserPreferences userPrefs = UserPreferences.getDefault();
            final String scanProgram = userPrefs.getString("pref_scanner_code", "");

            final TextInputLayout passwordEditLayout = (TextInputLayout) view.findViewById(ResourceIds2.passwordInputLayout);
            final TextInputLayout accountEditLayout = (TextInputLayout) view.findViewById(ResourceIds2.accountInputLayout);

            final EditText passwordEdit = passwordEditLayout.getEditText();
            final EditText accountEdit = accountEditLayout.getEditText();

            if (passwordEdit != null && SettingsKt.isLoginScannerScanPassword()) {
                passwordEdit.setText(scanProgram);
            } else if (accountEdit != null) {
                accountEdit.setText(scanProgram);
            }
        }
    }

    /**
     * Tries the stored credentials first; when onLoginFailed starts that sign-in it returns true
     * and no dialog is shown. Otherwise the callback is kept for the dialog, and the flag is reset
     * on the UI thread before the dialog is added under the tag "login".
     */
    @Override
    public void promptLogin(final FragmentActivity activity, final BooleanCallback callback) {
        if (!onLoginFailed(callback, false)) {
            this.callback = callback;

            UiUtils.runOnUiThread(() -> {
                loginSucceeded = false;
                new LoginDialogFragment().showDialog(activity.getSupportFragmentManager(), "login");
            });
        }
    }

    /**
     * Returns true only when both credential keys exist, after starting a sign-in with them using
     * the Controller instance as context. Otherwise it returns false and, when showSnackbar is
     * true and a callback is given, reports false; no snackbar is shown here.
     */
    @Override
    public boolean onLoginFailed(BooleanCallback callback, boolean showSnackbar) {
        AppPreferences externalPrefs = SyncPrefs.getExternalPrefs();
        boolean credentialsExist = externalPrefs.contains("Sync_username") && externalPrefs.contains("Sync_password");

        if (credentialsExist) {
            String username = externalPrefs.getString("Sync_username", "");
            String password = externalPrefs.getString("Sync_password", "");

            signIn(Controller.getInstance(), username, password, callback);

            return true;
        } else if (callback != null && showSnackbar) {
            callback.onResult(false);
        }

        return false;
    }

    /**
     * Errors are cleared first so earlier messages disappear, and both fields are checked
     * independently so both can show errors at once. For example, an empty account with password
     * "x" marks only the account field and returns false.
     */
    protected boolean validateInputs(View view, TextInputLayout accountEditLayout, TextInputLayout passwordEditLayout, String accountStr, String passwordStr) {
        boolean result = true;

        accountEditLayout.setErrorEnabled(false);
        passwordEditLayout.setErrorEnabled(false);

        if (TextUtils.isEmpty(accountStr)) {
            accountEditLayout.setError(SemanticStrings.loginErrorMandatoryUsername());
            result = false;
        }

        if (TextUtils.isEmpty(passwordStr)) {
            passwordEditLayout.setError(SemanticStrings.loginErrorMandatoryPassword());
            result = false;
        }

        return result;
    }

    /**
     * Wraps the callback so that a successful result stores the credentials before the caller is
     * told; the callback must be non-null because it is invoked directly.
     */
    protected void signIn(Context context, String username, String password, BooleanCallback callback) {
        SyncLoginRequest.SyncLoginCallback loginCallback = new SyncLoginRequest.SyncLoginCallback() {
            @Override
            public void onResult(boolean success, int statusCode) {
                if (success) {
                    saveCredentials(username, password);
                }

                callback.onResult(success);
            }

            @Override
            public void onFinished() {
                // When the request reports finished, a generic error snackbar is shown and false
                // is reported.
                MessageBuilder.create()
                        .withMessage(SemanticStrings.loginErrorGenericMessage())
                        .withDuration(MessageDuration.SnackbarDuration.LONG)
                        .show();
                callback.onResult(false);
            }
        };

        /// Send the actual login request.
        SyncLoginRequest.startLogin(context, username, password, loginCallback);
    }

    /**
     * These are the keys that onLoginFailed reads back and onLogout removes.
     */
    private void saveCredentials(String username, String password) {

        final AppPreferences preferences = SyncPrefs.getExternalPrefs();
        preferences.putString("Sync_username", username);
        preferences.putString("Sync_password", password);
    }

    /**
     * With both keys gone, the next promptLogin shows the dialog instead of signing in silently.
     */
    @Override
    public void onLogout() {
        final AppPreferences preferences = SyncPrefs.getExternalPrefs();
        preferences.remove("Sync_username");
        preferences.remove("Sync_password");
    }

    /**
     * No chooser is shown; an empty map is handed to the updater at once.
     */
    @Override
    protected void showAttendeeChooser(final Activity activity, BooleanCallback cb) {
        final Map<String, String> attendeeReq = Collections.emptyMap();
        createAttendeeUpdater(activity, cb).onValuesReady(attendeeReq);
    }


    /**
     * Setting the flag before the attempt keeps onDismiss from reporting null for this submit;
     * attemptLogin clears it again on no network or invalid input.
     */
    private void submitLogin(final FragmentActivity activity, final View view, final TextInputLayout accountEditLayout, final TextInputLayout passwordEditLayout, final BooleanCallback callback, View btnView) {
        loginSucceeded = true;
        attemptLogin(activity, view, accountEditLayout, passwordEditLayout, callback);
    }

    private void onShowOptionsClick(FragmentActivity activity, List<LoginOption> opts, View btnView) {
        showOptionsDialog(activity, opts);
    }

    private void onSingleOptionClick(FragmentActivity activity, LoginOption opt, View btnView) {
        runOption(activity, opt);
    }

    /**
     * Responds to the Go action or an Enter key event, and returns false so the event is not
     * consumed and default handling still runs.
     */
    private boolean handleEditorAction(FragmentActivity activity, final View view, final TextInputLayout accountEditLayout, final TextInputLayout passwordEditLayout, BooleanCallback callback, TextView textView, int actionId, KeyEvent keyEvent) {
        if (actionId == EditorInfo.IME_ACTION_GO || (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
            attemptLogin(activity, view, accountEditLayout, passwordEditLayout, callback);
        }

        return false;
    }

    public void onLoginButtonClick(final FragmentActivity activity, final View view, final TextInputLayout accountEditLayout, final TextInputLayout passwordEditLayout, final BooleanCallback callback, View btnView) {
        submitLogin(activity, view, accountEditLayout, passwordEditLayout, callback, btnView);
    }

    /**
     * Labels are added in list order, so the item index given to the listener matches the index
     * into opts.
     */
    private void showOptionsDialog(final FragmentActivity activity, final List<LoginOption> opts) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringIds2.loginOptionsTitle);

        final List<String> optLabels = new ArrayList<>(3);
        for (LoginOption opt : opts) {
            optLabels.add(opt.getLabel());
        }

        DialogInterface.OnClickListener onClickListener = (dialogInterface, i) -> onOptionSelected(opts, activity, dialogInterface, i);

        builder.setItems(optLabels.toArray(new String[optLabels.size()]), onClickListener);

        // The null listener means Cancel just closes the dialog.
        builder.setNegativeButton(StringIds2.cancelButton, null);
        builder.create().show();
    }

    private void onOptionSelected(List<LoginOption> opts, FragmentActivity activity, DialogInterface dialogInterface, int i) {
        runOption(activity, opts.get(i));
    }

    protected void runOption(FragmentActivity activity, LoginOption opt) {
        opt.execute(activity);
    }

    /**
     * A help entry pairing a label with a target URL; the base execute opens the target through
     * the browser launcher.
     */
    protected static class LoginOption {

        protected final String label;
        protected final String target;
        /**
         * False by default, so unless setPrimary(true) is called the URL opens in a web fragment.
         */
        private boolean isPrimary;

        public LoginOption(String label, String target) {
            this.label = label;
            this.target = target;
        }

        public void execute(FragmentActivity activity) {
            final UiUtils.BrowserLauncher launcher = UiUtils.BrowserLauncher.forUrl(activity, target);
            if (isPrimary) {
                launcher.setExternal();
            } else {
                launcher.withWebFragment();
            }
            launcher.launch();
        }

        public String getLabel() {
            return label;
        }

        public void setPrimary(boolean primary) {
            isPrimary = primary;
        }
    }

    /**
     * Asks for an email address in a dialog and, on Send, requests a magic link from the API.
     */
    protected static class EmailLinkOption extends LoginOption {

        public EmailLinkOption(String label, String target) {
            super(label, target);
        }

        @Override
        public void execute(FragmentActivity activity) {
            LayoutInflater inflater = LayoutInflater.from(activity);
            View emailLinkView = inflater.inflate(ResourceIds3.emailLinkLayout, null);
            // The listener holds the view only weakly; if it has been collected, a click just
            // closes the dialog.
            final WeakReference<View> viewRef = new WeakReference<>(emailLinkView);

            // One listener serves both buttons and tells them apart by the button value.
            DialogInterface.OnClickListener onClickListener = (dialog, value) -> onEmailDialogClick(viewRef, dialog, value);

            new AlertDialog.Builder(activity)
                    .setTitle(StringIds2.emailLinkDialogTitle)
                    .setView(emailLinkView)
                    .setNegativeButton(StringIds2.cancelButton, onClickListener)
                    .setPositiveButton(StringIds2.sendButton, onClickListener)
                    .show();
        }

        private void onEmailDialogClick(WeakReference<View> viewRef, DialogInterface dialogInterface, int i) {
            final View view = viewRef.get();

            if (Dialog.BUTTON_POSITIVE == i && view != null) {
                final EditText emailText = (EditText) view.findViewById(ResourceIds2.emailEdit);

                if (emailText != null) {
                    final String email = emailText.getText().toString();
                    sendMagicLink(email);
                }
            }

            // Runs for both buttons, so either one closes the dialog.
            dialogInterface.dismiss();
        }

        /**
         * Stores the address under Sync_passwordless_email, posts it as JSON to the magic_link
         * endpoint, and shows a loading dialog until the reply comes. The reply closes the loading
         * dialog and shows a long snackbar with a success or error message.
         */
        private void sendMagicLink(String email) {
            SyncPrefs.getUserPrefs().putString("Sync_passwordless_email", email);

            final Map<String, Object> params = new HashMap<>();
            params.put("email", email);

            final DialogFragment loading = DialogPresenter.showLoading();

            ApiRequest req = EbApiRequest.create(ApiEndpoint.magic_link);
            req.setParameters(params);
            req.asJson();

            req.setObjectCallback((ok, code, model) -> {
                loading.dismissAllowingStateLoss();

                MessageBuilder messageBuilder = MessageBuilder.create()
                        .withDuration(MessageDuration.SnackbarDuration.LONG);

                if (ok) {
                    messageBuilder.withMessage(SemanticStrings.accountHelpActionPasswordlessLoginSent());
                } else {
                    messageBuilder.withMessageRes(StringIds2.magicLinkErrorMessage);
                }

                messageBuilder.show();
            });

            req.submit();
        }
    }

    /**
     * Opens an email composer addressed to the target; the other message fields are passed as
     * null.
     */
    protected static class PermissionRequestOption extends LoginOption {

        public PermissionRequestOption(String label, String target) {
            super(label, target);
        }

        @Override
        public void execute(FragmentActivity activity) {
            UiUtils.sendEmail(activity, new String[]{this.target}, null, null, null, null);
        }
    }

    public static class LoginDialogFragment extends DialogFragment {

        /**
         * Set in onCreateDialog and read by onResume to refill the scanner code.
         */
        View contentView;

        /**
         * Each resume copies any saved scanner code into the fields, so a code saved while the
         * scanner was open appears on return; the dialog closes itself when the service already
         * has an attendee.
         */
        @Override
        public void onResume() {
            super.onResume();

            final BaseAuthService service = (BaseAuthService) AttendeeApi.getInstance();
            service.restoreScannerCode(contentView);

            if (service.hasAttendee()) {
                dismissAllowingStateLoss();
            }
        }

        /**
         * Without an activity the default dialog is returned unbound. The action bar's themed
         * context, when there is one, is used to build the AlertDialog, while the view is inflated
         * from the activity.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            FragmentActivity activity = getActivity();

            if (activity == null) {
                return super.onCreateDialog(savedInstanceState);
            }

            BaseAuthService service = (BaseAuthService) AttendeeApi.getInstance();

            Context context = activity;
            LayoutInflater inflater = LayoutInflater.from(activity);
            contentView = service.createView(inflater, null);

            if (activity instanceof AppCompatActivity) {
                AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
                androidx.appcompat.app.ActionBar actionBar = appCompatActivity.getSupportActionBar();
                if (actionBar != null) {
                    context = actionBar.getThemedContext();
                }
            }

            service.bindView(activity, contentView, loginResult -> onLoginResult(service, loginResult));

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setCancelable(true);
            builder.setView(contentView);

            AlertDialog dialog = builder.create();

            // Cancelling reports null to the service callback.
            dialog.setOnCancelListener(dialog1 -> service.getCallback().onResult(null));

            return dialog;
        }

        /**
         * Only a true result closes the dialog; false or null leave it open for another try, and
         * every result is forwarded to the stored callback if one is set.
         */
        private void onLoginResult(BaseAuthService service, Boolean loginResult) {
            if (loginResult != null && loginResult) {
                dismissAllowingStateLoss();
            }

            BooleanCallback callback = service.getCallback();
            if (callback != null) {
                callback.onResult(loginResult);
            }
        }


        /**
         * Clears the saved scanner code so the next dialog does not reuse it; if loginSucceeded is
         * false, the callback is told null.
         */
        @Override
        public void onDismiss(DialogInterface dialog) {
            super.onDismiss(dialog);
            final UserPreferences userPrefs = UserPreferences.getDefault();
            userPrefs.remove("pref_scanner_code");

            if (!loginSucceeded) {
                final BaseAuthService service = (BaseAuthService) AttendeeApi.getInstance();
                final BooleanCallback callback = service.getCallback();
                if (callback != null) {
                    callback.onResult(null);
                }
            }
        }

        /**
         * Adds the fragment with a state-loss commit, so it can be shown even after the activity
         * has saved its state.
         */
        public void showDialog(FragmentManager fragmentManager, String tag) {
            final FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, tag);
            transaction.commitAllowingStateLoss();
        }
    }
}
