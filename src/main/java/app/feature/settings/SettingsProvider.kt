package app.feature.settings

import app.analytics.AnalyticsComponent
import app.feature.Feature
import com.selbero.azimov.Settings
import com.selbero.azimov.model.GlobalPreferences

/**
 * The terms of use: the page that shows them (the path), whether the user still has to accept them,
 * and the settings that hold the lazy initializers (analytics among them) back until then.
 */
open class SettingsProvider(private val analytics: AnalyticsComponent) : Feature {

    override val path: String
        get() = Settings.getString("CONFIG_terms_of_use_url", "") ?: ""

    open val termsAcceptance: TermsAcceptance = TermsAcceptance()

    /**
     * Enabled while the terms still wait for acceptance.
     */
    open val settings: TermsAcceptance
        get() = termsAcceptance

    inner class TermsAcceptance {
        /**
         * Acceptance is asked only when a terms page is configured and was not accepted before.
         */
        fun isAcceptanceRequired(): Boolean = path.isNotEmpty() &&
                !GlobalPreferences.getInstance().getBoolean(ACCEPTED_KEY, false)

        fun isEnabled(): Boolean = isAcceptanceRequired()
    }

    companion object {
        const val ACCEPTED_KEY = "com.pritelor.screen.tos.PREF_TERMS_OF_SERVICE_ACCEPTED"
    }
}
