/*
 * Three sharing tests, run with native graphics so that drawables really paint into bitmaps. Two
 * build ShareData for session 1 through ShareDataFactory and show SharePreviewDialogFragment in a
 * bare AppCompatActivity. They wait for the sheet's button to get a click listener, click it, and
 * read the SEND intent wrapped in the chooser that was started: one keeps the session's own title,
 * the other uses a two-character title. The third opens session 1's detail page. It checks that
 * the share section has three rows with distinct icon colours, and it checks what the e-mail and
 * SMS rows hand on.
 */
package e.c.a0.k.preview

import android.app.Application
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import app.component.shortcut.AppInfoProvider
import app.component.shortcut.ObjectIdentifier
import app.component.shortcut.ObjectType
import app.component.shortcut.ProductManager
import app.share.data.ShareData
import app.share.data.ShareDataFactory
import app.share.domain.config.ShareConfig
import com.app.share.R
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.ViewIds
import com.selbero.azimov.fragments.RouteScreens
import com.selbero.azimov.model.Event
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

/** Job M6: a session's share sheet shows its preview card; its button hands the image and text to the share chooser. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SessionShareTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    /**
     * Adds a website_link column to event and a share section that lists three channels. The
     * expected row titles in the third test follow this order.
     */
    @get:Rule val schedule = StandInScheduleRule(standIn, "ALTER TABLE event ADD COLUMN website_link TEXT",
        "INSERT INTO details_display VALUES ('e', 'Share', 'share', NULL, '{\"share\": [\"share_email\", \"share_sms\", \"share_linkedin\"]}', 5)")

    @Test fun previewSheetSharesImageAndText() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val appInfo = ProductManager.getInstance().getComponent(AppInfoProvider::class.java)
        // runBlocking waits for the suspending getShareData; the !! fails the test if no data
        // comes back for session 1.
        val data = runBlocking { ShareDataFactory(appInfo, activity, ShareConfig()).getShareData(ObjectIdentifier(ObjectType("session"), "1")) }!!
        assertEquals(Event(1).name(), data.title)

        SharePreviewDialogFragment.show(activity.supportFragmentManager, data)
        RouteScreens.idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("share_data_preview")!!
        var button: Button? = null
        // The button is looked up again on each round because the sheet's view may not exist yet.
        // A click listener shows the button is ready to share.
        assertTrue(RouteScreens.await { button = sheet.view?.findViewById(R.id.share_preview_button); button?.hasOnClickListeners() == true })
        button!!.performClick()
        // The started activity is the chooser; the SEND intent itself travels inside it as
        // EXTRA_INTENT.
        val chooser = shadowOf(activity.application).nextStartedActivity
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to "image/png", send.action to send.type)
        val text = send.getStringExtra(Intent.EXTRA_TEXT)!!
        // The text must contain both the title and a path naming session 1. The message prints the
        // whole text on failure.
        assertTrue(text, text.contains(data.title) && text.contains("event?serial=1"))
    }

    /** A session named in two Chinese characters ("Opening"): its image file takes no letter of the name, and is still handed on. */
    @Test fun sessionWithShortNameSharesImage() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val appInfo = ProductManager.getInstance().getComponent(AppInfoProvider::class.java)
        val data = runBlocking { ShareDataFactory(appInfo, activity, ShareConfig()).getShareData(ObjectIdentifier(ObjectType("session"), "1")) }!!
        SharePreviewDialogFragment.show(activity.supportFragmentManager,
            ShareData(data.thumbnail, "\u5F00\u5E55", data.preferredItem, data.defaultItem, data.items, data.link))
        RouteScreens.idle()
        val sheet = activity.supportFragmentManager.findFragmentByTag("share_data_preview")!!
        var button: Button? = null
        assertTrue(RouteScreens.await { button = sheet.view?.findViewById(R.id.share_preview_button); button?.hasOnClickListeners() == true })
        button!!.performClick()
        val send = shadowOf(activity.application).nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("image/png", send.type)
    }

    /** The share the session's page offers (its "share" section): each row shows its title and its own icon; the e-mail row hands
     *  the session's name and text to the chooser, the SMS row its name to the messaging app. */
    @Test fun detailPageShareSectionSendsTheSession() {
        val page = RouteScreens.open("/event?serial=1").requireView()
        // A row is a view that has a click listener and contains a details_layout view. The search
        // does not look inside a row it has found, so nested matches are not counted twice.
        fun rows(view: View): List<View> = if (view.findViewById<View>(ViewIds.details_layout) != null && view.hasOnClickListeners()) listOf(view)
            else (view as? ViewGroup)?.let { group -> (0 until group.childCount).flatMap { rows(group.getChildAt(it)) } }.orEmpty()
        // Destructuring takes the first two rows in page order, which are e-mail, then SMS.
        val (email, sms) = rows(page)
        assertEquals(listOf("Share by e-mail", "Share by SMS", "Share on LinkedIn"), rows(page).flatMap { RouteScreens.texts(it) })
        // Each icon is drawn into a 48×48 bitmap and the pixel at its centre, (24, 24), is read.
        // Three distinct values show that each row has its own icon.
        val colours = rows(page).map { row -> Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888).also { bitmap ->
            row.findViewById<ImageView>(ViewIds.icon).drawable!!.apply { setBounds(0, 0, 48, 48) }.draw(Canvas(bitmap)) }.getPixel(24, 24) }
        assertEquals(colours.toString(), 3, colours.toSet().size)
        email.performClick()
        val started = shadowOf(page.context.applicationContext as Application)
        val send = started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND to Event(1).name(), send.action to send.getStringExtra(Intent.EXTRA_SUBJECT))
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)!!.contains(Event(1).name()))
        sms.performClick()
        // The SMS row puts its text in the "sms_body" extra rather than EXTRA_TEXT.
        val text = started.nextStartedActivity.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!.getStringExtra("sms_body")
        assertTrue("$text", text!!.contains(Event(1).name()))
    }
}
