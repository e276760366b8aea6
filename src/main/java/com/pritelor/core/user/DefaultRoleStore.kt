/*
 * Keeps user roles in the RoleTable table of a SQLCipher database and exposes each operation as an
 * RxJava source whose database work runs on every subscription. Each method first checks that the
 * database exists and is open, and returns an immediate false or an empty stream otherwise. Writes
 * run inside a transaction that is committed only after every step succeeds. getRoles reads
 * without a transaction and closes its cursor when the read ends.
 */
package com.pritelor.core.user

import android.content.ContentValues
import android.database.Cursor
import com.selbero.azimov.agenda.DbUtil
import com.selbero.azimov.agenda.LogUtil
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableOnSubscribe
import io.reactivex.Single
import net.sqlcipher.SQLException
import net.sqlcipher.database.SQLiteDatabase
import net.sqlcipher.database.SQLiteException

/**
 * database may be null, and every method checks it before use.
 */
class DefaultRoleStore constructor(val database: SQLiteDatabase?) : UserRoleStore {

    companion object {
        val TAG = "DefaultRoleStore"
    }

    override fun clearRoles(): Single<Boolean> {
        // Checked when the method is called, not when the Single is subscribed, so a database
        // closed in between is not caught here.
        if (database == null || !database.isOpen) {
            return Single.just(false)
        }

        // Emits true only after the delete was committed. After a logged SQLException it emits
        // false, and endTransaction then rolls the delete back because the transaction was never
        // marked successful.
        return Single.create { subscriber ->

            // start a transaction
            database.beginTransaction()

            // start in a fail state
            var success = false

            try {

                // delete all the roles
                database.delete(RoleTable.TABLE_NAME, null, null)

                // save the transaction
                database.setTransactionSuccessful()

                // set the success flag
                success = true

            } catch (e: SQLException) {
                LogUtil.logVerbose(
                    TAG,
                    "SQLException: " + e.message
                )
            } finally {
                // end the transaction
                database.endTransaction()

                // return the success message
                subscriber.onSuccess(success)
            }
        }
    }

    /**
     * Emits one Role per row whose id and name are both non-null, then completes; rows with a null
     * in either column are skipped.
     */
    override fun getRoles(): Flowable<Role> {

        if (database == null || !database.isOpen) {
            return Flowable.empty()
        }

        return Flowable.create(FlowableOnSubscribe<Role> { subscriber ->

            var cursor: Cursor? = null

            try {
                // get all the roles
                cursor = database.query(
                    RoleTable.TABLE_NAME,
                    RoleTable.COLUMNS, null, null,
                    null, null, null
                )

                while (cursor.moveToNext()) {
                    // get the id and name
                    val id = cursor.getString(RoleTable.ID_INDEX)
                    val name = cursor.getString(RoleTable.NAME_INDEX)

                    if (id != null && name != null) {

                        // A cancelled subscriber stops receiving items, but the loop keeps reading
                        // until the cursor is exhausted.
                        if (!subscriber.isCancelled) {
                            subscriber.onNext(Role(id, name))
                        }
                    }
                }
            } catch (e: SQLiteException) {
                // After a logged SQLiteException, the roles already emitted stand and the finally
                // block still completes the stream normally rather than with an error.
                LogUtil.logVerbose(
                    TAG,
                    "SQLException:  " + e.message
                )
            } finally {
                // Both run in finally, so the cursor is closed and the stream completes after a
                // normal read and after a caught error alike.
                DbUtil.closeCursor(cursor)
                subscriber.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }


    /**
     * Uses replace, so a role whose id already exists overwrites that row's name. An empty list
     * commits an empty transaction and completes with no items.
     */
    override fun saveRoles(roleList: List<Role>): Flowable<Role> {
        if (database == null || !database.isOpen) {
            return Flowable.empty()
        }

        return Flowable.create(FlowableOnSubscribe<Role> { subscriber ->

            database.beginTransaction()

            try {
                for (role in roleList) {
                    val values = ContentValues()
                    // add the items
                    values.put(RoleTable.ID_COLUMN, role.id)
                    values.put(RoleTable.NAME_COLUMN, role.name)

                    // insert or replace the role
                    database.replace(RoleTable.TABLE_NAME, null, values)

                    // Roles are emitted as each row is written, before the commit. On SQLException
                    // the batch rolls back and the stream ends with that error instead of
                    // completing.
                    if (!subscriber.isCancelled) {
                        subscriber.onNext(role)
                    }
                }

                // save the transaction
                database.setTransactionSuccessful()
            } catch (e: SQLException) {
                LogUtil.logVerbose(
                    TAG,
                    "SQLException: " + e.message
                )
                // When the subscriber has already cancelled, the error is only logged. Otherwise
                // the onComplete in finally is ignored, because the stream has already terminated
                // with the error.
                if (!subscriber.isCancelled) {
                    subscriber.onError(e)
                }
            } finally {

                // end the transaction
                database.endTransaction()
                // complete the stream
                subscriber.onComplete()
            }
        }, BackpressureStrategy.BUFFER)
    }

}
