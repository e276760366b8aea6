/*
 * Holds whether the search and close controls were clicked.
 */
package com.selbero.azimov.model

data class SearchListener(val searchClicked: Boolean, val closeClicked: Boolean)
