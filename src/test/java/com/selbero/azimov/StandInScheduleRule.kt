package com.selbero.azimov

import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ProductManager
import app.component2.AppComponentImpl
import com.pritelor.database.schedule.ScheduleDatabaseStartupUseCase
import kotlinx.coroutines.flow.last
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.junit.rules.ExternalResource
import org.robolectric.shadows.ShadowStatFs
import standin.StandInServer
import java.io.File

/** Class rule: the server stand-in, started before the application so that the app's HTTPS clients trust it. */
class StandInServerRule : ExternalResource() {
    lateinit var server: StandInServer

    override fun before() {
        server = StandInServer(File(System.getProperty("java.io.tmpdir"), "standin-test")).start()
    }

    override fun after() = server.stop()
}

/** Opens the event's schedule database from the stand-in the way Loader does (observeStartup), after adding [rows] as a diff. */
class StandInScheduleRule(private val standIn: StandInServerRule? = null, private vararg val rows: String) : ExternalResource() {
    override fun before() {
        if (rows.isNotEmpty()) standIn?.server?.addScheduleDiff(*rows)
        ShadowStatFs.registerStats("/", 100_000, 100_000, 100_000) // Robolectric's file system reports no free space by default
        val name = ProductManager.getInstance().getComponent(AppInfoProvider::class.java).createAppInfo().dbName ?: ""
        val startup = ProductManager.getInstance().getComponent(AppComponentImpl::class.java).createScheduleRepository()
        // The first HTTPS call of a JVM may meet a connection the stand-in has just reset: Loader's retry.
        val state = runBlocking { startup.observeStartup(ScheduleDatabaseStartupUseCase.Request(name, null)).last() }
            .takeUnless { it is ScheduleDatabaseStartupUseCase.StartupState.Error }
            ?: runBlocking { startup.observeStartup(ScheduleDatabaseStartupUseCase.Request(name, null)).last() }
        // Ready after a download, Loaded when the database from an earlier test is current.
        assertTrue(state.toString(), state is ScheduleDatabaseStartupUseCase.StartupState.Ready
            || state is ScheduleDatabaseStartupUseCase.StartupState.Loaded)
    }
}
