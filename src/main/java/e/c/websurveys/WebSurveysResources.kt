/*
 * Supplies the web surveys screen's configurable texts, images and flags. Each string is read from
 * Settings by key together with a bundled string resource, each flag by key with a fallback value,
 * and each image from a theme key. Nothing is cached, so every call reads again. Every getter is
 * open, so a subclass can replace single values and keep the rest.
 */
package e.c.websurveys

import android.graphics.drawable.Drawable
import com.selbero.azimov.Settings
import com.selbero.azimov.model.ThemeUtils

open class WebSurveysResources {
    /**
     * The completed-tab flag is read with true as its fallback argument, while isOpenExternally
     * below uses false.
     */
    open fun isShowCompletedTab(): Boolean =
            Settings.getBoolean("CONFIG_websurveys_show_completed_tab", true)

    open fun getPendingTabTitle(): String =
            Settings.requireString("SEMANTICS_websurveys_pending_tab_title", R.string.websurveys_pending_tab_title)

    open fun getCompletedTabTitle(): String =
            Settings.requireString("SEMANTICS_websurveys_completed_tab_title", R.string.websurveys_completed_tab_title)

    open fun getPendingEmptyTitle(): String =
            Settings.requireString("SEMANTICS_websurveys_pending_empty_title", R.string.websurveys_pending_empty_title)

    open fun getPendingEmptySubtitle(): String =
            Settings.requireString("SEMANTICS_websurveys_pending_empty_subtitle", R.string.websurveys_pending_empty_subtitle)

    /**
     * Images are nullable. When one is null and passed on to showDefaultEmptyView, the icon is
     * hidden rather than left blank.
     */
    open fun getPendingEmptyImage(): Drawable? =
            ThemeUtils.DrawableBuilder.fromKey("websurveys_pending_empty_image").build()

    open fun getCompletedEmptyTitle(): String =
            Settings.requireString("SEMANTICS_websurveys_completed_empty_title", R.string.websurveys_completed_empty_title)

    open fun getCompletedEmptySubtitle(): String =
            Settings.requireString("SEMANTICS_websurveys_completed_empty_subtitle", R.string.websurveys_completed_empty_subtitle)

    open fun getCompletedEmptyImage(): Drawable? =
            ThemeUtils.DrawableBuilder.fromKey("websurveys_completed_empty_image").build()

    /**
     * Like the login group below, the error title, subtitle, button title and image match the four
     * display arguments of showDefaultEmptyView.
     */
    open fun getErrorTitle(): String =
            Settings.requireString("SEMANTICS_websurveys_error_title", R.string.websurveys_error_title)

    open fun getErrorSubtitle(): String =
            Settings.requireString("SEMANTICS_websurveys_error_subtitle", R.string.websurveys_error_subtitle)

    open fun getErrorButtonTitle(): String =
            Settings.requireString("SEMANTICS_websurveys_error_button_title", R.string.websurveys_error_button_title)

    open fun getErrorImage(): Drawable? =
            ThemeUtils.DrawableBuilder.fromKey("websurveys_error_image").build()

    open fun isOpenExternally(): Boolean =
            Settings.getBoolean("CONFIG_android_websurveys_open_externally", false)

    open fun getLoginTitle(): String =
            Settings.requireString("SEMANTICS_websurveys_login_title", R.string.websurveys_login_title)

    open fun getLoginSubtitle(): String =
            Settings.requireString("SEMANTICS_websurveys_login_subtitle", R.string.websurveys_login_subtitle)

    open fun getLoginButtonTitle(): String =
            Settings.requireString("SEMANTICS_websurveys_login_button_title", R.string.websurveys_login_button_title)

    open fun getLoginImage(): Drawable? =
            ThemeUtils.DrawableBuilder.fromKey("websurveys_login_image").build()
}
