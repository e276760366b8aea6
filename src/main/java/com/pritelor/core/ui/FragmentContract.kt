package com.pritelor.core.ui

/**
 * What a fragment that loads its content is told while loading.
 */
interface FragmentContract {
    fun onLoadingStarted()
    fun onLoadError(error: Throwable)
    fun onLoadSucceeded()
}
