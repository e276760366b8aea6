package com.selbero.azimov.events.stream;

/**
 * Posted on the bus when the attendee sends a live-stream message (SendMessageFragment).
 */
public class MessagePostedEvent {
}
