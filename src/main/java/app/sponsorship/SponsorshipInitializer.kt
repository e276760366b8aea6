/*
 * Plugs a SponsorshipComponent into the schedule UI when its payload is handled. It adds a
 * sponsorship item mapper and a view factory to the full-view screen component. It adds the
 * component's screen to the schedule component's page augmenters. It also registers a Glide loader
 * so sponsorship view models can load as image streams.
 */
package app.sponsorship

import com.bumptech.glide.Glide
import app.component.PayloadRunnable
import app.extensions.getScreenComponent
import app.component.shortcut.Product
import app.component.shortcut.ProductManager
import app.schedule.ScheduleComponent
import app.schedule.ScheduleFullViewComponent
import schedule.sponsorship.SponsorshipItemMapper
import schedule.sponsorship.SponsorshipViewFactory
import sponsorship.glide.SponsorshipImageLoaderFactory
import sponsorship.model.SponsorshipViewModel
import com.selbero.azimov.Controller
import java.io.InputStream

open class SponsorshipInitializer : PayloadRunnable<SponsorshipComponent>() {
    override fun handle(component: SponsorshipComponent) {
        // The screen component is looked up through the Product singleton, not through the
        // component passed in.
        val screenComponent = Product.getInstance().getScreenComponent(ScheduleFullViewComponent::class.java)
        // Each call registers a new mapper instance; none is kept by this class.
        screenComponent.scheduleViewModel.registerTransformer(SponsorshipItemMapper())
        screenComponent.overlayState.register(SponsorshipViewFactory())
        // the sponsored rows join each schedule page's items
        ProductManager.getInstance().getComponent(ScheduleComponent::class.java).pageAugmenters.add(component.createScreen())
        // Append puts this loader after any already registered for SponsorshipViewModel to
        // InputStream, so earlier loaders for that pair take priority.
        Glide.get(Controller.getAppContext()).registry.append<SponsorshipViewModel, InputStream>(SponsorshipViewModel::class.java, InputStream::class.java, SponsorshipImageLoaderFactory())
    }
}
