/*
 * An immutable value holder that implements ContentInfo: the constructor sets every field once and
 * the getters only read them back, except that the three type getters derive their values from the
 * Attendee passed as kind.
 */
package com.selbero.azimov.model;

import com.selbero.azimov.contracts.ContentInfo;

import java.util.Date;

/**
 * Provides a pretty standard implementation of ContentInfo that suits most
 * needs.
 * 
 * @see ContentInfo
 */
public class ContentItem implements ContentInfo {
    /**
     * Set only by the constructor, like identifier; no setter changes either one afterwards.
     */
    private final boolean deletable;
    private String name, description, url;
    private Attendee kind;
    private boolean starred, enabled;
    private Date date;
    private final String identifier;

    public ContentItem(String name,
            String url,
            String description,
            Attendee kind,
            boolean starred,
            Date date,
            boolean enabled,
            String identifier,
            boolean deletable) {

        super();
        this.name = name;
        this.url = url;
        this.description = description;
        this.kind = kind;
        this.starred = starred;
        this.date = date;
        this.enabled = enabled;
        this.identifier = identifier;
        this.deletable = deletable;
    }

    @Override
    public String getUrl() {
        return url;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Date getDate() {
        return date;
    }

    /**
     * kind must be non-null for this getter and the two that follow, because each one calls a
     * method on it.
     */
    public long getTypeId() {
        return kind.getSerial();
    }

    public String getTypeTitle() {
        return kind.getDescription2();
    }

    public String getTypeName() {
        return kind.name();
    }

    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the description constructor argument, not url.
     */
    public String getUrl2() {
        return description;
    }

    public boolean isStarred() {
        return starred;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public boolean isDeletable() {
        return deletable;
    }
}
