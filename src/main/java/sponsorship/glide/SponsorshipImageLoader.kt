/*
 * Lets Glide load a sponsorship's image from the model. The primary URL is the narrowest image at
 * least as wide as the target, else the widest image, and the wrapped GlideUrl loader fetches it.
 */
package sponsorship.glide

import com.bumptech.glide.load.Options
import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.stream.BaseGlideUrlLoader
import sponsorship.model.SponsorshipViewModel
import java.io.InputStream

/**
 * A [ModelLoader] of [SponsorshipViewModel].
 */
open class SponsorshipImageLoader(concreteLoader: ModelLoader<GlideUrl, InputStream>)
    : BaseGlideUrlLoader<SponsorshipViewModel>(concreteLoader) {

    override fun handles(model: SponsorshipViewModel): Boolean {
        return true
    }

    // Every image at least as wide as the target is offered as a fallback.
    override fun getAlternateUrls(model: SponsorshipViewModel?, width: Int, height: Int, options: Options?): List<String> {
        val alternateUrls = model?.getUrlsAtLeastWidth(width)

        // A null model yields an empty list.
        return alternateUrls ?: ArrayList()
    }

    override fun getUrl(model: SponsorshipViewModel?, width: Int, height: Int, options: Options?): String? {
        // A null model, or one with no images, gives an empty URL rather than null.
        return model?.getUrlForWidth(width) ?: ""
    }
}
