/*
 * ApiRequest subclass for proxy endpoints that resolves AppInfoProvider through Product. It holds
 * an interceptor and an interceptorException that other code can read but only this class can set.
 */
package com.pritelor.proxy.data

import android.content.Context
import app.extensions.getAppComponent
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.Product
import com.selbero.azimov.services.ApiRequest

class ProxyRequest(context: Context, uri: String, interceptor: ProxyRequestInterceptor): ApiRequest(context, uri,
        Product.getInstance().getAppComponent(AppInfoProvider::class)) {

    private val requestInterceptor = interceptor

    var interceptorException: Exception? = null
        private set

}
