/*
 * Builds a SponsorshipImageLoader over the GlideUrl-to-InputStream loader taken from Glide's
 * multi-factory, so sponsorship models reuse Glide's URL fetching.
 */
package sponsorship.glide

import com.bumptech.glide.load.model.GlideUrl
import com.bumptech.glide.load.model.ModelLoader
import com.bumptech.glide.load.model.ModelLoaderFactory
import com.bumptech.glide.load.model.MultiModelLoaderFactory
import sponsorship.model.SponsorshipViewModel
import java.io.InputStream

class SponsorshipImageLoaderFactory : ModelLoaderFactory<SponsorshipViewModel, InputStream> {
    /**
     * The factory holds nothing, so teardown has nothing to release.
     */
    override fun teardown() {
    }

    override fun build(multiFactory: MultiModelLoaderFactory): ModelLoader<SponsorshipViewModel, InputStream> {
        val loader = multiFactory.build(GlideUrl::class.java, InputStream::class.java)
        return SponsorshipImageLoader(loader)
    }

}
