/*
 * IOException signalling that no cluster group could be resolved for proxy headers.
 */
package com.pritelor.proxy.data

import java.io.IOException

class MissingClusterGroupException(message: String? = null, throwable: Throwable? = null) : IOException(message, throwable)
