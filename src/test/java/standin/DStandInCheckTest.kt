package standin

import com.squareup.sqldelight.android.AndroidSqliteDriver
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.io.File

/**
 * The server stand-in serves a schedule database that the SQLCipher stand-in opens (also through
 * sqldelight's driver), then a diff on top of it.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DStandInCheckTest {
    @Test
    fun servesScheduleDatabaseAndDiff() {
        val dir = File("target/standin")
        val server = StandInServer(dir).start()
        try {
            val client = OkHttpClient()
            fun get(url: String) = client.newCall(Request.Builder().url(url).build()).execute().body!!
            val updates = StandInServer.BASE_URL + "v1/admin/product/database/get-updates/?pid=standin_en"
            val full = JSONObject(get(updates).string())
            assertEquals("sqlite", full.getString("type"))
            val file = File(dir, "downloaded.sqlite").apply { writeBytes(get(full.getString("content")).bytes()) }
            val database = net.sqlcipher.database.SQLiteDatabase.openDatabase(file.path, "", null, 0)
            database.rawQuery("SELECT count(*) FROM event", null).use { it.moveToFirst(); assertEquals(3, it.getInt(0)) }

            server.addScheduleDiff("INSERT INTO event (serial, name) VALUES (4, 'Added')")
            val diff = JSONObject(get("$updates&version=1").string())
            assertEquals("changelist", diff.getString("type"))
            val driver = AndroidSqliteDriver(database)
            get(diff.getString("content")).string().split("\\s*;;;;;\\s*".toRegex()).forEach { driver.execute(null, it, 0, null) }
            assertEquals(2L, driver.executeQuery(null, "SELECT db_version FROM info", 0).use { it.next(); it.getLong(0) })
            database.close()
        } finally {
            server.stop()
        }
    }
}
