/*
 * Keeps every value of DefaultTheme and changes only the style resource, picking the light tablet
 * or phone variant from the layout flag.
 */
package com.pritelor.core.activity.theme

import androidx.appcompat.app.AppCompatActivity
import com.selbero.azimov.ThemeResources

open class LightTheme (
    activity: AppCompatActivity
) : DefaultTheme(activity) {

    override fun styleRes(): Int {
        return if (isTabletLayout) ThemeResources.LIGHT_TABLET else ThemeResources.LIGHT_PHONE
    }


}
