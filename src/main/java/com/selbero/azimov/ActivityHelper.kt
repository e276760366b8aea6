/*
 * Binds the given activity to a theme controller built with a DarkTheme for that same activity.
 */
package com.selbero.azimov

import androidx.appcompat.app.AppCompatActivity
import com.pritelor.core.activity.theme.DarkTheme
import com.pritelor.core.activity.theme.ThemeController

class ActivityHelper(activity: AppCompatActivity) : ThemeController(activity, DarkTheme(activity))
