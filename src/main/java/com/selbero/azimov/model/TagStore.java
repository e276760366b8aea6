package com.selbero.azimov.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.pritelor.database.attendee.DatabaseAccessKt;
import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.contracts.SelectableItem;
import com.selbero.azimov.events.AttendeeTag;

import net.sqlcipher.database.SQLiteDatabase;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The attendee's chosen tags (ids kept per event key in preferences) and the attendees linked to a
 * tag (attendee_tag_links of the attendee database).
 */
public class TagStore {

    private static final String KEY_SELECTED = "selected_tags_";
    private static final String KEY_EVENT = "selected_tags_event";

    private final SharedPreferences prefs = Controller.getAppContext().getSharedPreferences(SyncedTagStore.PREFS, 0);

    /**
     * The selected tags of the event, each marked selected. The event key is remembered for saveTags.
     */
    public Collection<SelectableItem> loadSelectedTags(String eventKey) {
        prefs.edit().putString(KEY_EVENT, eventKey).apply();
        List<SelectableItem> tags = new ArrayList<>();
        String ids = prefs.getString(KEY_SELECTED + eventKey, "");
        if (!TextUtils.isEmpty(ids)) {
            for (String id : ids.split(",")) {
                AttendeeTag tag = new AttendeeTag(id);
                tag.setSelected(true);
                tags.add(tag);
            }
        }
        return tags;
    }

    /**
     * Stores the ids of the selected tags among the given ones, for the event last loaded.
     */
    public void saveTags(Collection<SelectableItem> tags) {
        StringBuilder ids = new StringBuilder();
        for (SelectableItem tag : tags) {
            if (tag.isSelected()) {
                if (ids.length() > 0) ids.append(",");
                ids.append(tag.getId());
            }
        }
        prefs.edit().putString(KEY_SELECTED + prefs.getString(KEY_EVENT, "-1"), ids.toString()).apply();
    }

    /**
     * Loads the serials (column 0) of the attendees that carry the tag.
     */
    public SqlCursorLoader createTaggedSerialsLoader(SelectableItem tag) {
        Context context = Controller.getAppContext();
        SQLiteDatabase db = DatabaseAccessKt.getSqliteDatabase();
        if (db == null || tag == null) {
            return SqlCursorLoader.createEmpty(context);
        }
        QueryBuilder query = new QueryBuilder();
        query.setSql("SELECT attendee FROM attendee_tag_links WHERE tag = ?");
        query.addArg(tag.getId());
        return new SqlCursorLoader(context, query, db);
    }
}
