package app.schedule.config

import app.schedule.repository.ScheduleFilter
import com.selbero.azimov.agenda.LogUtil
import org.json.JSONArray
import org.json.JSONException

/**
 * Provides all the pages supported by the app
 *
 * @property allPageUseCaseProvider a list of all possible pages
 * @property scheduleConfig the schedule configuration
 */
class SchedulePageProvider(
        private val scheduleConfig: ScheduleConfig,
        private val allPageUseCaseProvider: (() -> Set<ScheduleFilter>)) {

    /**
     * provides the enabled pages in configured order
     *
     * @return the list of pages
     */
    val pages: List<ScheduleFilter>
        get() {
            val allPagesUseCases = allPageUseCaseProvider.invoke()

            // Keyed by urlType. If two pages share a urlType, the later one in iteration order
            // replaces the earlier.
            val pages = allPagesUseCases.associateBy {
                it.pageType.urlType
            }

            val enabledPageJsonString = scheduleConfig.pagesJson
            var enabledPageArray: JSONArray

            try {
                enabledPageArray = JSONArray(enabledPageJsonString)
            } catch (jsonException: JSONException) {
                LogUtil.logTaggedError("DefaultPageUseCaseProvider", "Could not parse schedule page configuration. Falling back to default pages.")
                // Only malformed JSON triggers this fallback. A valid but empty array yields no
                // pages.
                enabledPageArray = JSONArray("[\"schedule\", \"my_agenda\"]")
            }

            // Pages follow the configured order, unknown names are dropped, and repeated names
            // repeat the page. For example, ["my_agenda","x","schedule"] gives the my_agenda page,
            // then the schedule page.
            return (0 until enabledPageArray.length())
                    .mapNotNull { pages[enabledPageArray[it]] }
        }
}
