package app.core.proxy.guard

import com.pritelor.proxy.retrofit.ProxyApiClientFactory
import com.selbero.azimov.contracts.BooleanCallback

/** Decides whether a request may be sent; answers true (send) or false through the callback. This one lets every request go. */
open class ProxyRequestGuard {
    open fun check(callback: BooleanCallback) = callback.onResult(true)
}

/** The proxy products' guard: requests go only while the proxy sign-in (SSO id and token) is held. */
open class ProxyRequestGuardImpl(private val factory: ProxyApiClientFactory = ProxyApiClientFactory()) : ProxyRequestGuard() {
    override fun check(callback: BooleanCallback) = callback.onResult(factory.hasSsoCredentials())
}
