/*
 * When handle runs, it looks up the full schedule view component and registers two Today view
 * holder factories, one for section rows and one for the empty state, on its overlay state. Those
 * rows can then be shown in that view.
 */
package app.today

import app.component.PayloadRunnable
import app.component.shortcut.ProductManager
import app.extensions.get
import app.schedule.ScheduleFullViewComponent
import com.pritelor.library.feature.today.view.TodayEmptyViewHolder
import com.pritelor.library.feature.today.view.TodaySectionViewHolder

class TodayModule(private val product: ProductManager) : PayloadRunnable<TodayComponent>() {
    override fun handle(component: TodayComponent) {
        val provider = product[ScheduleFullViewComponent::class]
        provider.overlayState.register(TodaySectionViewHolder.Factory())
        provider.overlayState.register(TodayEmptyViewHolder.Factory())
    }
}
