package com.selbero.azimov.events;

import com.selbero.azimov.types.FavoriteStatus;

/**
 * One event's access inputs plus its resolved status. The serial becomes the id of its row in the
 * Allowed table.
 */
public class AccessEntry
{
    private final long serial;
    /**
     * Raw strings from the event row; they are passed to the resolver through the getters.
     */
    private final String effect, restriction;

    // assume enabled status to start with
    private FavoriteStatus access = FavoriteStatus.enabled;

    /**
     * Parameter order is restriction, then effect.
     */
    public AccessEntry(final long serial, final String restriction, final String effect)
    {
        this.serial = serial;
        this.restriction = restriction;
        this.effect = effect;
    }

    /**
     * Return the Allowed column value
     */
    public int getAccessValue() { return access.getColumnValue(); }

    /**
     * Return the access effect
     */
    public String getEffect() { return this.effect; }

    /**
     * Return the restrictions
     */
    public String getRestriction() { return this.restriction; }

    /**
     * Return the serial
     */
    public long getSerial() { return this.serial; }

    /**
     * Return the type of access restriction
     */
    public String getType() { return "event"; }

    /**
     * Set the access state
     */
    public void setAccess(final FavoriteStatus access)
    {
        // Until this is called, getAccessValue reports the enabled status.
        this.access = access;
    }
}
