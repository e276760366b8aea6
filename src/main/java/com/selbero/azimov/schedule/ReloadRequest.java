package com.selbero.azimov.schedule;

/**
 * Payload-free marker posted on the bus when the action bar retry button is tapped.
 */
public class ReloadRequest
{

}
