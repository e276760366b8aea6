package app.detail

import app.feature.Feature
import com.selbero.azimov.contracts.SectionedPage
import com.selbero.azimov.contracts.TabHost
import com.selbero.azimov.model.DataObject
import com.selbero.azimov.model.Share
import com.selbero.azimov.rows.DataPresenter

/**
 * Configures the detail feature, allowing customized components for
 * custom actions, rendering or views.
 */
interface DetailFeatureApi : Feature {

    /**
     * Returns the registry for detail sections.
     */
    val sectionRegistry: DetailSectionRegistry

    /**
     * Creates the detail presenter for the given section.
     *
     * @param view the section view for the interface
     * @return the detail presenter
     */
    fun createDetailPresenter(view: TabHost): SectionedPage

    /**
     * Creates a data presenter for the given item.
     *
     * @param dataObject the data object
     * @param view the section view
     * @return the data presenter
     */
    fun createDataPresenter(dataObject: DataObject, view: TabHost): DataPresenter

    /**
     * Creates a detail style.
     *
     * @param style the style string
     * @return the detail style for the section
     */
    fun createDetailStyle(style: String): Share.Style
}
