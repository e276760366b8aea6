/*
 * IOException for proxy HTTP errors that carries the request URL, error code, write method,
 * fallback message and raw response.
 */
package com.pritelor.proxy.data

import okhttp3.HttpUrl
import okhttp3.Response

import java.io.IOException

data class ProxyHttpErrorException(
        val requestUrl: HttpUrl,
        val errorCode: String,
        val writeMethod: String,
        val fallbackErrorMessage: String,
        private val response: Response): IOException()
