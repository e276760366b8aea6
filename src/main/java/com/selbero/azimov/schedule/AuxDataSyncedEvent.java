package com.selbero.azimov.schedule;

/**
 * Payload-free marker posted on the bus once AuxAttendeeSyncApi has saved an attendee's aux data.
 */
public class AuxDataSyncedEvent
{

}
