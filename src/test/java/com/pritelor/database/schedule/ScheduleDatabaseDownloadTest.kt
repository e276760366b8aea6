/*
 * Exercises the schedule database life cycle against a StandInServer started for each test. The
 * first test fetches the updates JSON and writes the full sqlite file under the versioner's name.
 * It opens that file, then applies a changelist split on its ;;;;; separator inside
 * withTransaction, expecting the version to go from 1 to 2. The second test checks the user-facing
 * error texts and that the opener refuses a non-database file and a database without version data.
 * It also checks which older files the versioner's filter selects for cleanup.
 */
package com.pritelor.database.schedule

import android.app.Application
import app.database.data.NoOpFileCache
import app.database.error.DatabaseErrorMapper
import app.database.error.HttpDatabaseUpdateError
import app.database.error.InvalidDatabaseError
import app.database.error.NoAvailableFileSpaceError
import app.database.error.WrappedDatabaseError
import app.net.http.interceptor.HttpsUpgradeInterceptor
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import standin.StandInServer
import java.io.File

/** The schedule database downloaded from the event server (full, then a diff), opened and versioned. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ScheduleDatabaseDownloadTest {
    @get:Rule val temp = TemporaryFolder()
    private lateinit var server: StandInServer
    private lateinit var folder: File
    /**
     * Lazy, so the client is built on first use and then shared by every request of this test
     * instance.
     */
    private val client by lazy { OkHttpClient.Builder().addInterceptor(HttpsUpgradeInterceptor()).build() }
    private val versioner = SqliteFileVersioner()
    private val opener = SqlCipherDatabaseOpener(NoOpFileCache)
    /**
     * Without a version parameter the server answers with a full sqlite download; the diff request
     * appends &version= to this URL.
     */
    private val updates = "http://127.0.0.1:${StandInServer.PORT}/v1/admin/product/database/get-updates/?pid=standin_en"

    @Before fun start() {
        // A new server for each test, stopped in stop(); TemporaryFolder gives each test an empty
        // schedule folder.
        server = StandInServer(File(System.getProperty("java.io.tmpdir"), "standin-test")).start()
        folder = temp.newFolder("schedule")
    }

    @After fun stop() = server.stop()

    private fun get(url: String) = client.newCall(Request.Builder().url(url).build()).execute()

    @Test fun fullDownloadThenDiff() {
        val full = JSONObject(get(updates).body!!.string())
        assertEquals("sqlite", full.getString("type"))
        // Named by the versioner, so resolveMode can find version 1 in the folder afterwards.
        val file = File(folder, versioner.getFileName(DatabaseVersion(full.getLong("version"))))
        file.writeBytes(get(full.getString("content")).body!!.bytes())
        assertEquals(DatabaseVersion(1), versioner.resolveMode(folder))
        val handle = opener.openDatabase("standin", file)
        // lockMode reports the version read from the opened database, which later changes to 2
        // once the patches have run.
        assertEquals(DatabaseVersion(1), handle.lockMode)

        // Adds one change on the server, so the version after 1 now has a diff to offer.
        server.addScheduleDiff("INSERT INTO event (serial, name) VALUES (4, 'Added')")
        // Sending the open version makes the server answer with a changelist instead of a full
        // file.
        val diff = JSONObject(get("$updates&version=${handle.lockMode}").body!!.string())
        assertEquals("changelist", diff.getString("type"))
        // The body holds several SQL statements joined by ;;;;; with optional whitespace around
        // each separator.
        val patches = get(diff.getString("content")).body!!.string().split("\\s*;;;;;\\s*".toRegex())
        handle.withTransaction { driver, _ -> patches.forEach { driver.execute(null, it, 0) } }
        assertEquals(DatabaseVersion(2), handle.lockMode)
        // Four rows means the diff's insert came on top of the rows from the full file.
        assertEquals(4L, handle.executeQuery(null, "SELECT count(*) FROM event", 0).use { it.next(); it.getLong(0) })
        handle.close()
    }

    @Test fun failedDownloadAndInvalidFiles() {
        // A file the server can't give: the download error and the message the user sees.
        val code = get("http://127.0.0.1:${StandInServer.PORT}/files/schedule/9.diff").code
        val mapper = DatabaseErrorMapper(RuntimeEnvironment.getApplication())
        // The HTTP error arrives wrapped, so the mapper has to reach the cause to put the code
        // into the text.
        assertEquals("The download failed (error 500).", mapper.toDatabaseError(WrappedDatabaseError(cause = HttpDatabaseUpdateError(code))).message)
        assertEquals("Not enough storage space.", mapper.toDatabaseError(NoAvailableFileSpaceError()).message)

        // A file that is no database, and a database without a version, are refused and deleted.
        val broken = File(folder, "3.sqlite").apply { writeText("not a database") }
        assertThrows(InvalidDatabaseError::class.java) { opener.openDatabase("standin", broken) }
        // The opener deletes a file it refuses, so no broken database stays in the folder.
        assertFalse(broken.exists())
        val versionless = File(folder, "4.sqlite")
        android.database.sqlite.SQLiteDatabase.openOrCreateDatabase(versionless, null).use { it.execSQL("CREATE TABLE info (serial INTEGER)") }
        // A valid SQLite file whose only table is info is refused as well.
        assertThrows(InvalidDatabaseError::class.java) { opener.openDatabase("standin", versionless) }

        // Older versions are the files left to clean up.
        val old = versioner.getFileFilter(DatabaseVersion(2))
        assertTrue(old.accept(File(folder, "1.sqlite")))
        assertFalse(old.accept(File(folder, "2.sqlite")))
    }
}
