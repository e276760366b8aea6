/*
 * Loads the SQLCipher native libraries using the database module's context when that module is
 * handled.
 */
package app.database

import app.component.PayloadRunnable
import net.sqlcipher.database.SQLiteDatabase

open class SqlCipherInitializer : PayloadRunnable<DatabaseModule>() {
    override fun handle(component: DatabaseModule) {
        SQLiteDatabase.loadLibs(component.context)
    }
}
