/*
 * Turns a ProgressSeekBar's user-driven progress changes into an Observable of Int values. Each
 * subscription must happen on the main thread. It installs a ProgressListener that acts both as
 * the seek bar's change listener and as the subscriber's Disposable, and disposing it detaches the
 * listener from the seek bar.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.os.Looper
import io.reactivex.android.MainThreadDisposable
import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposables

internal class SeekBarObservable(private val seekBar: ProgressSeekBar) :
        Observable<Int>() {

    override fun subscribeActual(observer: Observer<in Int>) {
        // Off the main thread the observer gets an empty handle and the error; no listener is attached.
        if (!checkMainThread(observer)) return

        val listener = ProgressListener(seekBar, observer)
        // onSubscribe is called before the listener is attached, so the observer already holds its
        // Disposable when the first progress value arrives.
        observer.onSubscribe(listener)
        seekBar.setOnProgressChangeListener(listener)
    }


    /**
     * Returns true on the main looper; otherwise it keeps the Rx contract by calling onSubscribe
     * before onError and then returns false.
     */
    private fun checkMainThread(observer: Observer<*>): Boolean {
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        if (!isMainThread) {
            observer.onSubscribe(Disposables.empty())
            observer.onError(IllegalStateException("Not called on the main thread. On " + Thread.currentThread().name))
        }

        return isMainThread
    }

    private class ProgressListener(
            private val seekBar: ProgressSeekBar,
            private val observer: Observer<in Int>
    ) : MainThreadDisposable(), ProgressSeekBar.ProgressChangeListener {

        override fun onProgressChanged(view: ProgressSeekBar, progress: Int, fromUser: Boolean) {
            // Only changes made by the user are emitted; programmatic progress updates and any
            // events after disposal are dropped.
            if (!isDisposed && fromUser) {
                observer.onNext(progress)
            }
        }

        override fun onStartTrackingTouch(seekBar: ProgressSeekBar?) {
            //NOOP
        }

        override fun onStopTrackingTouch(seekBar: ProgressSeekBar?) {
            //NOOP
        }

        /**
         * MainThreadDisposable runs this on the main thread even when dispose is called from
         * another thread, so the view is only touched there.
         */
        override fun onDispose() {
            seekBar.setOnProgressChangeListener(null)
        }

    }
}
