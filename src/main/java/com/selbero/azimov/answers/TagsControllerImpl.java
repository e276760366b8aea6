/*
 * Keeps an insertion-ordered set of tags for one event key, loaded from TagStore at construction.
 * Removing a tag only clears its selected flag, and adding one already present sets the flag
 * again. Every add or remove sends the whole set to each registered listener, and getItems filters
 * the set to selected tags. clear saves the set locally and pushes the selected ids to the profile
 * service, recording them as synced when the push reports success, while createLoader builds a
 * relevance-ranked tag search.
 */
package com.selbero.azimov.answers;

import android.content.Context;

import com.pritelor.database.attendee.DatabaseAccessKt;
import com.selbero.azimov.Controller;
import com.selbero.azimov.contracts.SelectableItem;
import com.selbero.azimov.contracts.SelectionConsumer;
import com.selbero.azimov.contracts.SelectionManager;
import com.selbero.azimov.model.TagStore;
import com.selbero.azimov.model.SyncedTagStore;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.LogUtil;

import app.config.SettingsKt;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps track of the selected tags, notifies listeners and syncs the selection.
 */
public class TagsControllerImpl implements SelectionManager {

    /**
     * Deselected tags stay in the set, so it never shrinks while the controller lives.
     */
    private Set<SelectableItem> tags = new LinkedHashSet<>();
    private List<SelectionConsumer> listeners = new ArrayList<>();
    private String eventKey;

    public TagsControllerImpl(String eventKey) {
        this.eventKey = eventKey;
        // load the selected tags
        loadTags();
    }

    /**
     * Runs synchronously from the constructor.
     */
    private void loadTags() {
        TagStore myTags = new TagStore();

        Collection<SelectableItem> loadedTags = myTags.loadSelectedTags(this.eventKey);
        tags.addAll(loadedTags);
    }

    /**
     * Listeners get the live set, deselected items included. A listener must not add or remove
     * listeners inside update, since this list is being iterated.
     */
    private void notifyListeners() {
        for (SelectionConsumer listener : listeners) {
            listener.update(tags);
        }
    }

    @Override
    public void removeListener(SelectionConsumer listener) {
        // remove it
        listeners.remove(listener);
    }

    @Override
    public Collection<SelectableItem> getItems() {
        // Returns a new list in set order, so callers can change it without affecting the
        // selection.
        Collection<SelectableItem> collectedTags = new ArrayList<>();
        for (SelectableItem tag : tags) {
            if (tag.isSelected()) {
                collectedTags.add(tag);
            }
        }
        return collectedTags;
    }

    @Override
    public androidx.loader.content.CursorLoader createLoader(String text) {
        Context context = Controller.getAppContext();
        SQLiteDatabase db = DatabaseAccessKt.getSqliteDatabase();
        if (db == null) {
            return SqlCursorLoader.createEmpty(context);
        }

        // construct a relevance query for the search
        QueryBuilder query = new QueryBuilder();
        // LIKE(x, tag) is SQLite's tag LIKE x, which gives 1 or 0, so bonus sums the weights of
        // every pattern that matches. For the text art, the tag art scores 300+75+50+25 = 450, art
        // history scores 140+75+25 = 240 and modern art scores 80+50+25 = 155. The WHERE clause
        // keeps only tags containing the text, and ties sort by tag, then serial.
        query.setSql("SELECT serial as _id, LIKE(?, tag) * 300 + LIKE(?, tag) * 140 + LIKE(?, tag) * 120 + LIKE(?, tag) * 80 + LIKE(?, tag) * 75 + LIKE(?, tag) * 50 + LIKE(?, tag) * 25 + 0 AS bonus FROM tag WHERE ((tag LIKE ?)) ORDER BY bonus DESC, tag ASC, serial ASC LIMIT ?");
        query.addArg(text);
        query.addArg(text + " %");
        query.addArg("% " + text + " %");
        query.addArg("% " + text);
        query.addArg(text + "%");
        query.addArg("%" + text);
        query.addArg("%" + text + "%");
        query.addArg("%" + text + "%");
        // Row limit from settings, bound to LIMIT.
        query.addArg(SettingsKt.getAddTagsSearchLimit());

        return new SqlCursorLoader(context, query, db);
    }

    @Override
    public boolean hasItems() {
        return !getItems().isEmpty();
    }

    @Override
    public void removeItem(SelectableItem tag) {

        // Every entry with a matching id is deselected, and listeners are notified even when none
        // matched.
        for (SelectableItem sic : tags) {
            if (sic.getId().equals(tag.getId())) {
                sic.setSelected(false);
            }
        }

        notifyListeners();
    }

    @Override
    public void clear() {
        // persist it
        TagStore myTags = new TagStore();
        // All tags are saved, deselected ones included; only selected ids go into the payload.
        myTags.saveTags(tags);

        // build the tags list
        StringBuilder payloadTags = new StringBuilder();
        JSONArray selectedTags = new JSONArray();
        for (SelectableItem tag : getItems()) {
            if (payloadTags.length() > 0) {
                payloadTags.append(",");
            }
            selectedTags.put(tag.getId());
            payloadTags.append(tag.getId());
        }
        // Example: selected ids 3 and 9 give tagIds "3,9", and the same ids fill the tags array.
        final String tagIds = payloadTags.toString();

        // push it
        JSONObject body = new JSONObject();
        try {
            body.put("tags", selectedTags);
            // Synced ids are stored only when the callback receives true; null or false leaves the
            // stored synced value untouched by this code.
            AttendeeApi.getInstance().pushProfileUpdates(body, aBoolean -> {
                if (aBoolean != null && aBoolean) {
                    SyncedTagStore mt = new SyncedTagStore();
                    mt.saveSyncedTags(tagIds);
                }
            });
        } catch (JSONException e) {
            LogUtil.logVerbose("TagsControllerImpl", e.getMessage());
        }
    }

    @Override
    public void addListener(SelectionConsumer listener) {
        listeners.add(listener);
    }

    @Override
    public void addItem(SelectableItem tag) {
        // this may be an attempt to re-select an existing tag
        // in which case its selected value would be changed
        if (!tags.add(tag)) {
            // item exists but has been deselected
            // re-enable selection

            for (SelectableItem sic : tags) {
                if (sic.getId().equals(tag.getId())) {
                    sic.setSelected(true);
                }
            }
        }

        notifyListeners();
    }
}
