/*
 * Wraps the schedule store's current open SQLCipher database in an RxJava stream that emits on
 * subscribe and again after every model cache clear, and never completes by itself. Each
 * subscriber's disposable listens to the cache from construction until it is disposed.
 */
package com.pritelor.registration.feature.data.local

import com.selbero.azimov.model.ModelCache
import app.extensions.getAppComponent
import app.extensions.productInstance
import app.component2.AppComponentImpl
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import net.sqlcipher.database.SQLiteDatabase
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [Observable] that emits [SQLiteDatabase] from pre-opened database
 */
internal class RegistrationDatabaseObservable: Observable<SQLiteDatabase>() {

    override fun subscribeActual(observer: Observer<in SQLiteDatabase>) {
        val disposable = RegistrationDatabaseDisposable(observer)
        // Handing over the disposable first lets the observer cancel before the first item
        // arrives.
        observer.onSubscribe(disposable)
        disposable.emitCurrentDatabase()
    }

    private class RegistrationDatabaseDisposable(private val observer: Observer<in SQLiteDatabase>) :
        AtomicBoolean(), Disposable, ModelCache.CacheListener {

        init {
            ModelCache.addCacheListener(this)
        }

        /**
         * Nothing is emitted when there is no current database, when its raw database is not a
         * SQLiteDatabase, or when that database is closed.
         */
        fun emitCurrentDatabase() {
            getAppComponent(productInstance(), AppComponentImpl::class)
                .createScheduleStore()
                .getCurrentDatabase()
                ?.let {
                    (it.rawDatabase as? SQLiteDatabase)?.takeIf { it.isOpen }
                }
                ?.let { observer.onNext(it) }
        }

        override fun dispose() {
            // getAndSet makes dispose idempotent, so only the first call removes the cache
            // listener.
            if (!getAndSet(true)) {
                ModelCache.removeCacheListener(this)
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        override fun onCacheCleared() {
            emitCurrentDatabase()
        }
    }
}
