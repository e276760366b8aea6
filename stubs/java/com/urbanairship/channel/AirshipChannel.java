/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls. Keeps the channel's tags; the id is made once.
 */
package com.urbanairship.channel;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;

public class AirshipChannel {
    private final String id = UUID.randomUUID().toString();
    private final Set<String> tags = new LinkedHashSet<>();

    public String getId() { return id; }

    public synchronized Set<String> getTags() { return Collections.unmodifiableSet(new LinkedHashSet<>(tags)); }

    public TagEditor editTags() {
        return new TagEditor() {
            @Override
            protected void onApply(boolean clear, Set<String> add, Set<String> remove) {
                synchronized (AirshipChannel.this) {
                    if (clear) tags.clear();
                    tags.removeAll(remove);
                    tags.addAll(add);
                }
            }
        };
    }
}
