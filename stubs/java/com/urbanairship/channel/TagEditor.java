/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls. Collects tag edits and hands them over on apply().
 */
package com.urbanairship.channel;

import java.util.HashSet;
import java.util.Set;

public abstract class TagEditor {
    private final Set<String> add = new HashSet<>();
    private final Set<String> remove = new HashSet<>();
    private boolean clear;

    public TagEditor addTag(String tag) { remove.remove(tag); add.add(tag); return this; }

    public TagEditor addTags(Set<String> tags) { remove.removeAll(tags); add.addAll(tags); return this; }

    public TagEditor removeTag(String tag) { add.remove(tag); remove.add(tag); return this; }

    public TagEditor removeTags(Set<String> tags) { add.removeAll(tags); remove.addAll(tags); return this; }

    public TagEditor clear() { clear = true; add.clear(); remove.clear(); return this; }

    public void apply() { onApply(clear, add, remove); }

    protected abstract void onApply(boolean clear, Set<String> add, Set<String> remove);
}
