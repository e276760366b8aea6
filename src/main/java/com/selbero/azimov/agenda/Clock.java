/*
 * Supplies the current time as a Date; RelativeDateFormatter reads "today" through it.
 */
package com.selbero.azimov.agenda;

import java.util.Date;

public interface Clock {
	public Date now();
}
