package com.pritelor.proxy.retrofit

/**
 * Common configuration info for ProxyApi.
 *
 * @property version ProxyApi version.
 * @property eventCode Event code of current event.
 * @property ssoId User SSO id.
 * @property ssoToken User SSO token.
 */
data class ProxyApiConfigInfo(
    val version: String,
    val eventCode: String,
    val ssoId: String,
    val ssoToken: String
)
