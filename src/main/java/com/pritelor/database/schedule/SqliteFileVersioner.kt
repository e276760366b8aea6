/*
 * Maps schedule database versions to file names of the form "<version>.sqlite" and back.
 * getFileName builds the name for a DatabaseVersion, and resolveMode finds the highest version
 * among a folder's files. getFileFilter accepts files that are older than a given version or that
 * are not version files.
 */
package com.pritelor.database.schedule

import app.database.data.DatabaseFileResolver
import app.database.data.DatabaseHandle.DatabaseMode
import java.io.File
import java.io.FileFilter
import java.util.regex.Matcher
import java.util.regex.Pattern

class SqliteFileVersioner : DatabaseFileResolver {
    /**
     * matches() needs the whole name to fit, so "12.sqlite" matches but "12.sqlite-wal" does not.
     */
    private val pattern = Pattern.compile("^(\\d+)\\.sqlite")

    override fun getFileName(version: DatabaseMode): String {
        if (version !is DatabaseVersion) return ""

        return "${version.version}.sqlite"
    }

    override fun getFileFilter(version: DatabaseMode?): FileFilter {
        val sinceId = (version as? DatabaseVersion)?.version ?: 0L
        return FileFilter { file: File ->
            val matcher: Matcher = pattern.matcher(file.name)
            // Files that do not match are accepted. With version 5, "3.sqlite" and "notes.txt"
            // pass, while "5.sqlite" and "7.sqlite" do not.
            if (matcher.matches()) {
                val group = matcher.group(1)
                // Digits too large for an Int become -1 and are therefore accepted.
                val id = group?.toIntOrNull() ?: -1
                id < sinceId
            } else true
        }
    }

    override fun resolveMode(folder: File): DatabaseMode? {
        val files = folder.list() ?: emptyArray()
        var maxVersion: Long? = null
        files.forEach { file ->
            val matcher: Matcher = pattern.matcher(file)
            if (matcher.matches()) {
                // For files "3.sqlite" and "10.sqlite" the result is version 10. A folder with no
                // matching files gives null.
                val version = matcher.group(1)?.toLongOrNull() ?: -1
                if (maxVersion == null || version > maxVersion!!) {
                    maxVersion = version
                }
            }
        }
        return maxVersion?.let { DatabaseVersion(it) }
    }
}
