package com.pritelor.proxy.retrofit

/**
 * An exception raised on an incorrect setup in [ProxyConfig].
 *
 * @param message Exception message.
 */
class ProxyConfigurationException(message: String) : RuntimeException(message)
