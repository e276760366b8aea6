package com.selbero.azimov.model;

/**
 * A downloadable document of a detail row: file name (its title), id, display size (its
 * description) and download URL.
 */
public class Document {

    private final String name;
    private final String identifier;
    private final String size;
    private String url;

    public Document(String name, String identifier, String size) {
        this.name = name;
        this.identifier = identifier;
        this.size = size;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getDescription() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
