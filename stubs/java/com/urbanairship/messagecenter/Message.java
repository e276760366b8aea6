/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls.
 */
package com.urbanairship.messagecenter;

import android.os.Bundle;

import java.util.Date;

public class Message {
    private final String messageId;
    private final String title;
    private final Bundle extras;
    private final Date sentDate;
    private final Long expirationDateMS;
    private boolean read;
    private boolean deleted;

    public Message(String messageId, String title, Bundle extras, Date sentDate, Long expirationDateMS) {
        this.messageId = messageId;
        this.title = title;
        this.extras = extras;
        this.sentDate = sentDate;
        this.expirationDateMS = expirationDateMS;
    }

    public String getMessageId() { return messageId; }

    public String getTitle() { return title; }

    public Bundle getExtras() { return extras; }

    public Date getSentDate() { return sentDate; }

    public Long getExpirationDateMS() { return expirationDateMS; }

    public boolean isRead() { return read; }

    public boolean isDeleted() { return deleted; }

    public void markRead() {
        read = true;
        MessageCenter.shared().getInbox().notifyUpdated();
    }

    /**
     * This only sets the flag and notifies listeners, so the message stays in the inbox's list and
     * unread count. In the SDK, the inbox leaves out deleted messages.
     */
    public void delete() {
        deleted = true;
        MessageCenter.shared().getInbox().notifyUpdated();
    }
}
