package com.selbero.azimov.schedule;

/**
 * Payload-free marker posted on the bus when new social messages are stored (SocialMessageStore).
 */
public class KeyedRecord
{

}
