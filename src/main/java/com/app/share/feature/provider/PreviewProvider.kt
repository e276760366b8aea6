/*
 * Renders a share preview as a bitmap card: a white card of fixed width with the thumbnail at the
 * top and one black text line under it for each non-empty text. With no thumbnail it returns the
 * link instead, so callers get either a Bitmap or the link.
 */
package com.app.share.feature.provider

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.share.data.ShareData

/**
 * The share preview: with a thumbnail, a card image (thumbnail, title, event line and detail lines);
 * without one, the link text alone.
 */
open class PreviewProvider(private val context: Context) {
    open fun createPreview(data: ShareData): Any? {
        val thumbnail = data.thumbnail ?: return data.link
        val density = context.resources.displayMetrics.density
        val pad = 16 * density
        val text = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK; textSize = 16 * density }
        // The preferred item's text wins over the default item's. Nulls and empty strings are
        // dropped, so the list can be empty and the card then holds only the thumbnail.
        val lines = listOf(data.title, data.preferredItem?.text ?: data.defaultItem?.text)
            .plus(data.items.map { it.text }).filterNotNull().filter { it.isNotEmpty() }
        val width = (320 * density).toInt()
        val lineHeight = text.fontSpacing
        // Height is three pads, the thumbnail height capped at the card width, and one line per
        // text; e.g. density 2, thumbnail 100 high, two lines of spacing 38: 96 + 100 + 76 = 272.
        val height = (pad * 3 + thumbnail.height.coerceAtMost(width) + lineHeight * lines.size).toInt()
        val card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(card)
        canvas.drawColor(Color.WHITE)
        // Width is capped so the thumbnail fits between the side pads. Height uses the same cap as
        // the height sum above, so the image fits the card.
        val scaled = Bitmap.createScaledBitmap(thumbnail, thumbnail.width.coerceAtMost(width - 2 * pad.toInt()),
            thumbnail.height.coerceAtMost(width), true)
        canvas.drawBitmap(scaled, pad, pad, null)
        // drawText takes the text baseline, so the first line sits one lineHeight below the
        // thumbnail and the middle pad.
        var y = pad * 2 + scaled.height + lineHeight
        lines.forEach { canvas.drawText(it, pad, y, text); y += lineHeight }
        return card
    }
}
