package com.pritelor.proxy.data

/**
 * Marker interface for proxy request interceptors.
 */
interface ProxyRequestInterceptor {
}
