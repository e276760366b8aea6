package com.pritelor.multievent.view;

/** An event row of the catalog list: the event's id, its texts and images. */
public class MediaItem implements ListItem {
    private final String id, title, subtitle, imageUrl, thumbnailUrl;

    public MediaItem(String id, String title, String subtitle, String imageUrl, String thumbnailUrl) {
        this.id = id;
        this.title = title;
        this.subtitle = subtitle;
        this.imageUrl = imageUrl;
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getId() { return id; }
    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getImageUrl() { return imageUrl; }
    public String getThumbnailUrl() { return thumbnailUrl; }
}
