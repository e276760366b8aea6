package app.schedule.query

import com.pritelor.registration.feature.data.local.RegistrationDatabaseObservable
import io.reactivex.Observable
import io.reactivex.Observer
import net.sqlcipher.database.SQLiteDatabase

/**
 * The open schedule database, emitted again each time the model cache is cleared.
 */
open class ScheduleDatabaseSource : Observable<SQLiteDatabase>() {
    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        RegistrationDatabaseObservable().subscribe(observer)
    }
}
