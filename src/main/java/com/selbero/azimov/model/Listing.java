package com.selbero.azimov.model;

import android.content.Context;

import com.selbero.azimov.agenda.Callbacks;

/**
 * Represents a listing object.
 * 
 */
public interface Listing {

	/**
	 * Returns the name.
	 */
	public String name();

	/**
	 * Returns the serial for the listing.
	 * 
	 * @return The serial
	 */
	public long getSerial();

	/**
	 * Returns the description.
	 * 
	 * @return The description
	 */
	public String getDescription();

	/**
	 * Fills the display for this listing. The image callback is supplied by the caller.
	 */
	public void populateView(Context ctx, boolean isGroupedAdapter,
			boolean loadString, Callbacks.ImageCallback imageCallback);
}
