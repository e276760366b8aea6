package com.selbero.azimov.agenda;

import com.selbero.azimov.model.UserPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Hashtag helpers of the social messages: tag parsing and the stored id of the newest message
 * shown per hashtag filter.
 */
public final class FilterUtils {

    private FilterUtils() {
    }

    /** A tag runs over letters, digits and '_'; any other character ends it. */
    public static boolean isHashTagTerminator(char c) {
        return !Character.isLetterOrDigit(c) && c != '_';
    }

    /** The tags of the text, without their '#': "hi #a_1, #b" gives [a_1, b]. */
    public static List<String> extractHashTags(String text) {
        final List<String> tags = new ArrayList<>();
        for (int i = text.indexOf('#'); i >= 0; i = text.indexOf('#', i + 1)) {
            int end = i + 1;
            while (end < text.length() && !isHashTagTerminator(text.charAt(end))) {
                end++;
            }
            if (end > i + 1) {
                tags.add(text.substring(i + 1, end));
            }
        }
        return tags;
    }

    /** Preference key of the newest message uuid for a hashtag filter (null = no filter). */
    public static String getLastMessageKey(String filter) {
        return "psn_last_message_" + (filter == null ? "" : filter);
    }

    public static String getPreferenceKey(String filter) {
        return getLastMessageKey(filter);
    }

    /** True when uuid is the stored newest message of the filter. */
    public static boolean matchesStoredId(String filter, String uuid) {
        return uuid != null && uuid.equals(UserPreferences.getDefault().getString(getPreferenceKey(filter), null));
    }
}
