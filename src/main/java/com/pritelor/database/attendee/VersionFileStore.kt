/*
 * Maps database versions to files named by epoch milliseconds, such as 1700000000000.sqlite, and
 * back. The file filter accepts stale files relative to the current version, and resolveMode picks
 * the newest version present in a folder.
 */
package com.pritelor.database.attendee

import app.database.data.DatabaseFileResolver
import app.database.data.DatabaseHandle.DatabaseMode
import java.io.File
import java.io.FileFilter
import java.util.Date
import java.util.regex.Pattern

internal class VersionFileStore : DatabaseFileResolver {
  private val versionFilePattern: Pattern = Pattern.compile("^(\\d+)\\.sqlite")

  override fun getFileName(version: DatabaseMode): String {
    if (version !is DatabaseVersion) {
      return ""
    }
    return "${version.date.time}.sqlite"
  }

  // Accepts files that are not version databases or that are older than the current version
  override fun getFileFilter(currentMode: DatabaseMode?): FileFilter {
    // With no current version the cutoff is 0. Example: with current 2000, 1000.sqlite passes but
    // 2000.sqlite does not, while names like 5.sqlite-journal fail the full match and pass.
    val currentDate = (currentMode as? DatabaseVersion)?.date ?: Date(0)
    return FileFilter {
      val matcher = versionFilePattern.matcher(it.name)
      if (!matcher.matches()) {
        return@FileFilter true
      }
      // Digits too long for a Long become -1, which falls before any non-negative cutoff, so such
      // files pass.
      val milliseconds = matcher.group(1)?.toLongOrNull() ?: -1L
      Date(milliseconds) < currentDate
    }
  }

  // Picks the newest version database found in the folder
  override fun resolveMode(folder: File): DatabaseMode? {
    var latestDate: Date? = null
    // A folder that cannot be listed yields no names and a null result, and digits too long for a
    // Long are skipped.
    for (fileName in folder.list().orEmpty()) {
      val matcher = versionFilePattern.matcher(fileName)
      if (matcher.matches()) {
        val milliseconds = matcher.group(1)?.toLongOrNull()
        if (milliseconds != null) {
          val date = Date(milliseconds)
          if (latestDate == null || date > latestDate) {
            latestDate = date
          }
        }
      }
    }
    return latestDate?.let { DatabaseVersion(it) }
  }
}
