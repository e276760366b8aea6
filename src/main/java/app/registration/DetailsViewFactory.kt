/*
 * Builds a detail section of the registration details type for a cursor row, and is handed out as
 * a function value in the module's cursor handler map.
 */
package app.registration

import android.database.Cursor
import app.registration.action.RegistrationDetails
import com.pritelor.actions.integration.view.ActionDetailSection
import com.selbero.azimov.contracts.CursorItem
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject

/**
 * Creates the detail section for registration items.
 */
object DetailsViewFactory : (Cursor, TabHost, DataObject) -> CursorItem {

    /**
     * Each call builds a new section, and nothing is kept between rows.
     */
    override fun invoke(cursor: Cursor, detailsView: TabHost, dataObject: DataObject): CursorItem {
        return ActionDetailSection(RegistrationDetails.TYPE, cursor, detailsView, dataObject)
    }
}
