/*
 * Adds no methods; a media controller is a Lifecycle.
 */
package app.player.controller;

import com.selbero.azimov.contracts.Lifecycle;

public interface MediaController2 extends Lifecycle {
}
