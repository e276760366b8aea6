/*
 * Wraps a Kotlin lambda as a Runnable that simply invokes it.
 */
package com.selbero.azimov.services

internal class TaskRunnable internal constructor(private val task: () -> Unit) : Runnable {
    override fun run() {
        task()
    }
}
