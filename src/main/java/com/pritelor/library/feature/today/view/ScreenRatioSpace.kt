/*
 * Provides a blank spacer whose width and height are set by "w:h" ratio attributes applied to the
 * display's pixel size. The ratios are parsed once in init and used axis by axis in onMeasure. An
 * axis without a usable ratio falls back to the size that resolveMeasureSize takes from the
 * measure spec. When neither ratio is set, the view measures like a plain view.
 */
package com.pritelor.library.feature.today.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View
import app.core.modules.base.shared.R
import kotlin.math.floor
import kotlin.math.min

/**
 * An invisible View whose width and height are fixed ratios of the screen's width and height.
 */
class ScreenRatioSpace @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Holds -1 when the attribute is missing or malformed. onMeasure uses a ratio only when it is
     * above zero.
     */
    private val widthRatio: Double
    private val heightRatio: Double
    

    init {
        // Only VISIBLE is changed, so a view set to GONE in XML stays GONE.
        if (visibility == VISIBLE) {
            visibility = INVISIBLE
        }

        with(context.obtainStyledAttributes(attrs, R.styleable.ScreenRatioSpace)) {
            widthRatio = parseRatio(getString(R.styleable.ScreenRatioSpace_widthRatio))
            heightRatio = parseRatio(getString(R.styleable.ScreenRatioSpace_heightRatio))
            // Releases the TypedArray once both values have been read.
            recycle()
        }
    }

    private fun resolveMeasureSize(suggestedSize: Int, measureSpec: Int): Int {
        var result: Int = suggestedSize
        val specMode = MeasureSpec.getMode(measureSpec)
        val specSize = MeasureSpec.getSize(measureSpec)
        // AT_MOST caps the suggested minimum at the parent's limit. EXACTLY takes the parent's
        // size, and any other mode keeps the suggested minimum.
        result = when (specMode) {
            MeasureSpec.AT_MOST -> min(suggestedSize, specSize)
            MeasureSpec.EXACTLY -> specSize
            else -> suggestedSize
        }
        return result
    }

    @SuppressLint("MissingSuperCall")
    override fun draw(canvas: Canvas?) {}

    // Parses "w:h" into w / h, or -1 if the value is not in that form.
    private fun parseRatio(s: String?): Double {
        // The whole string must be digits, a colon, then digits. So "16:9" gives about 1.78, while
        // "1.5:1", a null value and an empty string all give -1.
        return if (Regex("\\d+:\\d+").matches(s.orEmpty())) {
            with(s!!.split(":")) {
                return@with this[0].toDouble() / this[1].toDouble()
            }
        } else {
            -1.0
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthSize = resolveMeasureSize(suggestedMinimumWidth, widthMeasureSpec)
        val heightSize = resolveMeasureSize(suggestedMinimumHeight, heightMeasureSpec)

        if (heightRatio < 0 && widthRatio < 0) {
            // no ratios set, simply use the resolved width/height
            setMeasuredDimension(widthSize, heightSize)
            return
        }

        val dm = context.resources.displayMetrics
        setMeasuredDimension(
                if (widthRatio > 0) {
                    // With a ratio of 1:2 on a 1080-pixel-wide display, this gives floor(540.0) =
                    // 540 pixels, whatever the measure spec allows.
                    floor(dm.widthPixels * widthRatio).toInt()
                } else widthSize,
                if (heightRatio > 0) {
                    floor(dm.heightPixels * heightRatio).toInt()
                } else heightSize)
    }
}
