/*
 * Connects the login prompt to sign-in. promptLogin keeps the caller's callback and shows a login
 * dialog on the UI thread. sendLoginEmail runs signIn and reports its result both to its
 * Observable subscriber and to that kept callback. clearSession answers the kept callback with
 * null and completes at once.
 */
package com.ralnono.insight

import androidx.fragment.app.FragmentActivity
import login.api.LoginService
import com.selbero.azimov.services.BaseAuthService.LoginDialogFragment
import app.proxy.auth.ProxyAttendeeApi
import com.selbero.azimov.Controller
import com.selbero.azimov.agenda.UiUtils
import com.selbero.azimov.contracts.BooleanCallback
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.ObservableEmitter
import io.reactivex.ObservableOnSubscribe

class LoginManager : ProxyAttendeeApi() , LoginService {
    override fun promptLogin(activity: FragmentActivity, callback: BooleanCallback?) {

        // A later prompt replaces this callback, so only the latest caller hears a result.
        this.callback = callback

        UiUtils.runOnUiThread {
            LoginDialogFragment().show(activity.supportFragmentManager, "login")
        }

    }

    override fun sendLoginEmail(
        username: String,
        password: String
    ): Observable<Boolean> {
        return Observable.create(object : ObservableOnSubscribe<Boolean> {
            @Throws(Exception::class)
            override fun subscribe(emitter: ObservableEmitter<Boolean>) {
                signIn(Controller.getAppContext(), username, password, object : BooleanCallback {
                    override fun onResult(result: Boolean?) {
                        // A null result is emitted as false because RxJava rejects null items; the
                        // kept callback below still receives the raw value.
                        emitter.onNext(result ?: false)
                        emitter.onComplete()

                        callback?.onResult(result)
                    }
                })
            }
        })
    }

    override fun clearSession(): Completable {
        callback?.onResult(null)
        return Completable.complete()
    }

}
