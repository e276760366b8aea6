/*
 * Returns the current attendee database as an SQLCipher SQLiteDatabase, or null when none is
 * current or its raw handle has another type.
 */
package com.pritelor.database.attendee

import app.extensions.getAppComponent2
import app.extensions.productInstance
import app.component2.AppComponentImpl
import net.sqlcipher.database.SQLiteDatabase

fun getSqliteDatabase(): SQLiteDatabase? {
    val databases = productInstance().getAppComponent2(AppComponentImpl::class).createAttendeeStore().getCurrentDatabase()
    return databases?.rawDatabase as? SQLiteDatabase
}
