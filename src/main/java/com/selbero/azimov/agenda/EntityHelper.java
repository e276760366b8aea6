/*
 * Static helpers that map entity names to model objects, pick a random serial from an entity's
 * table, abbreviate table names, and convert or test DataObject records by their runtime class.
 * Random serials come from one of three queries chosen by entity type. Each returns the first
 * column of a single random row as a string, or "-1" when no row is found.
 */
package com.selbero.azimov.agenda;

import android.database.Cursor;
import android.text.TextUtils;

import com.pritelor.database.attendee.DatabaseAccessKt;
import com.selbero.azimov.entity.EntityType;
import com.selbero.azimov.model.AdBanner;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.EventQuery;
import com.selbero.azimov.model.EventType;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;
import com.selbero.azimov.services.SyncPrefs;

import net.sqlcipher.database.SQLiteDatabase;

public class EntityHelper {

    // Creates the model for the given entity name
    public static DataObject createEntity(String entity, long serial) {
        // Both "index" and "event_type" build an EventType; an unknown name returns null, so
        // callers must check the result.
        switch(entity) {
            case "event":
                return new Event(serial);
            case "index":
            case "event_type":
                return new EventType(serial);
            case "venue":
                return new Venue(serial);
            case "attendee":
                return new Attendee(serial);
            case "advertising_banners":
                // AdBanner takes an int, so the long serial is narrowed to its low 32 bits here.
                return new AdBanner((int)serial);
            case "meeting":
                return new Meeting(serial);
            default:
                return null;
        }
    }

    private static String randomSerialFromTable(EntityType type) {
        // The enum constant's name is used directly as the table name, so it must match the table
        // as spelled in the database.
        final String query = "SELECT serial FROM " + type.name() + " ORDER BY RANDOM() LIMIT 1";

        // Stays "-1" when the table is empty or no cursor comes back.
        String serial = "-1";
        Cursor cursor = DatabaseProvider.getInstance().rawQuery(query);

        try {
            if(cursor != null && cursor.moveToNext()) {
                serial = cursor.getString(0);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return serial;
    }


    private static String randomAttendeeSerial() {
        SQLiteDatabase db = DatabaseAccessKt.getSqliteDatabase();

        if(db == null) {
            return "-1";
        }

        // Get a random attendee ...
        QueryBuilder qb = new QueryBuilder();
        qb.append("SELECT DISTINCT a.serial AS _id FROM attendee a ");

        // Check if we are going to be joining with permissions tables
        final boolean hasPerms = Attendee.hasPermissionTables();

        if(hasPerms) {
            // The LEFT JOINs keep attendees with no permission links; those rows carry a NULL
            // p.permission and pass the filter below.
            qb.append(" LEFT JOIN attendee_permission_links AS apl ON a.serial = apl.attendee  LEFT JOIN permission AS p ON p.serial = apl.permission");
        }

        qb.append(" WHERE a.active = 1");
        // Only active attendees with both a non-empty first name and a non-empty last name are
        // candidates.
        qb.append(" AND a.first_name IS NOT NULL AND a.last_name IS NOT NULL AND a.first_name <> '' AND a.last_name <> '' ");

        if(hasPerms) {
            // With synced permissions A and B the clause reads IN ('A','B'); the IS NULL branch
            // keeps attendees that have no permission at all.
            qb.append(" AND (p.permission IN ('" + TextUtils.join("','", SyncPrefs.getPermissions()) + "') OR p.permission IS NULL)");
        }

        // DISTINCT with RANDOM and LIMIT 1 yields one attendee even when the joins produce several
        // rows per attendee.
        qb.append(" ORDER BY RANDOM() LIMIT 1");

        String serial = "-1";
        Cursor cursor = db.rawQuery(qb.getSql(), qb.getArgs());

        try {
            if(cursor.moveToNext()) {
                serial = cursor.getString(0);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return serial;
    }

    private static String randomEventSerial() {
        EventQuery query = new EventQuery();
        query.setIdsOnly(true);
        // LIMIT 1 is passed inside the order-by text rather than as a separate setting.
        query.setOrderBy("RANDOM() LIMIT 1");
        QueryBuilder qb = query.toQuery();

        String serial = "-1";
        Cursor cursor = DatabaseProvider.getInstance().query(qb);

        try {
            if(cursor != null && cursor.moveToNext()) {
                serial = cursor.getString(0);
            }
        } finally {
            if(cursor != null) {
                cursor.close();
            }
        }

        return serial;
    }

    /**
     * Get a random serial from the given entity table
     */
    public static String randomSerial(EntityType type) {
        // Events and attendees use filtered queries; every other type draws from its own table
        // with no filter.
        switch(type) {
            case EVENT:
                return randomEventSerial();
            case ATTENDEE:
                return randomAttendeeSerial();
            default:
                return randomSerialFromTable(type);
        }
    }

    public static String tableAbbreviation(String table) {
        // Matching ignores case, but an unknown name is returned as given, not lowercased.
        String lowerTable = table.toLowerCase();

        switch(lowerTable) {
            case "event":
            case "schedule":
                return "e";
            case "event_type":
            case "index":
                return "et";
            case "attendee":
                return "a";
            case "venue":
                return "v";
        }

        return table;
    }

    public static Venue asVenue(DataObject record) {
        if(isVenue(record)) {
            return (Venue) record;
        } else if(isEvent(record)) {
            // An event always yields a Venue built from its venue serial, whereas an event type
            // yields one only when its reference is above zero.
            return new Venue((((Event)record).getVenueSerial()));
        } else if(isEventType(record)) {
            long venueSerial = ((EventType)record).getVenueRef();
            if(venueSerial > 0) {
                return new Venue(venueSerial);
            }
        }

        // Reached for other record types, for null records, and for event types with no venue
        // reference.
        return null;
    }

    public static boolean isAttendee(DataObject record) {
        return record instanceof Attendee;
    }

    public static boolean isMeeting(DataObject record) {
        return record instanceof Meeting;
    }

    public static boolean isEvent(DataObject record) {
        return record instanceof Event;
    }

    public static boolean isVenue(DataObject record) {
        return record instanceof Venue;
    }

    public static boolean isEventType(DataObject record) {
        return record instanceof EventType;
    }
}
