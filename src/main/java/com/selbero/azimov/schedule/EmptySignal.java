package com.selbero.azimov.schedule;

/**
 * Payload-free marker class.
 */
public class EmptySignal
{

}
