/*
 * Stand-in for the Urban Airship SDK (com.urbanairship, not served on Maven Central): only the members the
 * app calls. Holds the messages delivered to it and tells its listeners.
 */
package com.urbanairship.messagecenter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Inbox {
    private final List<Message> messages = new CopyOnWriteArrayList<>();
    private final List<InboxListener> listeners = new CopyOnWriteArrayList<>();

    /** Newest first. */
    public List<Message> getMessages() {
        List<Message> list = new ArrayList<>(messages);
        list.sort((a, b) -> b.getSentDate().compareTo(a.getSentDate()));
        return list;
    }

    public int getUnreadCount() {
        int count = 0;
        for (Message message : messages) {
            if (!message.isRead()) count++;
        }
        return count;
    }

    public Message getMessage(String messageId) {
        for (Message message : messages) {
            if (message.getMessageId().equals(messageId)) return message;
        }
        return null;
    }

    public void addListener(InboxListener listener) { listeners.add(listener); }

    /** Delivers a received message. */
    public void addMessage(Message message) {
        messages.add(message);
        notifyUpdated();
    }

    void notifyUpdated() {
        for (InboxListener listener : listeners) listener.onInboxUpdated();
    }
}
