package com.selbero.azimov.schedule;

/**
 * Posted on the bus when the tasks that follow opening the event database (theme, screen cache,
 * reminders, map tiles, calendar) are done.
 */
public class DbInitTasksCompleteEvent {
}
