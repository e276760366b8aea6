/*
 * Turns each row of a detail page's section cursor into a section object for the page's item. The
 * style in column 2 is looked up first in the feature's section registry, and a registered
 * provider builds the section outright. Otherwise the feature maps the style to a ShareChannel,
 * and a switch picks the section class. Subclasses change only the header, through createHeader,
 * and FEEDBACK sections receive the presenter's single AnswerTracker.
 */
package com.selbero.azimov.rows;

import android.database.Cursor;

import com.selbero.azimov.answers.AnswerTracker;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Share;
import com.selbero.azimov.section.*;

import app.detail.DetailFeatureApi;
import kotlin.jvm.functions.Function3;

/**
 * Makes the sections of an item's detail page: a style registered with the feature's section
 * registry wins, otherwise the section class of the built-in style; unknown styles make none.
 */
public class DataPresenter implements RowFactory {

    protected final DataObject item;
    protected final TabHost host;
    protected final DetailFeatureApi feature;
    /**
     * One tracker per presenter, handed to every FEEDBACK section it creates, so all of them on a
     * page use the same instance.
     */
    private final AnswerTracker answers = new AnswerTracker();

    public DataPresenter(DataObject item, TabHost host, DetailFeatureApi feature) {
        this.item = item;
        this.host = host;
        this.feature = feature;
    }

    @Override
    public CursorItem createSection(Cursor c) {
        // Column 2 holds the section style; a row without one yields no section.
        String style = c.getString(2);
        if (style == null) {
            return null;
        }
        // The registry is consulted before the built-in channels, so a provider registered under a
        // style name takes that style over from the switch below.
        Function3<Cursor, TabHost, DataObject, CursorItem> provider =
                feature.getSectionRegistry().getSectionProvider(style);
        if (provider != null) {
            return provider.invoke(c, host, item);
        }
        // A style the feature does not map to a channel gives null here, and so no section.
        Share.ShareChannel channel = feature.createDetailStyle(style).build();
        if (channel == null) {
            return null;
        }
        // Every channel is built from the same cursor, host and item; only FEEDBACK also gets the
        // shared tracker.
        switch (channel) {
            // The header goes through createHeader, so a subclass can change its class without
            // repeating this switch.
            case HEADER: return createHeader(c);
            case APP_LINK: return new AppLinkItem(c, host, item);
            case ATTACHMENTS: return new AttachmentListSection(c, host, item);
            case ATTENDEES: return new AttendeesCell(c, host, item);
            case BUTTONS: return new ButtonSection(c, host, item);
            case CATEGORIES: return new CategorySection(c, host, item);
            case COLORED_LABEL: return new ColoredLabelCell(c, host, item);
            case SUB_VENUES: return new CommentSection(c, host, item);
            case CHILDREN: return new CursorLoaderCell(c, host, item);
            case DATE_RANGE: return new DateRangeCell(c, host, item);
            case EDIT_NAME: return new EditNameSection(c, host, item);
            case EDIT_FIELDS: return new EditableDataExtensionSection(c, host, item);
            case RELATED: return new EventDetailSection(c, host, item);
            case EVENTS: return new EventListSection(c, host, item);
            case SPONSORS: return new EventListSection2(c, host, item);
            case EVENT_TYPES: return new EventOrVenueSection(c, host, item);
            case TICKETS: return new EventSection(c, host, item);
            case FRIENDS_FAVORITES: return new FavoriteSection(c, host, item);
            case FAVORITE: return new FavoriteSection2(c, host, item);
            case FRIENDS: return new FriendsSection(c, host, item);
            case IMAGE: return new ImageSection(c, host, item);
            case CHILD_TYPES: return new ItemListSection(c, host, item);
            case MAP: return new MapCell(c, host, item);
            case MESSAGES: return new MessagesSection(c, host, item);
            case NOTES: return new NoteCell(c, host, item);
            case POLLS: return new PollsSection(c, host, item);
            case REMINDER: return new ReminderSection(c, host, item);
            case SHARE: return new ShareSection(c, host, item);
            case TAGS: return new TagsSection(c, host, item);
            case ATTENDEE_FAVORITES: return new TextSection(c, host, item);
            case VENUE_INFO: return new VenueInfoSection(c, host, item);
            case FEEDBACK: return new TimeWindowSection(c, host, item, answers);
            // These three share channels deliberately produce no section.
            case SHARE_LINKEDIN: case SHARE_EMAIL: case SHARE_SMS: return null;
            // Any channel value not listed above falls back to a UrlSection.
            default: return new UrlSection(c, host, item);
        }
    }

    /**
     * The header of the page.
     */
    protected CursorItem createHeader(Cursor c) {
        return new HeaderSection(c, host, item);
    }
}
