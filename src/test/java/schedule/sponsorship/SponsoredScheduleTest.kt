/*
 * Two tests of the sponsored schedule row. The first enables access and opens /sessions once to
 * start the promo fetch. It waits for SponsorshipComponentImpl's cache to fill, reopens the
 * screen, and scrolls until a row of the sponsorship view type shows its ad image. It then checks
 * the image's description and that a click starts ACTION_VIEW for the sponsor link. The second
 * binds two promos in turn to a single SponsorshipViewHolder and checks that the alt text ends up
 * as the one from the last bind.
 */
package schedule.sponsorship

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.component.shortcut.Product
import app.component.shortcut.ProductManager
import app.extensions.getScreenComponent
import app.schedule.ScheduleFullViewComponent
import sponsorship.model.SponsorshipViewModel
import app.core.feature.sponsorship.R
import app.sponsorship.SponsorshipComponent
import app.sponsorship.SponsorshipComponentImpl
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.events.AccessRestrictionUpdater
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.schedule.ScheduleScreens
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import kotlinx.coroutines.MainScope
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/** Job M3: the promo fetched from the server puts a sponsored row into the schedule screen ("/sessions"); its tap opens its web link in the browser. */
@RunWith(RobolectricTestRunner::class)
class SponsoredScheduleTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule = sponsorshipSchedule(standIn)

    /**
     * Only children that are laid out are searched, and a row counts only once its ad image is
     * actually shown, not merely present.
     */
    private fun sponsoredRow(list: RecyclerView): View? = (0 until list.childCount).map { list.getChildAt(it) }
        .firstOrNull { it.findViewById<View>(R.id.iv_ad_image)?.isShown == true }

    @Test fun sponsoredRowInTheScheduleOpensItsLink() {
        AccessRestrictionUpdater().update(true) // as the model's reload after the database opens
        ScheduleScreens.open("/sessions") // the first read starts the promo's fetch; the next opening shows it
        val component = ProductManager.getInstance().getComponent(SponsorshipComponent::class.java) as SponsorshipComponentImpl
        assertTrue(RouteScreens.await { component.sponsorshipCache.get() != null })
        val screen = ScheduleScreens.open("/sessions")
        // The screen's own view may be the list; otherwise the list is looked up by that id inside
        // it.
        val list = screen.view as? RecyclerView ?: screen.requireView().findViewById(app.schedule.IdRes.emptyMessage)
        val type = Product.getInstance().getScreenComponent(ScheduleFullViewComponent::class.java).overlayState.getViewType(SponsorshipViewModel::class)
        var row: View? = null
        assertTrue(ScheduleScreens.texts(screen.requireView()).toString(), RouteScreens.await {
            // Each round scrolls to the first item of the sponsorship view type, so the row gets
            // laid out even if it starts off screen, then looks again.
            list.adapter?.let { a -> (0 until a.itemCount).firstOrNull { a.getItemViewType(it) == type } }?.let { list.scrollToPosition(it) }
            row = sponsoredRow(list); row != null })
        assertEquals("Our sponsor", row!!.findViewById<View>(R.id.iv_ad_image).contentDescription)

        val link = "${StandInServer.BASE_URL}files/sponsor.html"
        // Gives the package manager an activity for exactly this VIEW intent, so a lookup for a
        // handler of the link finds one.
        shadowOf(screen.requireActivity().packageManager).addResolveInfoForIntent(Intent(Intent.ACTION_VIEW, Uri.parse(link)),
            ResolveInfo().apply { activityInfo = ActivityInfo().apply { packageName = "browser"; name = "browser.Main" } })
        row!!.performClick()
        val opened = shadowOf(screen.requireActivity()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to link, opened?.action to opened?.dataString)
    }

    /** One row shows two promos in turn (as the list recycles it), both images failing, the second one lower: it shows the second's text. */
    @Test fun recycledRowShowsItsOwnAltText() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val row = LayoutInflater.from(activity).inflate(R.layout.item_schedule_sponsorship, null)
        activity.addContentView(row, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        // MainScope runs the holder's coroutines on the main dispatcher, which Robolectric's main
        // looper drives.
        val holder = SponsorshipViewHolder(row, MainScope())
        val altText = row.findViewById<TextView>(R.id.tv_alt_text)
        fun promo(text: String, height: Int) = SponsorshipViewModel(ObjectIdentifier(ObjectType("sponsorship"), text), null,
            listOf(SponsorshipViewModel.ImageViewModel("http://127.0.0.1:9/promo.png", 400, height)), text, "#000000", null, "#FFFFFF")
        holder.bind(promo("First sponsor", 400))
        assertTrue(RouteScreens.await { altText.isShown })
        holder.bind(promo("Second sponsor", 100))
        assertTrue(RouteScreens.await { altText.isShown })
        // An extra idle lets work left over from the first bind finish, so the check sees the
        // final text rather than a passing state.
        RouteScreens.idle()
        assertEquals("Second sponsor", altText.text.toString())
    }
}
