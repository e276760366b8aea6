/*
 * Wraps the platform seek bar callbacks so that a listener receives this ProgressSeekBar itself
 * rather than a plain SeekBar. Setting a listener replaces any earlier one.
 */
package com.pritelor.library.feature.surveys.view.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.SeekBar
import androidx.appcompat.widget.AppCompatSeekBar

/**
 * A seek bar (a rating question's scale) that reports its changes to one ProgressChangeListener.
 */
class ProgressSeekBar @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatSeekBar(context, attrs) {

    interface ProgressChangeListener {
        fun onProgressChanged(view: ProgressSeekBar, progress: Int, fromUser: Boolean)
        fun onStartTrackingTouch(seekBar: ProgressSeekBar?)
        fun onStopTrackingTouch(seekBar: ProgressSeekBar?)
    }

    fun setOnProgressChangeListener(listener: ProgressChangeListener?) {
        // A null listener maps to null, which clears the platform listener, so no callbacks arrive
        // after that.
        setOnSeekBarChangeListener(listener?.let {
            object : OnSeekBarChangeListener {
                /**
                 * Each callback passes this@ProgressSeekBar and ignores the SeekBar argument, so
                 * the listener always gets the typed view, even where the platform argument is
                 * nullable.
                 */
                override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) =
                    it.onProgressChanged(this@ProgressSeekBar, progress, fromUser)

                override fun onStartTrackingTouch(seekBar: SeekBar?) = it.onStartTrackingTouch(this@ProgressSeekBar)

                override fun onStopTrackingTouch(seekBar: SeekBar?) = it.onStopTrackingTouch(this@ProgressSeekBar)
            }
        })
    }
}
