/*
 * The states a registration can report, including PENDING while in flight.
 */
package com.selbero.azimov.services;

public enum RegistrationState {
  NONE, REGISTERED, UNREGISTERED, PENDING
}
