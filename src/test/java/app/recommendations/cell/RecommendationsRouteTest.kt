package app.recommendations.cell

import android.content.SharedPreferences
import app.component.shortcut.ProductManager
import app.matches.feature.RecommendationFeatureApi
import app.recommendations.repository.Recommendation
import app.recommendations.repository.RecommendationObjectType
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.agenda.NavigationArgs
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.contracts.AppPreferences
import io.reactivex.Observable
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The recommendations screen and the "/matches" route list the sessions the stand-in's proxy recommends to the signed-in attendee. */
@RunWith(RobolectricTestRunner::class)
class RecommendationsRouteTest {
    companion object {
        @JvmStatic @get:ClassRule val server = StandInServerRule()
        @JvmStatic @BeforeClass fun proxySource() = server.server.addScheduleDiff(
            "INSERT INTO settings_kv VALUES ('CONFIG_recommendation_sync', '[{\"source\":\"proxy\",\"type\":\"e\"}]', NULL)")
    }
    @get:Rule val schedule = StandInScheduleRule()

    @Test fun recommendedSessionsShown() {
        assertTrue(RouteScreens.login() == true)
        // The feature's screen for sessions (object type "e" from the request's first path segment).
        val screen = ProductManager.getInstance().getProvider(RecommendationFeatureApi::class.java).createFragment()!!
        screen.arguments = android.os.Bundle().also { NavigationArgs.putRequest(NavigationRequest("/e"), it) }
        val view = RouteScreens.show(screen).requireView()
        assertTrue(RouteScreens.texts(view).toString(), RouteScreens.await {
            RouteScreens.texts(view).containsAll(listOf("Opening keynote", "Closing panel", "Recommended for you")) })
        // The "/matches" route lists the synced type ("e").
        val matches = RouteScreens.open("/matches").requireView()
        assertTrue(RouteScreens.texts(matches).toString(), RouteScreens.await { RouteScreens.texts(matches).containsAll(listOf("Opening keynote", "Closing panel")) })
    }

    /** Recommendations marked deleted one after the other each change the preferences, so each reaches the file the next start reads. */
    @Test fun deletedRecommendationsAllSaved() {
        assertTrue(RouteScreens.login() == true)
        val repository = ProductManager.getInstance().getProvider(RecommendationFeatureApi::class.java).recommendations.getRepository()
        // The preferences the repository writes to: the ones the component handed it, which a login may have replaced since.
        @Suppress("UNCHECKED_CAST") val preferences = (repository.javaClass.getDeclaredField("preference").apply { isAccessible = true }
            .get(repository) as Observable<AppPreferences>).blockingFirst().sharedPrefs
        val changes = mutableListOf<String?>()
        val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key -> changes += key }
        preferences.registerOnSharedPreferenceChangeListener(listener)
        for (id in listOf("dismissed-first", "dismissed-second"))
            repository.markDeleted(listOf(Recommendation(id, RecommendationObjectType("e", null), "e", null, emptyList()))).blockingAwait()
        assertTrue(changes.toString(), RouteScreens.await { changes == listOf("deleted_matches", "deleted_matches") })
        preferences.unregisterOnSharedPreferenceChangeListener(listener) // held weakly until here
    }
}
