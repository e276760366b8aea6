/*
 * Themes an activity's support action bar from CatalogDrawables by setting its background and,
 * when an icon exists, showing that icon as the up indicator instead of the title.
 */
package app.catalog

import androidx.appcompat.app.AppCompatActivity
import app.callback2.PairConsumer
import com.pritelor.core.activity.theme.AppTheme

class ActionBarThemer(private val megTheme: CatalogDrawables) :
    PairConsumer<AppCompatActivity, AppTheme> {
    override fun accept(themeable: AppCompatActivity, theme: AppTheme) {
        themeable.supportActionBar?.setBackgroundDrawable(
            megTheme.getBackgroundDrawable(themeable)
        )

        // Nothing changes when the activity has no support action bar.
        themeable.supportActionBar?.apply {
            megTheme.getIconDrawable(themeable)?.let { icon ->
                setHomeAsUpIndicator(icon)
                setDisplayShowTitleEnabled(false)
                setDisplayHomeAsUpEnabled(true)
            }
        }
    }
}
