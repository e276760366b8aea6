package app.action.layout

import actions.core.ActionKey
import app.schedule.config.ScheduleConfig
import org.json.JSONException
import org.json.JSONObject

/**
 * Default implementation of [ActionLayoutProvider], reading the layout configuration
 * from the schedule configuration.
 *
 * @property scheduleConfig The schedule configuration containing the action layout JSON.
 * @property allActionTypeProvider Provides all available action types.
 */
class DefaultActionLayoutProvider(
    private val scheduleConfig: ScheduleConfig,
    private val allActionTypeProvider: () -> Set<ActionKey>,
) : ActionLayoutProvider {
    override fun getLayoutConfig(): ActionLayoutConfig {
        val allActionTypes = allActionTypeProvider()
        // Types are matched by name, so names in the JSON with no known type are dropped.
        val typeMap = allActionTypes.associateBy { it.name }

        val json = try {
            JSONObject(scheduleConfig.actionBarLayout)
        } catch (e: JSONException) {
            // Unparsable layout JSON falls back to no primary action and "interests" as the only
            // secondary one, used only if a type has that name.
            JSONObject(mapOf("primary" to emptyList<String>(), "secondary" to listOf("interests")))
        }

        // Known action types listed under the key, limited to maxCount
        fun parseActions(key: String, maxCount: Int): Set<ActionKey> {
            val array = try {
                json.getJSONArray(key)
            } catch (e: JSONException) {
                return emptySet()
            }
            // Non-string and unknown entries are skipped before the limit applies, and duplicates
            // collapse in toSet, so the result may hold fewer than maxCount.
            return (0 until array.length())
                .mapNotNull { index ->
                    val idString = try {
                        array.getString(index)
                    } catch (e: JSONException) {
                        null
                    }
                    idString?.let { typeMap[it] }
                }
                .take(maxCount)
                .toSet()
        }

        return ActionLayoutConfig(
            primaryActions = parseActions("primary", 1),
            secondaryActions = parseActions("secondary", 3),
        )
    }
}
