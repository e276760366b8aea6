package com.selbero.azimov.schedule;

/**
 * Payload-free marker posted on the bus when TicketApi has new tickets.
 */
public class TicketsUpdatedEvent
{

}
