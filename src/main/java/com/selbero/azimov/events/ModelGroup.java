/*
 * Groups data objects, each wrapped in a Link, with an owner held weakly so the group does not
 * keep it alive. Callers get a copy of the link list and can look up a link by model equality or
 * test for a model of an exact class.
 */
package com.selbero.azimov.events;

import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.favorites.FavoriteStatus;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ModelGroup {
    private List<Link> entries = new ArrayList<Link>();
    public final WeakReference<Object> owner;

    public static class Link {
        public final DataObject model;

        public Link(final DataObject model) {
            this.model = model;
        }
    }

    public ModelGroup(final FavoriteStatus type, final DataObject model, final Object owner) {
        // Starts the group with a single link around the given model.
        this.entries.add(new Link(model));
        this.owner = new WeakReference<Object>(owner);
    }

    public ModelGroup(final FavoriteStatus type, final DataObject model) {
        // The owner reference then always returns null.
        this(type, model, null);
    }

    public ModelGroup(final List<Link> entries, final Object owner) {
        if (entries != null) {
            // The given list is kept as is, not copied, so later changes to it show up here; a
            // null list leaves the empty default.
            this.entries = entries;
        }
        this.owner = new WeakReference<Object>(owner);
    }

    public List<Link> getEntries() {
        // A shallow copy: adding or removing links on it leaves the group unchanged, but the Link
        // objects are shared.
        return new ArrayList<Link>(entries);
    }

    public Link findEntry(final DataObject model) {
        for (int i = 0; i < entries.size(); i++) {
            Link l = entries.get(i);
            // Returns the first link whose model equals the argument, or null when none matches;
            // links with a null model are skipped.
            if (l.model != null && l.model.equals(model)) {
                return l;
            }
        }
        return null;
    }

    public boolean hasEntryOfType(final Class<?> clazz) {
        for (int i = 0; i < entries.size(); i++) {
            Link l = entries.get(i);
            if (l != null &&
                l.model != null &&
                l.model.getClass().equals(clazz)) {
                return true;
            }
        }

        return false;
    }

}
