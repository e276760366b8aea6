/*
 * Builds a ThemeController for an activity from a LightTheme, a StatusBarThemer and an
 * ActionBarThemer that draws on the given CatalogDrawables.
 */
package app.catalog

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.activity.theme.LightTheme
import com.pritelor.core.activity.theme.StatusBarThemer
import com.pritelor.core.activity.theme.ThemeController

class ThemedActivityDelegate : ThemeController {
    constructor(activity: AppCompatActivity, megTheme: CatalogDrawables) : super(
        activity,
        LightTheme(activity),
        StatusBarThemer(),
        ActionBarThemer(megTheme)
    )
}
