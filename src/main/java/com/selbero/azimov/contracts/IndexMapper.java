/*
 * Maps one int index to another; implementations define the mapping.
 */
package com.selbero.azimov.contracts;

public interface IndexMapper {
    int mapIndex(int targetIndex);
}
