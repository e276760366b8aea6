/*
 * Holds a sponsorship schedule item with its images at several widths, and picks image URLs by
 * target width for the image loader.
 */
package sponsorship.model

import app.component.shortcut.ObjectIdentifier
import com.pritelor.library.feature.schedule.view.session.ScheduleItem
import java.time.ZonedDateTime

data class SponsorshipViewModel(
        override val key: ObjectIdentifier,
        override val day: ZonedDateTime?,
        val images: List<ImageViewModel>,
        val altText: String,
        val altTextColor: String,
        val link: String?,
        val color: String
) : ScheduleItem {

    /**
     * Keeps the images' list order.
     */
    fun getUrlsAtLeastWidth(width: Int): List<String> {
        return images
                .filter { image -> image.width >= width }
                .map { image -> image.url }
                .toList()
    }

    /**
     * For images 300, 600 and 1200 wide, a target of 500 gives the 600 image and a target of 1500
     * falls back to 1200. With no images it returns null.
     */
    fun getUrlForWidth(width: Int): String? {
        val candidates = images
                .filter { image -> image.width >= width }
                .minByOrNull { it.width }

        return candidates?.url ?: images.maxByOrNull { image -> image.width }?.url
    }

    data class ImageViewModel(
            val url: String,
            val width: Int,
            val height: Int
    )
}
