package com.pritelor.library.feature.surveys.view.widget

import android.os.Looper
import g.a.e0.a
import g.a.r
import g.a.x

internal class SeekBarObservable(private val seekBar: ProgressSeekBar) :
        r<Int>() {

    override fun N0(observer: x<in Int>) {
        // Off the main thread the observer gets only the error; no listener is attached.
        if (!checkMainThread(observer)) return

        val listener = ProgressListener(seekBar, observer)
        // The observer gets its handle before the listener can deliver any progress.
        observer.onSubscribe(listener)
        seekBar.setOnProgressChangeListener(listener)
    }


    private fun checkMainThread(observer: x<*>): Boolean {
        val isMainThread = Looper.myLooper() == Looper.getMainLooper()
        if (!isMainThread) {
            observer.onError(IllegalStateException("Not called on the main thread. On " + Thread.currentThread().name))
        }

        return isMainThread
    }

    private class ProgressListener(
            private val seekBar: ProgressSeekBar,
            private val observer: x<in Int>
    ) : a(), ProgressSeekBar.ProgressChangeListener {

        override fun onProgressChanged(view: ProgressSeekBar, progress: Int, fromUser: Boolean) {
            // Only user-driven changes are emitted; progress set from code is ignored.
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

        override fun d() {
            // Clearing the listener stops further callbacks from the seek bar.
            seekBar.setOnProgressChangeListener(null)
        }

    }
}
