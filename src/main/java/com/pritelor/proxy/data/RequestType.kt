package com.pritelor.proxy.data

/** A proxy endpoint: method is its path segment after the API version ({host}/{version}/{method}/{event}). */
enum class RequestType(val method: String) {
    MEETINGS("meetings")
}
