package schedule.sponsorship

import android.view.View
import android.widget.ImageView
import app.core.feature.sponsorship.R
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import app.actions.ActionComponent
import app.agenda.schedule.GroupingScheduleTransform
import app.component.shortcut.Product
import app.component.shortcut.ProductManager
import app.extensions.getScreenComponent
import app.schedule.ScheduleComponent
import app.schedule.ScheduleFullViewComponent
import app.schedule.api.data.model.EventFilter
import app.schedule.model2.ScheduleItem
import app.sponsorship.SponsorshipComponent
import com.pritelor.actions.integration.view.ActionViewFactory
import com.pritelor.library.feature.schedule.view.adapter.ScheduleDateFormatter
import com.pritelor.library.feature.schedule.view.adapter.ScheduleViewHolder
import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import com.selbero.azimov.fragments.HIStandIn
import kotlinx.coroutines.GlobalScope
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.ClassRule
import com.selbero.azimov.events.AccessRestrictionUpdater
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import sponsorship.model.SponsorshipViewModel
import standin.StandInServer
import java.time.Instant

/** Job M3: the promo fetched from the server puts a sponsored row after every displayInterval sessions, drawn by the registered row factory. */
@RunWith(RobolectricTestRunner::class)
class SponsoredScheduleTest {
    companion object { @JvmStatic @get:ClassRule val standIn = StandInServerRule() }
    @get:Rule val schedule: RuleChain = RuleChain.outerRule(object : ExternalResource() {
        override fun before() = standIn.server.addScheduleDiff("INSERT INTO settings_kv VALUES " +
            "('CONFIG_sponsorship_service_base_url', NULL, '${StandInServer.BASE_URL}')",
            "CREATE TABLE IF NOT EXISTS event_category_closure (child_ref INTEGER, parent_ref INTEGER)")
    }).around(StandInScheduleRule())

    /** The schedule's session rows as the schedule list builds them, with the sponsorship screen applied. */
    private fun rows() = ProductManager.getInstance().getComponent(ScheduleComponent::class.java).scheduleLinks
        .getFilteredSessions(EventFilter(null, null, null)).map<List<ScheduleItem>> { it }
        .compose(ProductManager.getInstance().getComponent(SponsorshipComponent::class.java).createScreen())
        .compose(GroupingScheduleTransform())
        .compose(Product.getInstance().getScreenComponent(ScheduleFullViewComponent::class.java).scheduleViewModel.sessionsTransformer)
        .blockingFirst()

    @Test fun sponsoredRowInTheSchedule() {
        AccessRestrictionUpdater().update(true) // as the model's reload after the database opens
        rows() // the first read starts the promo's fetch
        var sponsored: SponsorshipViewModel? = null
        assertTrue(HIStandIn.await { sponsored = rows().filterIsInstance<SponsorshipViewModel>().firstOrNull(); sponsored != null })
        assertEquals("Our sponsor", sponsored!!.altText)

        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val views = Product.getInstance().getScreenComponent(ScheduleFullViewComponent::class.java).overlayState
        @Suppress("UNCHECKED_CAST")
        val holder = views.getFactoryForViewType(views.getViewType(SponsorshipViewModel::class)).createViewHolder(FrameLayout(activity),
            ScheduleDateFormatter(activity, "UTC") { Instant.now() },
            ActionViewFactory(ProductManager.getInstance().getComponent(ActionComponent::class.java).registry), null, GlobalScope)
            as ScheduleViewHolder<SponsorshipViewModel>
        holder.bind(sponsored!!)
        assertEquals(View.VISIBLE to "Our sponsor", holder.itemView.visibility to holder.itemView.findViewById<ImageView>(R.id.iv_ad_image).contentDescription)
        assertTrue(holder.itemView.isClickable)
    }
}
