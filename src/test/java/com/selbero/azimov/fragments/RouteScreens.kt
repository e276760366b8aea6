package com.selbero.azimov.fragments

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo
import com.selbero.azimov.services.AttendeeApi
import login.api.LoginService
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowLooper

/** Test helpers (with StandInServerRule and StandInScheduleRule): a route's screen, its texts, a tap. */
object RouteScreens {
    /** The route's fragment with its arguments, as the shell makes it (FragmentReplaceInfo), shown in an activity of the app's theme. */
    fun open(route: String): Fragment = open(NavigationRequest(route))

    fun open(request: NavigationRequest): Fragment = show(FragmentReplaceInfo(request).fragment!!)

    /** A fragment made as its host makes it, shown in an activity of the app's theme. */
    fun show(fragment: Fragment): Fragment = showIn(Robolectric.buildActivity(AppCompatActivity::class.java).setup().get(), fragment)

    /** A fragment shown in the given activity (the main shell: its presenters show what is posted on the bus). */
    fun showIn(activity: AppCompatActivity, fragment: Fragment): Fragment {
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        idle()
        return fragment
    }

    fun idle() = repeat(20) { ShadowLooper.idleMainLooper(); Thread.sleep(25) }

    /** Idles until the condition holds (a server answer arrives on another thread); false after about 5 s. */
    fun await(condition: () -> Boolean): Boolean {
        repeat(40) { if (condition()) return true; idle() }
        return condition()
    }

    /** Signs in as the login dialog does (the proxy login, then the live login); the result, null on no answer. */
    fun login(user: String = "attendee@example.com", password: String = "secret"): Boolean? {
        var result: Boolean? = null
        (AttendeeApi.getInstance() as LoginService).sendLoginEmail(user, password).subscribe { result = it }
        await { result != null }
        return result
    }

    /** Signs in, then downloads the attendee database as the app does after a login (syncAttendee); false on no answer. */
    fun loginAndSync(): Boolean {
        var synced: Any? = null
        if (login() == true) AttendeeApi.getInstance().syncAttendee { synced = it ?: "skipped" }
        return await { synced != null }
    }

    fun texts(view: View, out: MutableList<String> = mutableListOf()): List<String> {
        if (view is TextView && view.text.isNotEmpty() && view.isShown) out.add(view.text.toString())
        if (view is ViewGroup) for (i in 0 until view.childCount) texts(view.getChildAt(i), out)
        return out
    }

    /** Taps the row that shows the text: the label's nearest ancestor with a click listener. */
    fun tap(root: View, text: String): Boolean {
        val label = find(root, text) ?: return false
        generateSequence(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
        idle()
        return true
    }

    fun find(view: View, text: String, shown: Boolean = true): View? = when {
        view is TextView && (view.isShown || !shown) && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text, shown) }
        else -> null
    }

    fun click(view: View, text: String): Boolean {
        if (view is TextView && view.text.toString().equals(text, true) && view.isShown) return view.performClick()
        if (view is ViewGroup) for (i in 0 until view.childCount) if (click(view.getChildAt(i), text)) return true
        return false
    }
}
