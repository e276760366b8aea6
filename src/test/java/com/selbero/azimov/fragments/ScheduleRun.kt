package com.selbero.azimov.fragments

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase
import com.selbero.azimov.DualPanelActivity
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.Assert.assertNotNull
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.Loader
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import java.io.File

/** Test support of part E: the schedule database opened as the Loader opens it, and a route opened in the main shell. */
object ScheduleRun {
    /** Starts and stops the stand-in once, so its certificate is the trust store before the app makes its first TLS context. */
    fun trustStandIn() = StandInServer(File(System.getProperty("java.io.tmpdir"), "standin-te")).start().stop()

    fun <T> withSchedule(block: () -> T): T {
        val server = StandInServer(File(System.getProperty("java.io.tmpdir"), "standin-te")).start()
        try {
            // Robolectric's file system reports no free space; the download checks for it.
            ShadowStatFs.registerStats(File("/"), 100000, 100000, 100000)
            val name = ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().dbName ?: ""
            val states = runBlocking {
                ProductManager.getInstance().getComponent(AppComponentImpl::class.java).createScheduleRepository()
                    .observeStartup(ScheduleDatabaseStartupUseCase.Request(name, null)).toList()
            }
            // Ready after a download, Loaded when this process opened it before; then the Loader routes to the main shell.
            assertTrue(states.toString(), states.last() in listOf(ScheduleDatabaseStartupUseCase.StartupState.Ready, ScheduleDatabaseStartupUseCase.StartupState.Loaded))
            Loader.initialized = true
            return block()
        } finally {
            server.stop()
        }
    }

    /** Opens a route as the main shell does: DualPanelActivity, its content replaced by the route's FragmentReplaceInfo. */
    fun open(route: String): FragmentActivity {
        val activity = Robolectric.buildActivity(DualPanelActivity::class.java).setup().get()
        val fragment = FragmentReplaceInfo(NavigationRequest(route)).fragment
        assertNotNull("no screen for $route", fragment)
        activity.supportFragmentManager.beginTransaction().replace(android.R.id.content, fragment!!).commitNow()
        idle()
        println("TE ROUTE $route TEXTS " + texts(activity.window.decorView))
        return activity
    }

    fun idle() {
        repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
    }

    inline fun <reified T : Fragment> FragmentActivity.find(): T? = findIn(supportFragmentManager.fragments, T::class.java)

    fun <T> findIn(list: List<Fragment>, type: Class<T>): T? {
        for (f in list) {
            if (type.isInstance(f)) return type.cast(f)
            findIn(f.childFragmentManager.fragments, type)?.let { return it }
        }
        return null
    }

    fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.text.isNotEmpty()) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }
}
