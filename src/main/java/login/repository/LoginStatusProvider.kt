/*
 * Builds the login auth configuration from the first app info, falling back to defaults. Only the
 * passwordless flag and reset URI are replaced; the login URL and recovery setting always come
 * from the defaults. An error or an empty app-info stream yields the defaults, so one value is
 * emitted once the stream emits, completes or fails.
 */
package login.repository

import android.net.Uri
import app.component.shortcut.AppInfo
import app.component.shortcut.AppInfoProvider
import app.config.SettingsKt.isPasswordRecoveryOpenExternal
import com.pritelor.multievent.data.EventDTO
import com.selbero.azimov.api.ApiEndpoint
import io.reactivex.Observable
import io.reactivex.functions.Function
import login.config.LoginConfig
import login.model.AuthConfig

//TODO work out where this belongs
class LoginStatusProvider(
    private val loginConfig: LoginConfig,
    private val appInfoProvider: AppInfoProvider
) : LoginStatusSource {

    private val loginUrl: String
        get() = String.format("%s/%s", ApiEndpoint.getBaseLiveUrl(), loginConfig.getRecaptchaWebpath())

    override fun observeLoginStatus(): Observable<AuthConfig> {
        val defaults = AuthConfig(
            false,
            loginUrl,
            null,
            isPasswordRecoveryOpenExternal()
        )
        return appInfoProvider.appInfoStream
            .firstElement()
            .toFlowable()
            .map(Function<AppInfo, AuthConfig> {
                val event: EventDTO? = it.eventDb
                // The config is used only when the event, or its flag, is null.
                val useMagicLinkLogin = event?.isMagicLinkEnabled ?: loginConfig.isMagicLinkEnabled()

                defaults.copy(
                    usePasswordlessLogin = useMagicLinkLogin,
                    forgotPasswordUri = it.eventDb?.passwordResetPageUrl?.let {
                        Uri.parse(it)
                    }
                )
            })
            .onErrorReturnItem(defaults)
            .defaultIfEmpty(defaults)
            .toObservable()
    }
}
