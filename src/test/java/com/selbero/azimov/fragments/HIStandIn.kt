package com.selbero.azimov.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase.Request
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase.StartupState
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import java.io.File

/**
 * Test support of parts H and I, used as a @ClassRule: the stand-in starts before the class's first Application
 * (so the clients built at start trust it); [open] opens the schedule DB as Loader does, then a route's fragment.
 */
class HIStandIn : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer(File(System.getProperty("java.io.tmpdir"), "standin-thi")).start()
    }

    override fun after() = server.stop()

    fun schedule() {
        ShadowStatFs.registerStats("/", 1 shl 20, 1 shl 20, 1 shl 20)
        val name = ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().dbName ?: ""
        val state = runBlocking {
            ProductManager.getInstance().getComponent(AppComponentImpl::class.java).createScheduleRepository()
                .observeStartup(Request(name, null)).last()
        }
        assertTrue(state.toString(), state == StartupState.Ready || state == StartupState.Loaded)
    }

    /** The route's fragment with its arguments, as the shell makes it (FragmentReplaceInfo), shown in an activity of the app's theme. */
    fun open(route: String): Fragment {
        val fragment = FragmentReplaceInfo(NavigationRequest(route)).fragment!!
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    fun idle() = repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(25) }

    fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.text.isNotEmpty() && view.isShown) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    fun click(view: View, text: String): Boolean {
        if (view is TextView && view.text.toString().equals(text, true) && view.isShown) return view.performClick()
        if (view is ViewGroup) for (i in 0 until view.childCount) if (click(view.getChildAt(i), text)) return true
        return false
    }
}
