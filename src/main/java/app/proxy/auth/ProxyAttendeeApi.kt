/*
 * Signs attendees in against a REST auth service and remembers working credentials for silent
 * retries. attemptLogin checks the network and inputs, shows a signing-in dialog and calls the
 * inherited signIn. On success it saves the username and password in product-scoped preferences,
 * which onLoginFailed later reads to sign in again. performLogin runs AuthService.login in a
 * coroutine, turns known errors into alerts and a failed response, and reports the result on the
 * main thread. Each launched job goes into pendingJobs so logout can cancel it.
 */
package app.proxy.auth

import android.content.Context
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import app.component.preferences.PreferenceProvider
import app.component.shortcut.AppInfo
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.config.AuthUrls
import app.config.SemanticStrings
import app.proxy.AlertDisplay
import app.proxy.ErrorMessageResolver
import app.proxy.R
import com.pritelor.proxy.data.MissingClusterGroupException
import com.pritelor.proxy.data.ProxyHttpErrorException
import com.google.android.material.textfield.TextInputLayout
import com.selbero.azimov.Controller
import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.agenda.MessageDuration
import com.selbero.azimov.agenda.NetworkUtils
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.answers.DialogPresenter
import com.selbero.azimov.contracts.AppPreferences
import com.selbero.azimov.contracts.BooleanCallback
import com.selbero.azimov.services.BaseExternalAuthService
import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.concurrent.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Implements a [BaseExternalAuthService] which authenticates with a RESTful interface.
 *
 * @see AuthUrls
 */
open class ProxyAttendeeApi @JvmOverloads constructor(
    val authService: AuthService = ProxyAuthService(),
    private val coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default.plus(Job())),
    val proxyHelper: AlertDisplay = AlertDisplay(),
    val proxyHttpMessageHandler: ErrorMessageResolver = ErrorMessageResolver()
) : BaseExternalAuthService() {

    /**
     * A weak reference, so keeping it here does not stop a finished dialog from being collected;
     * the sign-in callback reads it back and treats null as already gone.
     */
    private var loadingDialog: WeakReference<DialogFragment> = WeakReference(null)
    /**
     * Every job launched by performLogin is added here so logout can cancel them together.
     */
    private val pendingJobs: ArrayList<Job> = ArrayList()
    private val appInfo: AppInfo =
            ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo()
    /**
     * Preferences for the app's product id, or for the R.string.pid product when that id is null;
     * attemptLogin writes the credentials here and onLoginFailed reads and clears them.
     */
    val preferences: AppPreferences =
            ProductManager.getInstance().getComponent(PreferenceProvider::class.java)
                    .getPreferences(
                            appInfo.productId ?: Controller.getContext().getString(R.string.pid)
                    )

    override fun attemptLogin(
        activity: FragmentActivity, attendeeAuthView: View, tilUsername: TextInputLayout,
        tilPassword: TextInputLayout, onFinishListener: BooleanCallback
    ) {
        // Checked before reading the fields, so an offline attempt only shows a long snackbar with
        // the generic error, and skips validation and the dialog.
        if (!NetworkUtils.isNetworkAvailable()) {
            // No sign-in without a network connection.
            loginSucceeded = false
            MessageBuilder.create().withMessage(SemanticStrings.loginErrorGenericMessage())
                    .withDuration(MessageDuration.SnackbarDuration.LONG).show()
            return
        }

        val newUserNameEntered =
                trimmedTextOf(attendeeAuthView, tilUsername.editText)
        val newPasswordEntered =
                trimmedText(tilPassword.editText)

        // The dialog is shown and signIn started only when validation passes; otherwise this
        // method does nothing more.
        if (validateInputs(attendeeAuthView, tilUsername, tilPassword, newUserNameEntered, newPasswordEntered)) {

            // Sign In
            val loadingMessage = activity.getString(R.string.signing_in)
            val loadingDialog = DialogPresenter.createMessageDialog(loadingMessage, 0)
            loadingDialog.show(activity.supportFragmentManager, null)

            // Stored in the field, which the local name shadows, so the callback below can find
            // and dismiss this dialog.
            this.loadingDialog = WeakReference(loadingDialog)

            signIn(activity, newUserNameEntered, newPasswordEntered,
                    object : BooleanCallback {
                        override fun onResult(result: Boolean?) {
                            // result is nullable, so both false and null skip saving; only a
                            // confirmed success stores the pair that onLoginFailed replays.
                            if (result == true) {
                                preferences.putString(KEY_USER_NAME, newUserNameEntered)
                                preferences.putString(KEY_PASSWORD, newPasswordEntered)
                            }

                            // Dismissal is posted to the UI thread. The checks skip a dialog that
                            // is already removed or an activity that is closing.
                            // dismissAllowingStateLoss does not throw after state is saved.
                            UiUtils.runOnUiThread(Runnable {
                                val currentDialog = this@ProxyAttendeeApi.loadingDialog.get()
                                if (currentDialog != null && currentDialog.isAdded && !activity.isFinishing)
                                    currentDialog.dismissAllowingStateLoss()
                            })

                            onFinishListener.onResult(result)
                        }
                    })
        }
    }

    /**
     * Returns true when a retry with saved credentials was started, and false otherwise. Example:
     * a saved username with an empty saved password counts as missing, so with
     * deleteSingleSignOnUserFirst true the callback gets false and the method returns false.
     */
    override fun onLoginFailed(callback: BooleanCallback?, deleteSingleSignOnUserFirst: Boolean): Boolean {
        val userName =
                preferences.getString(KEY_USER_NAME, "") ?: ""
        val password =
                preferences.getString(KEY_PASSWORD, "") ?: ""

        return if (!userName.isEmpty() && !password.isEmpty()) {
            preferences.let {
                signIn(Controller.getContext(), userName, password,
                        object : BooleanCallback {
                            override fun onResult(result: Boolean?) {
                                // Only an explicit false clears the saved pair, so a retry
                                // answered with null keeps it for the next attempt.
                                if (result == false) {
                                    it.remove(KEY_USER_NAME)
                                    it.remove(KEY_PASSWORD)
                                }
                                callback?.onResult(result)
                            }
                        })
            }
            true
        } else if (deleteSingleSignOnUserFirst) {
            callback?.onResult(false)
            false
        } else {
            // With no saved credentials and the flag unset, the callback is not invoked at all.
            false
        }
    }

    override fun performLogin(
        context: Context,
        username: String,
        password: String,
        onFinishListener: BaseExternalAuthService.LoginCallback
    ) {
        pendingJobs.add(coroutineScope.launch {
            val response = try {
                authService.login(username, password)
            } catch (ex: MissingClusterGroupException) {
                // A missing cluster group shows the helper's alert, then reports a plain failure.
                proxyHelper.showAlert()
                AuthService.LoginResponse(
                        success = false,
                        userId = "",
                        userToken = "")
            } catch (ex: ProxyHttpErrorException) {
                // The exception's url, status code, method and fallback message go to showError
                // before the login is reported as failed.
                proxyHttpMessageHandler.showError(
                        url = ex.requestUrl,
                        errorCode = ex.errorCode,
                        requestedMethod = ex.writeMethod,
                        defaultMessage = ex.fallbackErrorMessage
                )
                AuthService.LoginResponse(
                        success = false,
                        userId = "",
                        userToken = ""
                )
            } catch (ex: CancellationException) {
                // Must come before the general Exception catch. Otherwise that catch would swallow
                // a cancellation from logout and report it as a failed login instead of ending the
                // coroutine.
                throw ex
            } catch (ex: Exception) {
                // Any other error becomes a failure with an empty id and token.
                AuthService.LoginResponse(
                        success = false,
                        userId = "",
                        userToken = ""
                )
            }

            // Report the result on the main thread.
            launch(Dispatchers.Main) {
                // Launched as a child of the login job, so cancelling that job before this runs
                // also stops the report.
                onFinishListener.onLoginResult(
                    response.success,
                    response.userId,
                    response.userToken
                )
            }
        })
    }

    override fun getNetworkName(): String {
        return AuthUrls.getAuthDefaultHost() ?: ""
    }

    override fun logout() {
        super.logout()
        // Each job is cancelled with a CancellationException, which the rethrow in performLogin
        // lets end the coroutine.
        pendingJobs.forEach {
            it.cancel(CancellationException("Logout was called."))
        }
    }

    companion object {
        /**
         * Keys under which attemptLogin saves the credentials, onLoginFailed reads them and a
         * rejected retry removes them.
         */
        private val KEY_USER_NAME = "external_username"
        private val KEY_PASSWORD = "external_password"
    }
}
