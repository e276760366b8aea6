/*
 * Supplies the surveys feature's entry points. These are its route path, string resources read
 * from the global controller context, a list item view built from the survey_item layout, and a
 * new SurveyListFragment on each request.
 */
package app.resources.ids

import androidx.fragment.app.Fragment
import android.view.LayoutInflater
import android.view.ViewGroup
import app.component.shortcut.ProductManager
import app.menu.drawer.item.ScreenTransition
import app.menu.drawer.item.ScreenView
import app.survey.ui.SurveyItemHolder
import app.survey.ui.SurveyListFragment
import com.selbero.azimov.Controller
import com.selbero.azimov.ResourceIds3

open class DefaultSurveysFeature(private val product: ProductManager) : SurveysFeature {

    override val path: String = "/surveys"

    override fun surveyEntry(): SurveyStrings {
        return SurveyStringsReader(Controller.getContext())
    }

    override fun getScreenTransition(): ScreenTransition {
        return object : ScreenTransition {
            override fun createView(inflater: LayoutInflater, container: ViewGroup?): ScreenView {
                // The view is inflated without attaching it to container, so the caller adds it.
                // The holder also receives the product manager.
                val view = inflater.inflate(ResourceIds3.survey_item, container, false);
                return SurveyItemHolder(view, product)
            }
        }
    }

    override fun createFragment(): Fragment {
        return SurveyListFragment()
    }

    override fun onReady() {
    }
}
