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

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DStandInCheckTest {
    @Test
    fun serves() {
        val s = StandInServer(File("/work/tmp/D-standin")).start()
        try {
            val c = OkHttpClient()
            fun get(u: String) = c.newCall(Request.Builder().url(u).build()).execute()
            val o = JSONObject(get(StandInServer.BASE_URL + "v1/admin/product/database/get-updates/?pid=x_en").body!!.string())
            println("UPDATE " + o)
            val bytes = get(o.getString("content")).body!!.bytes()
            val f = File("/work/tmp/D-standin/dl.sqlite"); f.writeBytes(bytes)
            val d = net.sqlcipher.database.SQLiteDatabase.openDatabase(f.path, "", null, 0)
            d.rawQuery("SELECT count(*) FROM event", null).use { it.moveToFirst(); assertEquals(3, it.getInt(0)) }
            val drv = AndroidSqliteDriver(d)
            val v = drv.executeQuery(null, "SELECT db_version FROM info WHERE serial = ?1", 1) { bindLong(1, 1L) }.use { it.next(); it.getLong(0) }
            assertEquals(1L, v)
            s.addScheduleDiff("INSERT INTO event (serial, name) VALUES (4, 'Added')")
            val o2 = JSONObject(get(StandInServer.BASE_URL + "v1/admin/product/database/get-updates/?pid=x_en&version=1").body!!.string())
            println("UPDATE2 " + o2)
            val diff = get(o2.getString("content")).body!!.string().split("\\s*;;;;;\\s*".toRegex())
            diff.forEach { drv.execute(null, it, 0, null) }
            assertEquals(2L, drv.executeQuery(null, "SELECT db_version FROM info", 0).use { it.next(); it.getLong(0) })
            println("CATALOG " + get(StandInServer.BASE_URL + "v1/admin/info/cluster/guides/?cid=1").body!!.string())
            val login = c.newCall(Request.Builder().url(StandInServer.BASE_URL + "v1/live/authenticate/").post(
                okhttp3.RequestBody.create(null, "{\"user\":\"attendee@example.com\",\"pass\":\"secret\"}")).build()).execute()
            println("LOGIN " + login.code + " " + login.body!!.string())
        } finally {
            s.stop()
        }
    }
}
