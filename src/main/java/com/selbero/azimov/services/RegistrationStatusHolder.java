/*
 * Class built from a RegistrationState that keeps no fields.
 */
package com.selbero.azimov.services;

public class RegistrationStatusHolder {
  public RegistrationStatusHolder(RegistrationState state) {
  }
}
