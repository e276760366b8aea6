package com.pritelor.proxy.data

import com.selbero.azimov.services.ApiRequest

/**
 * Returns interceptorException for a ProxyRequest and null for any other ApiRequest.
 */
fun ApiRequest.getInterceptorException(): Exception? {
    return if (this is ProxyRequest){
        this.interceptorException
    } else {
        null
    }
}
