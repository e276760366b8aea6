/*
 * Represents a database version as a point in time, compared and hashed by its date. Other modes
 * are ordered by their string forms. toString gives UTC ISO 8601 text, and from parses such text,
 * returning null when parsing yields nothing.
 */
package com.pritelor.database.attendee

import app.database.data.DatabaseHandle.DatabaseMode
import com.selbero.azimov.agenda.DateUtil
import java.util.Date

internal class DatabaseVersion(val date: Date) : DatabaseMode {
  override fun compareTo(other: DatabaseMode): Int {
    return if (other is DatabaseVersion)  {
      date.compareTo(other.date)
    } else {
      toString().compareTo(other.toString())
    }
  }

  override fun toString(): String {
    return DateUtil.formatIso8601Utc(date).toString()
  }

  companion object {
    fun from(value : String?): DatabaseVersion? {
      return DateUtil.parseIso8601(value)?.let {
        DatabaseVersion(it)
      }
    }
  }

  override fun equals(other: Any?): Boolean {
    return when {
      this === other -> true
      other is DatabaseVersion -> date == other.date
      else -> false
    }
  }

  override fun hashCode(): Int {
    return date.hashCode()
  }
}
