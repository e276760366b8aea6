/*
 * Supplies how long database entries are kept and a check interval in milliseconds.
 */
package app.database.domain

import java.time.Duration

interface CleanupConfig {
    val retentionPeriod: Duration
    val checkIntervalMillis: Long
}
