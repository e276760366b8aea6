/*
 * Shows an alert and returns the request's interceptor exception only when it is a
 * MissingClusterGroupException. Otherwise it returns null without an alert.
 */
package com.pritelor.proxy.data

import app.proxy.AlertDisplay
import com.selbero.azimov.services.ApiRequest

fun ApiRequest.handleMissingClusterGroupException(): MissingClusterGroupException? {
    val interceptorException = this.getInterceptorException()
    if (interceptorException is MissingClusterGroupException) {
        AlertDisplay().showAlert()
        return interceptorException
    }
    return null
}
