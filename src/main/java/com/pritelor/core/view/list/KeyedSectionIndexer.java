/*
 * Maps list positions to sections and back. An element's section is where the upper-cased first
 * character of its key sits in the sections string. Null, empty or unmatched keys go to section 0.
 * Items are held in a copy that is set whole or appended to, and lookups scan it in order. The
 * results hold only when items are sorted by section.
 */
package com.pritelor.core.view.list;

import java.util.ArrayList;
import java.util.List;

/**
 * Indexes list elements by the first character of their key against a fixed string of sections (the
 * first section takes keys that match no other, e.g. "#" for digits).
 */
public abstract class KeyedSectionIndexer<E> implements ListSectionIndexer<List<E>> {
    private final String sections;
    private final List<E> items = new ArrayList<>();

    protected KeyedSectionIndexer(String sections) {
        this.sections = sections;
    }

    protected abstract String getSectionKey(E element);

    private int sectionOf(E element) {
        final String key = getSectionKey(element);
        // With sections "#ABC", the key "banana" gives 'B' at index 2. "7up" matches nothing, and
        // the -1 becomes 0 on the next line.
        final int index = key == null || key.isEmpty() ? -1 : sections.indexOf(Character.toUpperCase(key.charAt(0)));
        return Math.max(index, 0);
    }

    @Override
    public void setItems(List<E> newItems) {
        // Copies the elements, so later changes to the caller's list do not reach the index.
        items.clear();
        items.addAll(newItems);
    }

    @Override
    public void addItems(List<E> newItems) {
        items.addAll(newItems);
    }

    @Override
    public Object[] getSections() {
        final Object[] result = new Object[sections.length()];
        for (int i = 0; i < result.length; i++) result[i] = String.valueOf(sections.charAt(i));
        return result;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < items.size(); i++) {
            // Returns the first element at or past the section, so a section with no items jumps
            // to the next one that has items.
            if (sectionOf(items.get(i)) >= sectionIndex) return i;
        }
        // If no element reaches the section, this is the last position; an empty list gives 0.
        return Math.max(items.size() - 1, 0);
    }

    @Override
    public int getSectionForPosition(int position) {
        // Positions outside the list map to section 0.
        return position < 0 || position >= items.size() ? 0 : sectionOf(items.get(position));
    }
}
