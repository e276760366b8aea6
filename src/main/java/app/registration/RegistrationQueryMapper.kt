package app.registration

import com.pritelor.registration.feature.data.local.RegistrationTable
import com.selbero.azimov.model.userdata.DatabaseHolder
import io.reactivex.functions.Function
import net.sqlcipher.database.SQLiteDatabase

/**
 * Maps a [DatabaseHolder] to a database, making sure the registration table exists first.
 */
object RegistrationQueryMapper : Function<DatabaseHolder, SQLiteDatabase> {

    override fun apply(holder: DatabaseHolder): SQLiteDatabase {
        // The table is ensured before the database is opened, so every database this mapper emits
        // already has the registration table.
        holder.ensureTable(RegistrationTable)

        return holder.openDatabase()
    }
}
