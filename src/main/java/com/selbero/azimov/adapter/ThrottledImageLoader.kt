/*
 * Defers image loads while a list scrolls fast. onScroll feeds an average of the gaps between
 * scroll events, and onFrame feeds a running interval between frames. When the frame interval
 * falls below that average, loadImage shows the placeholder and queues the request instead of
 * loading it. Queued requests load when scrolling slows or when a main-thread timeout fires. That
 * timeout is reset on every frame that does not flush, so it fires only after the frames stop
 * arriving for twice the average delay.
 */
package com.selbero.azimov.adapter

import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import com.selbero.azimov.agenda.ImageUtil
import java.lang.ref.WeakReference
import java.util.HashSet

class ThrottledImageLoader {

    /**
     * Message 0 is the idle timeout: it clears fast scrolling and loads everything still queued.
     */
    private val handler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                0 -> {
                    fastScrolling = false
                    flushPending()
                }
            }
        }
    }

    /**
     * Averages the gaps between onScroll calls; the first gap counts from construction. After more
     * than five samples, the largest and smallest gaps seen are dropped: gaps 10, 12, 11, 50, 9
     * and 10 total 102, and removing 50 and 9 leaves 43 over 4, which is 10 ms in integer
     * division.
     */
    private fun updateAverageDelay() {
        val now: Long = System.currentTimeMillis()
        val delay = now - lastUpdateTime
        lastUpdateTime = now
        sampleCount++
        totalDelta += delay
        minDelay = Math.min(minDelay, delay)
        maxDelay = Math.max(maxDelay, delay)
        averageDelay =
            if (sampleCount > 5) (totalDelta - maxDelay - minDelay) / (sampleCount -
                    2) else totalDelta / sampleCount
    }

    private fun updateSmoothedInterval() {
        val now: Long = System.currentTimeMillis()
        // Halves the sum of the newest gap and the old value, so older gaps fade out: an old value
        // of 20 and a new gap of 40 give 30.
        smoothedInterval = (now - lastSampleTime + smoothedInterval) / 2
        lastSampleTime = now
    }

    private fun evaluateScrollState() {
        // While averageDelay is still 0, no frame interval is below it, so nothing counts as
        // scrolling.
        val isScrolling: Boolean = smoothedInterval < averageDelay
        // The change from fast to slow flushes at once; every other case pushes the idle timeout
        // back.
        if (!isScrolling && fastScrolling) {
            flushPending()
        } else {
            handler.removeMessages(0)
            handler.sendEmptyMessageDelayed(0, averageDelay * 2)
        }
        fastScrolling = isScrolling
    }

    private var averageDelay = 0L

    private var totalDelta: Long = 0

    private var sampleCount = 0

    private var smoothedInterval: Long = 0

    private var lastSampleTime: Long = System.currentTimeMillis()

    private var lastUpdateTime: Long = System.currentTimeMillis()

    private var minDelay: Long = Long.MAX_VALUE

    private var maxDelay: Long = Long.MIN_VALUE

    private val pendingImages: MutableSet<PendingImage> = HashSet()

    private var fastScrolling = false

    private var visible = false

    /**
     * Equality and hash follow the referenced ImageView, so a newer request for the same view
     * replaces the queued one. Once the view is collected, the entry equals only itself.
     */
    private class PendingImage(val id: Any, imageView: ImageView, val url: String?,
                       val placeholder: Drawable) {
        val imageRef: WeakReference<ImageView> = WeakReference<ImageView>(imageView)

        override fun equals(obj: Any?): Boolean {
            if (this === obj) return true
            if (obj !is PendingImage) return false

            val imageThis : ImageView? = imageRef.get()

            // get the other image
            val image: ImageView? = obj.imageRef.get()

            // match the images
            return imageThis != null && imageThis == image
        }

        override fun hashCode(): Int {
            val imageView = imageRef.get()
            return imageView?.hashCode() ?: 0
        }
    }

    private fun queueImage(tag : Any, view: ImageView, url: String?, placeholder: Drawable) {
        // The tag marks this as the view's latest request; flushPending skips entries whose view
        // now carries another tag.
        view.tag = tag

        val pending = PendingImage(tag, view, url, placeholder)
        synchronized(pendingImages) {
            // Removing first is needed because add keeps an existing equal element and would keep
            // the older url.
            pendingImages.remove(pending)
            pendingImages.add(pending)
        }
        view.setImageDrawable(placeholder)
    }

    private fun flushPending() {
        // The snapshot is taken and the queue cleared under the lock, so loads run outside it and
        // new requests start a fresh queue.
        var copy: MutableSet<PendingImage>
        synchronized(pendingImages) {
            copy = HashSet(pendingImages)
            pendingImages.clear()
        }
        for (pendingImage: PendingImage in copy) {
            val imageView = pendingImage.imageRef.get()
            if (imageView == null || imageView.tag == null || imageView.tag != pendingImage.id) continue

            loadImageNow(imageView, pendingImage.url, pendingImage.placeholder)
        }
    }

    private fun loadImageNow(view: ImageView?, url: String?, placeholder: Drawable) {
        val imageLoader = ImageUtil.ImageLoader.createFromString(view, url)
        imageLoader.setPlaceholder(placeholder)
        imageLoader.load()
    }

    /**
     * Throttles the loading of the image
     *
     * @param tag         the tag used to identify the ImageView
     * @param imageView   the ImageView to display the image
     * @param url         the url of the image
     * @param placeholder the placeholder
     */
    fun loadImage(tag: Any, imageView: ImageView, url: String?, placeholder: Drawable) {
        // Loads go straight through until attachView has seen a view, and whenever fast scrolling
        // is off.
        if (visible && fastScrolling) queueImage(
            tag,
            imageView,
            url,
            placeholder
        ) else loadImageNow(
            imageView,
            url,
            placeholder
        )
    }

    fun attachView(view: View?) {
        // The visible flag only ever changes from false to true.
        if (!visible && view != null) visible = true
    }

    fun onFrame() {
        updateSmoothedInterval()
        evaluateScrollState()
    }

    fun onScroll() {
        updateAverageDelay()
    }
}
