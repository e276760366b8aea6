package app.recommendations.cell

import android.view.View
import app.component.shortcut.ProductManager
import com.pritelor.library.feature.recommendations.DrawableIds
import com.pritelor.library.feature.recommendations.StringIds
import recommendations.app.RecommendationsAppComponent
import app.matches.feature.ActionStrings
import com.selbero.azimov.agenda.ActionDispatcher
import com.selbero.azimov.events.NavigationRequest
import com.selbero.azimov.services.AttendeeApi

/**
 * Model for the action row shown with the matches
 */
sealed class ActionRow {

    /**
     * Default row state, content is hidden completely
     */
    class DefaultActionRow : ActionRow(flags = 1)

    /**
     * Row showing the rating button state
     *
     * @param semantics the view content
     * @param listener the click listener
     */
    class TextActionRow(semantics: ActionStrings, listener: View.OnClickListener?): ActionRow(title = semantics.emptyViewNoResultsTitle,
            value = semantics.emptyViewLoginSubtitle,
            textRes = StringIds.textAction,
            listener = listener)

    /**
     * Row showing the match now state
     *
     * @param semantics the view content
     * @param listener the click listener
     */
    class IconActionRow(semantics: ActionStrings, listener: View.OnClickListener?): ActionRow(iconRes = DrawableIds.registrationIcon,
            title = semantics.emptyViewNoResultsTitle,
            value = semantics.attendeesPermissionViewSubtitle,
            textRes = StringIds.registrationAction,
            listener = listener)

    /**
     * Row showing a header label
     *
     * @param semantics the view content
     */
    class HeaderActionRow(semantics: ActionStrings): ActionRow(title = semantics.emptyViewNoResultsTitle,
            value = semantics.tagBadgeTitle)

    /**
     * Row to open settings
     *
     * @param semantics the view content
     */
    class SettingsActionRow(semantics: ActionStrings, listener: View.OnClickListener?): ActionRow(title = semantics.emptyViewNoResultsTitle,
            value = semantics.noPermissionAttendeeList,
            textRes = StringIds.settingsAction,
            listener = listener)

    /**
     * Row showing a static label
     *
     * @param semantics the view content
     */
    class LabelActionRow(semantics: ActionStrings): ActionRow(iconRes = DrawableIds.labelIcon,
            title = semantics.emptyViewNoResultsTitle,
            value = semantics.descriptionMatches)

    /**
     * Row showing a clickable label
     *
     * @param semantics the view content
     * @param listener the click listener
     */
    class ListenerActionRow(semantics: ActionStrings, listener: View.OnClickListener?): ActionRow(iconRes = DrawableIds.labelIcon,
            title = semantics.emptyViewNoResultsTitle,
            value = semantics.descriptionMatches,
            textRes = StringIds.labelAction,
            listener = listener)

    /**
     * Icon resource, visible for the views to reference
     */
    val iconRes: Int

    /**
     * Visible title, visible for the views to reference
     */
    val title: String?

    /**
     * Visible text, visible for the views to reference
     */
    val value: String?

    /**
     * Action placeholder text, visible for the views to reference
     */
    val textRes: Int

    /**
     * Click listener, visible for the views to reference
     */
    val listener: View.OnClickListener?

    /**
     * Bitwise row specification flags
     */
    val flags: Int

    /**
     * Creates row model instance
     * @param iconRes the icon resource id
     * @param title the title, defaults to empty
     * @param value the value, defaults to empty
     * @param textRes the text resource id, refers to an action text
     * @param listener the click listener
     * @param flags the bitwise spec, prevents displaying
     */
    constructor(iconRes: Int = DrawableIds.actionIcon,
                title: String? = null,
                value: String? = null,
                textRes: Int = StringIds.textAction,
                listener: View.OnClickListener? = null,
                flags: Int = 0) {

        // Rows that don't override them get actionIcon and textAction. HeaderActionRow, for
        // example, also has no listener.
        this.iconRes = iconRes
        this.title = title
        this.value = value
        this.textRes = textRes
        this.listener = listener
        // Only DefaultActionRow sets a non-zero value (1), which marks the row as not displayed.
        // Every other row uses 0.
        this.flags = flags
    }

    /**
     * Builder for getting the right ActionRow model instance
     * @param semantics the action semantics provider
     */
    class ActionRowBuilder(private val semantics: ActionStrings) {

        /**
         * Click listener for the settings row
         */
        private object SettingsClickListener : View.OnClickListener {

            override fun onClick(v: View?) {
                    // This opens the settings screen. It is used only by SettingsActionRow.
                    ActionDispatcher.post(NavigationRequest("/settings"))
                }
        }

        /** Recommendation preferences, settings */
        private val settings = ProductManager.getInstance().getComponent(RecommendationsAppComponent::class.java)
                .getSettings()

        /** Attendee API, used to query the attendee state */
        private var attendeeApi = AttendeeApi.getInstance()

        /**
         * Flag set through [setOrganizer]
         */
        private var hasSettings : Boolean = false

        /**
         * Whether the settings show the add tags button
         */
        private var organizer: Boolean = settings.showAddTagsButton()

        /**
         * Indicates whether the feature is pinned on the parent screen
         */
        private var pinned: Boolean = false

        /**
         * Click listener to handle interactions
         */
        private var clickListener: View.OnClickListener? = null

        /**
         * Replaces the API instance
         *
         * @param api the instance of the API class
         * @return the builder
         */
        fun withAttendeeApi(api: AttendeeApi): ActionRowBuilder {
            // This replaces the instance taken at construction, and takes effect only if called
            // before build().
            attendeeApi = api
            return this
        }

        /**
         * Sets whether the user is organizer
         *
         * @param organizer is the user organizer in the attendee model
         * @return the builder
         */
        fun setOrganizer (organizer: Boolean) : ActionRowBuilder {
            // The argument is stored in hasSettings. organizer keeps the showAddTagsButton() value
            // read when the builder was created.
            this.hasSettings = organizer
            return this
        }

        /**
         * Sets whether the feature is pinned
         *
         * @param pinned is the parent window pinning the view
         * @return the builder
         */
        fun setPinned(pinned: Boolean): ActionRowBuilder {
            this.pinned = pinned
            return this
        }

        /**
         * Click listener for interactions
         *
         * @param listener the onClickListener
         * @return the builder
         */
        fun setClickListener(listener: View.OnClickListener): ActionRowBuilder {
            this.clickListener = listener
            return this
        }

        /**
         * Builds the row model
         * @return the row instance
         */
        fun build(): ActionRow {
            // The branches are checked in order and the first match wins. Attendee presence comes
            // first, then registration.
            return if (!attendeeApi.hasAttendee()) {

                TextActionRow(semantics, clickListener)

            } else if (attendeeApi.isRegistrationRequired()) {

                IconActionRow(semantics, clickListener)

            } else {

                // Controls the visibility logic
                if (hasSettings && !pinned) {
                    // With settings and no pinning, only the header shows, even if the profile is
                    // hidden.
                    HeaderActionRow(semantics)
                } else if(hasSettings && attendeeApi.isProfileHidden()) {
                    // A pinned view with a hidden profile gets the fixed settings listener.
                    // clickListener is ignored here.
                    SettingsActionRow(semantics = semantics, listener = SettingsClickListener)
                } else if(!organizer && (!hasSettings || attendeeApi.hasSyncToken())) {
                    // This row shows when the add-tags button is off and there are no settings or
                    // a sync token exists.
                    LabelActionRow(semantics)
                } else if(hasSettings && !attendeeApi.hasSyncToken()) {
                    // This is reached with settings but no sync token, giving the hidden default
                    // row.
                    DefaultActionRow()
                } else {
                    // This is reached only when organizer is true and there are no settings or a
                    // sync token exists. The listener is attached only with settings.
                    ListenerActionRow(semantics = semantics, listener = if (hasSettings) clickListener else null)
                }
            }
        }
    }
}
