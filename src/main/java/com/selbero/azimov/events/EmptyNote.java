package com.selbero.azimov.events;

/**
 * Payload-free marker class.
 */
public class EmptyNote
{

}
