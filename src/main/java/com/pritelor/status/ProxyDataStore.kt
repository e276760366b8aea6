package com.pritelor.status

import java.util.concurrent.ConcurrentHashMap

/**
 * Registration status of each session as the proxy last reported it (proxy status name by the
 * session's original serial).
 */
class ProxyDataStore {

    private val statuses = ConcurrentHashMap<String, String>()

    operator fun get(originalSerial: String?): String? = originalSerial?.let { statuses[it] }

    fun replaceAll(values: Map<String, String>) {
        statuses.putAll(values)
        statuses.keys.retainAll(values.keys)
    }
}
