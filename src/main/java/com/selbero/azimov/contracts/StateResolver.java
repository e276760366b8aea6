/*
 * Turns an AccessEntry into a FavoriteStatus. getState first asks the subclass whether the entry
 * is active, then resolveState reads the entry's effect string. Because getState is final,
 * subclasses supply only isActive and cannot change that order.
 */
package com.selbero.azimov.contracts;

import androidx.annotation.NonNull;

import com.selbero.azimov.types.FavoriteStatus;
import com.selbero.azimov.events.AccessEntry;

public abstract class StateResolver {

    @NonNull
    protected FavoriteStatus resolveState(@NonNull final AccessEntry entry, boolean active)
    {
        final String effect = entry.getEffect();
        // Starting value for every path. An unknown or null effect matches no branch, so the
        // result stays enabled.
        FavoriteStatus status = FavoriteStatus.enabled;
        if(active)
        {
            // For an active entry the effect applies directly: "enabled" gives enabled, "disabled"
            // gives disabled, and "visible" stays enabled.
            if("enabled".equals(effect))
            {
                status = FavoriteStatus.enabled;
            } else if("disabled".equals(effect))
            {
                status = FavoriteStatus.disabled;
            } else if("visible".equals(effect))
            {
                // visible keeps the enabled state
            }
        } else {
            // For an inactive entry the effect inverts: "enabled" gives disabled, "visible" gives
            // invisible, and "disabled" stays enabled. For example, an entry whose effect is
            // "visible" and that isActive rejects resolves to invisible.
            if("enabled".equals(effect))
            {
                status = FavoriteStatus.disabled;
            } else if("disabled".equals(effect))
            {
                // disabled keeps the enabled state
            } else if("visible".equals(effect))
            {
                status = FavoriteStatus.invisible;
            }
        }

        return status;
    }

    @NonNull
    public final FavoriteStatus getState(@NonNull final AccessEntry entry) {
        return resolveState(entry, isActive(entry));
    }

    protected abstract boolean isActive(@NonNull final AccessEntry entry);
}
