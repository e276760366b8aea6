/*
 * Holds a tag's id and display name; the constructor takes the id first, then the name.
 */
package com.pritelor.core.fragment.tags;

public class Tag {

    private String tagName;
    private String tagId;

    public Tag(String tagId, String tagName) {
        this.tagName = tagName;
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public String getTagId() {
        return tagId;
    }
}
