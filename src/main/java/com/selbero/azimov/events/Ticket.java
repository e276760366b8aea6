package com.selbero.azimov.events;

/**
 * One ticket of the tickets availability feed (TicketApi): picture, link text, its colour and the
 * url the link opens.
 */
public class Ticket {
    public final String picture;
    public final String text;
    public final int textColor;
    public final String url;

    public Ticket(String picture, String text, int textColor, String url) {
        this.picture = picture;
        this.text = text;
        this.textColor = textColor;
        this.url = url;
    }
}
