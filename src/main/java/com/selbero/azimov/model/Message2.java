/*
 * A message board message: its fixed fields, pictures that can be replaced, and a comment thread
 * that can grow. The constructor turns null lists into empty ones, so likes, comments and hash
 * tags are never null. Comments are read through size and get and appended through addMessage.
 * commentCount starts from the value passed in, not from the list, and addMessage raises both by
 * one, so any gap between getCommentCount and size stays as constructed. shouldLike checks the
 * likes against the signed-in attendee id from AttendeeApi.
 */
package com.selbero.azimov.model;

import com.selbero.azimov.contracts.ContentInfo;
import com.selbero.azimov.events.PictureInfo;
import com.selbero.azimov.services.AttendeeApi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A social (message board) message: its author, text, pictures, likes, hashtags and the comments
 * of its thread (size/get/addMessage).
 */
public class Message2 implements ContentInfo {

    /** One attendee who liked a message. */
    public static class MessageLike {
        public String name;
        /**
         * shouldLike compares this with the signed-in attendee id.
         */
        public long attendeeId;
    }

    private final String uuid;
    private final String parentUuid;
    private final Attendee author;
    private final Date date;
    private final int likeCount;
    /**
     * Not final because addMessage increments it.
     */
    private int commentCount;
    /**
     * Both pictures can be replaced later through setPicture and setBigPicture.
     */
    private PictureInfo smallPicture;
    private PictureInfo largePicture;
    private final String message;
    private final List<MessageLike> likes;
    private final List<ContentItem> comments;
    private final boolean anonymous;
    private final List<String> hashTags;
    private final boolean visible;
    private final String imagePath;

    public Message2(String uuid, String parentUuid, Attendee author, Date date, int likeCount,
            int commentCount, PictureInfo smallPicture, PictureInfo largePicture, String message,
            List<MessageLike> likes, List<ContentItem> comments, boolean anonymous,
            List<String> hashTags, boolean visible, String imagePath) {
        this.uuid = uuid;
        this.parentUuid = parentUuid;
        this.author = author;
        this.date = date;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.smallPicture = smallPicture;
        this.largePicture = largePicture;
        this.message = message;
        // A non-null list is stored by reference, not copied, so later changes the caller makes to
        // it show through here.
        this.likes = likes == null ? new ArrayList<>() : likes;
        this.comments = comments == null ? new ArrayList<>() : comments;
        this.anonymous = anonymous;
        this.hashTags = hashTags == null ? new ArrayList<>() : hashTags;
        this.visible = visible;
        this.imagePath = imagePath;
    }

    @Override
    public String getName() {
        return message;
    }

    @Override
    public String getUrl() {
        // The ContentInfo url of a message is its uuid, not a web address.
        return uuid;
    }

    @Override
    public Date getDate() {
        return date;
    }

    public String getUuid() {
        return uuid;
    }

    public String getParentUuid() {
        return parentUuid;
    }

    /** The author's serial, -1 without an author. */
    public long getAuthorId() {
        // A message with a null author gives -1, so callers can test for that instead of null.
        return author == null ? -1L : author.getSerial();
    }

    public long getOwnerId() {
        return getAuthorId();
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public PictureInfo getSmallPicture() {
        return smallPicture;
    }

    /**
     * Same field as getSmallPicture; setPicture replaces what both return.
     */
    public PictureInfo getPicture() {
        return smallPicture;
    }

    public void setPicture(PictureInfo picture) {
        smallPicture = picture;
    }

    public PictureInfo getLargePicture() {
        return largePicture;
    }

    public PictureInfo getBigPicture() {
        return largePicture;
    }

    public void setBigPicture(PictureInfo picture) {
        largePicture = picture;
    }

    public String getMessage() {
        return message;
    }

    public List<MessageLike> getLikes() {
        return likes;
    }

    public List<String> getHashTags() {
        return hashTags;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public boolean isNotAnonymous() {
        return !anonymous;
    }

    /**
     * Same as isNotAnonymous.
     */
    public boolean isAttributed() {
        return !anonymous;
    }

    public boolean isVisible() {
        return visible;
    }

    public String getImagePath() {
        return imagePath;
    }

    /** True when the signed-in attendee is among the likes, so the message is liked locally. */
    public boolean shouldLike() {
        // Scans the likes in order and stops at the first entry whose attendeeId matches. An empty
        // likes list gives false.
        final long me = AttendeeApi.getInstance().getAttendeeId();
        for (MessageLike like : likes) {
            if (like.attendeeId == me) {
                return true;
            }
        }
        return false;
    }

    /** Number of comments held. */
    public int size() {
        // Counts only the comments held in the list, which can differ from getCommentCount.
        return comments.size();
    }

    public ContentItem get(int index) {
        return comments.get(index);
    }

    public void addMessage(ContentItem comment) {
        comments.add(comment);
        // Keeps the count in step with the list for comments added on this object.
        commentCount++;
    }
}
