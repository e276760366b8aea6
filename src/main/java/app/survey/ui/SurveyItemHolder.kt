package app.survey.ui

import android.view.View
import app.component.shortcut.ProductManager
import app.menu.drawer.item.ScreenView

/**
 * The surveys row of the side menu.
 */
class SurveyItemHolder(val view: View, private val product: ProductManager) : ScreenView
