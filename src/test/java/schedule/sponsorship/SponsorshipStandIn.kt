package schedule.sponsorship

import com.selbero.azimov.StandInScheduleRule
import com.selbero.azimov.StandInServerRule
import org.junit.rules.ExternalResource
import org.junit.rules.RuleChain
import standin.StandInServer

/** Job M3's tests: the stand-in's schedule with the sponsorship service at the stand-in, opened as Loader does. */
fun sponsorshipSchedule(standIn: StandInServerRule): RuleChain = RuleChain.outerRule(object : ExternalResource() {
    override fun before() = standIn.server.addScheduleDiff("INSERT INTO settings_kv VALUES " +
        "('CONFIG_sponsorship_service_base_url', NULL, '${StandInServer.BASE_URL}')",
        "CREATE TABLE IF NOT EXISTS event_category_closure (child_ref INTEGER, parent_ref INTEGER)")
}).around(StandInScheduleRule())
