package com.selbero.azimov.agenda;

import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.services.AttendeeApi;

public class EventUtil 
{
	/**
	 * Checks if the DataObject given in is an {@link Attendee}, and whether that
	 * object is for the Attendee currently logged in for this event
	 */
	public static boolean isCurrentAttendee(final DataObject dob) {
		// The type string is checked before the cast, so a non-attendee object returns false
		// instead of throwing.
		if (dob.isType("attendee")) {
			final Attendee attendee = (Attendee)dob;
			final long serial = AttendeeApi.getInstance().getAttendeeId();
			// Matches only when the serial equals the logged-in attendee id.
			return (attendee.getSerial() == serial);
		}
		return false;
	}
	
	/** Tests whether the item's status is VISIBLE or HIDDEN */
	public static boolean isVisible(final CursorItem item) {
		switch(item.getStatus()) {
			case VISIBLE:
			case HIDDEN:
				return true;
			default:
				return false;
		}
	}
}
