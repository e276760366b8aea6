/*
 * Handles registration states that need the user's attention and reports the next model through
 * the callback. Messages show a snackbar, conflicts open a drop-and-swap confirmation dialog, and
 * failures are routed by exception type to login, to a conflict-lock alert or to a snackbar.
 * Snackbar paths wait 1500 ms on a main-thread coroutine before calling back, so the message is
 * visible before the flow continues. The other paths call back immediately or when the dialog is
 * answered. The three protected open handlers let subclasses replace the behaviour for a single
 * state.
 */
package app.registration.takeover

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import app.core.action.framework.ActionTakeOver
import app.registration.action.source.RegistrationActionModel
import app.registration.dialogs.RegistrationSemantics
import app.registration.state.RegistrationState
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.pritelor.registration.api.ConflictRegistrationException
import com.selbero.azimov.agenda.LogUtil
import com.selbero.azimov.agenda.MessageBuilder
import com.selbero.azimov.agenda.MessageDuration.SnackbarDuration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.Job

open class RegistrationActionTakeOverRender(
    private val loginTakeOver: (Activity, RegistrationActionModel, (RegistrationActionModel) -> Unit) -> Unit,
    private val registrationSemantics: RegistrationSemantics
) : ActionTakeOver<RegistrationActionModel> {
    /**
     * Runs on Dispatchers.Main, so delayed callbacks come back on the main thread; with a plain
     * Job, a failing child cancels the whole scope.
     */
    private val coroutineScope = CoroutineScope(Job().plus(Dispatchers.Main))

    /**
     * Returns true for exactly the three states that takeOver branches on.
     */
    override fun shouldHandle(action: RegistrationActionModel): Boolean {
        val state = action.state
        return state is RegistrationState.MessageState ||
                state is RegistrationState.ConflictState ||
                state is RegistrationState.FailureState
    }

    override fun takeOver(
        activity: Activity,
        action: RegistrationActionModel,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // The interface's own takeOver runs before any dialog or snackbar is started.
        super.takeOver(activity, action, callback)

        when (val state = action.state) {
            is RegistrationState.MessageState -> {
                showSuccessAlert(action, state, callback)
            }

            is RegistrationState.ConflictState -> {
                showConfirmDialog(activity, action, state, callback)
            }

            is RegistrationState.FailureState -> {
                showError(activity, action, state, callback)
            }

            else -> {}
        }
    }

    protected open fun showConfirmDialog(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationState.ConflictState,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // Set by either button so that the dismiss listener does not report a second result
        var confirmClicked = false
        AlertDialog.Builder(activity).apply {
            setTitle(registrationSemantics.dropswapConfirmationTitle)
            setMessage(registrationSemantics.dropswapConfirmationMessage)
            // Confirming carries the conflicting registration forward as a ConfirmedState.
            setPositiveButton(registrationSemantics.dropswapConfirmButton) { dialog, which ->
                confirmClicked = true
                callback(
                    action.copy(
                        state = RegistrationState.ConfirmedState(
                            registration = state.registration,
                        )
                    )
                )
            }
            setNegativeButton(registrationSemantics.dropswapCancelButton) { dialog, which ->
                confirmClicked = true
                // The bare Throwable has no message, so if this model later reaches showError, it
                // is called back at once without a snackbar and logged as "Unknown".
                callback(
                    action.copy(
                        state = RegistrationState.FailureState(
                            throwable = Throwable(),
                        )
                    )
                )
            }
            // AlertDialog also dismisses after a button click, which is why the flag is needed;
            // only a back press or an outside tap reaches the failure report here.
            setOnDismissListener {
                if (!confirmClicked) {
                    callback(
                        action.copy(
                            state = RegistrationState.FailureState(
                                throwable = Throwable(),
                            )
                        )
                    )
                }
            }
            create().show()
        }
    }

    protected open fun showError(
        activity: Activity,
        action: RegistrationActionModel,
        state: RegistrationState.FailureState,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // Branches on the exception type; smart casts work because state.throwable is read from a
        // val.
        when (state.throwable) {
            is AuthenticationRegistrationException -> {
                // The login step takes over the callback and is responsible for calling it once
                // login is done.
                loginTakeOver(activity, action, callback)
            }

            is ConflictRegistrationException -> {
                AlertDialog.Builder(activity).apply {
                    setTitle(registrationSemantics.conflictLockAlertTitle)
                    setMessage(state.throwable.message)
                    // A null listener only closes the dialog.
                    setPositiveButton(registrationSemantics.conflictLockAlertConfirmButton, null)
                    create().show()
                }

                // Called right after show(), not when the alert is closed, so the flow goes on
                // while the alert is still on screen.
                callback(action)
            }

            else -> {
                val message = state.throwable?.message
                if (!message.isNullOrEmpty()) {
                    MessageBuilder.create()
                        .setMessage(message)
                        .setDuration(SnackbarDuration.SHORT)
                        .show()

                    // The 1500 ms delay lets the short snackbar appear before the callback moves
                    // the flow on.
                    coroutineScope.launch {
                        delay(1500)
                        callback(action)
                    }
                } else {
                    callback(action)
                }
            }
        }

        // Logging runs after every branch, including login and the delayed paths, usually before
        // their callbacks have fired.
        val message = state.throwable?.message ?: "Unknown"
        LogUtil.logTaggedError("RegTakeOverRender", "Exception during registration: $message")
    }

    protected open fun showSuccessAlert(
        action: RegistrationActionModel,
        state: RegistrationState.MessageState,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // A null or empty message skips the snackbar and the delay, and calls back at once.
        if (!state.message.isNullOrEmpty()) {
            MessageBuilder.create()
                .setMessage(state.message)
                .setDuration(SnackbarDuration.SHORT)
                .show()

            coroutineScope.launch {
                delay(1500)
                callback(action)
            }
        } else {
            callback(action)
        }
    }
}
