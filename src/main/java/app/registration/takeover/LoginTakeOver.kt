/*
 * A function object used as a login step for failed registrations. When the failure comes from an
 * AuthenticationRegistrationException and the activity is a FragmentActivity, it starts the
 * AttendeeApi login flow. After a successful login it reports the registration carried by the
 * exception as resolved. In every other outcome it hands back the model unchanged.
 */
package app.registration.takeover

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import app.registration.action.source.RegistrationActionModel
import app.registration.state.RegistrationState
import com.pritelor.registration.api.AuthenticationRegistrationException
import com.selbero.azimov.services.AttendeeApi

class LoginTakeOver : (Activity, RegistrationActionModel, (RegistrationActionModel) -> Unit) -> Unit {
    override fun invoke(
        activity: Activity,
        actionModel: RegistrationActionModel,
        callback: (RegistrationActionModel) -> Unit
    ) {
        // All three checks must hold; the smart casts they establish make
        // actionModel.state.throwable.result reachable inside onSuccess.
        if (activity is FragmentActivity && actionModel.state is RegistrationState.FailureState && actionModel.state.throwable is AuthenticationRegistrationException) {
            AttendeeApi.getInstance().login(activity, object : AttendeeApi.ResultCallback {
                override fun onNone() {
                    callback(actionModel)
                }

                override fun onCancel() {
                    callback(actionModel)
                }

                // The success flag is not read; the model depends only on whether the exception
                // carries a result, falling back to the unchanged model when it is null.
                override fun onSuccess(success: Boolean) {
                    val state = actionModel.state.throwable.result
                    val model = state?.let {
                        RegistrationActionModel(registration = it, state = RegistrationState.ResolvedState)
                    }

                    if (model != null) {
                        callback(model)
                    } else {
                        callback(actionModel)
                    }
                }
            })
        } else {
            callback(actionModel)
        }
    }
}
