package com.selbero.azimov.model;

import android.database.Cursor;
import android.text.TextUtils;

import com.selbero.azimov.agenda.QueryBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The sections of an item's detail page: the rows of details_display for its display type, and
 * the section styles they name.
 */
public final class Share {

    private Share() {
    }

    /**
     * A style a row or a section is shown in.
     */
    public interface ShareChannelType {
    }

    /**
     * The section styles the app builds itself (lower-case names in details_display.style), the
     * link row styles of data extensions and the share channels.
     */
    public enum ShareChannel implements ShareChannelType {
        HEADER, APP_LINK, ATTACHMENTS, ATTENDEES, BUTTONS, CATEGORIES, COLORED_LABEL, SUB_VENUES,
        CHILDREN, DATE_RANGE, EDIT_NAME, EDIT_FIELDS, RELATED, EVENTS, SPONSORS, EVENT_TYPES,
        TICKETS, FRIENDS_FAVORITES, FAVORITE, FRIENDS, IMAGE, CHILD_TYPES, MAP, MESSAGES, NOTES,
        POLLS, REMINDER, SHARE, TAGS, ATTENDEE_FAVORITES, VENUE_INFO, DATA_EXTENSIONS,
        ACTION_EMAIL, ACTION_FACEBOOK, ACTION_LINKEDIN, ACTION_PHONE, ACTION_TWITTER, ACTION_WEB,
        DEEP_LINK, DEEP_LINK_FIX, DESCRIPTION_SHOW_MORE, DOCUMENTS, EMBEDDED_WEBSITE, FEEDBACK,
        GOOGLE_PLAY, LINK_REPLACE, MUSIC, OPEN_EXTERNAL_ANDROID, QUESTION, VIDEO,
        SHARE_LINKEDIN, SHARE_EMAIL, SHARE_SMS;

        public String getStyle() {
            return name().toLowerCase(Locale.US);
        }

        public static List<String> getAllStyles() {
            List<String> styles = new ArrayList<>();
            for (ShareChannel channel : values()) {
                styles.add(channel.getStyle());
            }
            return styles;
        }
    }

    /**
     * Reads a style name; build() gives its ShareChannel, null for a style the app does not know.
     */
    public static class Style {
        private final String style;

        public Style(String style) {
            this.style = style;
        }

        public ShareChannel build() {
            if (TextUtils.isEmpty(style)) {
                return null;
            }
            try {
                return ShareChannel.valueOf(style.toUpperCase(Locale.US));
            } catch (IllegalArgumentException e) {
                return null;
            }
        }
    }

    /**
     * The section rows of the item, in order: _id, title, style, data_extension_key, options,
     * type, serial.
     *
     * @param displayType the display type; null for the item's own
     */
    public static Cursor query(DataObject item, String displayType) {
        QueryBuilder query = new QueryBuilder("SELECT rowid AS _id, title, style, data_extension_key,"
                + " options, type, rowid AS serial FROM details_display WHERE type = ?"
                + " ORDER BY sort_order, rowid");
        query.addArg(displayType == null ? item.getDetailsDisplayType() : displayType);
        return DatabaseProvider.getDatabase().query(query);
    }
}
