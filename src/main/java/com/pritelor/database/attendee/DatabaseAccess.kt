package com.pritelor.database.attendee

import app.core.common.extensions.getAppComponent2
import app.core.common.extensions.productInstance
import app.component2.AppComponentImpl
import net.sqlcipher.database.SQLiteDatabase

/**
 * Null when there is no current database or its raw handle is not a SQLCipher database.
 */
fun getSqliteDatabase(): SQLiteDatabase? {
    val databases = getAppComponent2(productInstance(), AppComponentImpl::class).createAttendeeStore().getCurrentDatabase()
    return databases?.rawDatabase as? SQLiteDatabase
}
