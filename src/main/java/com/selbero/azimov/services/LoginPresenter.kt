/*
 * Drives login through BaseAuthService. promptLogin stores the caller's callback and shows the
 * login dialog on the UI thread. sendLoginEmail and clearSession report their outcome to whatever
 * callback getCallback returns.
 */
package com.selbero.azimov.services

import androidx.fragment.app.FragmentActivity
import com.selbero.azimov.Controller
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.contracts.BooleanCallback
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe
import login.api.LoginService
import com.selbero.azimov.services.BaseAuthService.LoginDialogFragment

open class LoginPresenter : BaseAuthService(), LoginService {

    private class LoginDialogTask(private val activity: FragmentActivity?) : Runnable {
        override fun run() {
            val fragmentActivity = activity
            // Showing the dialog after the activity's state is saved would throw
            // IllegalStateException, so in that case it is silently skipped, as it is for a null
            // activity.
            if (fragmentActivity != null && !fragmentActivity.supportFragmentManager.isStateSaved()) {
                LoginDialogFragment().show(fragmentActivity.supportFragmentManager, "login")
                return
            }
        }
    }

    override fun clearSession(): Completable {
        getCallback()?.onResult(null)
        return Completable.complete()
    }

    override fun sendLoginEmail(username: String, password: String): Observable<Boolean> {
        return Observable.create(object : ObservableOnSubscribe<Boolean> {
            // Each subscription starts a new sign-in. A null success is emitted as false but is
            // forwarded unchanged to the callback.
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                val resultCallback: BooleanCallback = object : BooleanCallback  {
                    override fun onResult(success: Boolean?) {
                        emitter.onNext(success == true)
                        emitter.onComplete()
                        getCallback()?.onResult(success)
                    }
                }
                signIn(Controller.getContext(), username, password, resultCallback)
            }
        })
    }

    override fun promptLogin(activity: FragmentActivity?, callback: BooleanCallback?) {
        // A fragment already tagged login means a dialog is showing, so the call returns without
        // replacing the stored callback.
        if (activity?.supportFragmentManager?.findFragmentByTag("login") != null) {
            return
        }
        this.callback = callback
        UiUtils.runOnUiThread(LoginDialogTask(activity))
    }
}
