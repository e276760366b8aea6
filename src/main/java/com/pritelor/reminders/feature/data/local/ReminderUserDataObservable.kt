/*
 * Streams the current DatabaseHolder instance to reminder subscribers when they subscribe,
 * whenever the Otto main-thread bus delivers an attendee logout event, and whenever the model
 * cache is cleared. Each subscriber gets a disposable that registers with the bus and the cache on
 * the UI thread. On its first dispose, it unregisters from both on that thread. The stream has no
 * completion or error path.
 */
package com.pritelor.reminders.feature.data.local

import com.selbero.azimov.model.ModelCache
import com.selbero.azimov.model.mainthread.MainThreadBus
import com.selbero.azimov.model.userdata.DatabaseHolder
import com.selbero.azimov.services.AttendeeApi
import com.selbero.azimov.agenda.UiUtils
import com.squareup.otto.Subscribe
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicBoolean

/**
 * [Observable] that emits [DatabaseHolder] on subscribe, on attendee logout and when the model cache is cleared
 */
class ReminderUserDataObservable: Observable<DatabaseHolder>() {

    override fun subscribeActual(observer: Observer<in DatabaseHolder>) {
        val disposable = ReminderUserDataDisposable(observer)
        observer.onSubscribe(disposable)
        disposable.emitUserData()
    }

    class ReminderUserDataDisposable(private val observer: Observer<in DatabaseHolder>) :
        AtomicBoolean(), Disposable, ModelCache.CacheListener {

        init {
            // Registering on the UI thread keeps bus and cache subscription on that thread
            // whatever thread subscribes.
            UiUtils.runOnUiThread {
                MainThreadBus.register(this)
                ModelCache.addCacheListener(this)
            }
        }

        fun emitUserData() {
            // Emits whatever instance DatabaseHolder holds now, so repeated emissions may be the same
            // object.
            val database = DatabaseHolder.getInstance()
            observer.onNext(database)
        }

        override fun dispose() {
            // Only the call that flips the flag from false to true unregisters, so later dispose
            // calls do nothing further.
            if (!getAndSet(true)) {
                UiUtils.runOnUiThread {
                    MainThreadBus.unregister(this)
                    ModelCache.removeCacheListener(this)
                }
            }
        }

        override fun isDisposed(): Boolean {
            return get()
        }

        @Subscribe
        fun onAttendeeLogout(onAttendeeLogout: AttendeeApi.LogoutEvent) {
            emitUserData()
        }

        override fun onCacheCleared() {
            emitUserData()
        }
    }
}
