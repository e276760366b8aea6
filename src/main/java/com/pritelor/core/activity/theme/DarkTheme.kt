/*
 * Keeps every value of DefaultTheme and changes only the style resource, picking the dark tablet
 * or phone variant from the layout flag.
 */
package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.ThemeResources

open class DarkTheme (
    activity: AppCompatActivity
) : DefaultTheme(activity) {

    override fun styleRes(): Int {
        return if (isTabletLayout) ThemeResources.DARK_TABLET else ThemeResources.DARK_PHONE
    }
}
