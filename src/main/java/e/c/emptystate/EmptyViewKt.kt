/*
 * Fills an EmptyView's layout for state 0 with an optional icon, title, message and action button,
 * then shows that state. Each part is hidden when its input is null or empty and shown with the
 * value otherwise, so one call fully resets the layout from the arguments.
 */
package e.c.emptystate

import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.selbero.azimov.view.emptyview.EmptyView
import app.core.websurveys.R

fun EmptyView.showDefaultEmptyView(
    iconDrawable: Drawable?,
    title: String?,
    message: String?,
    actionTitle: String?,
    onClickListener: View.OnClickListener?
) {
    // The same index 0 goes to getViewForState here and to setState below, so the layout filled is
    // the one displayed. If no view exists for it, the whole call does nothing, including the
    // visibility change.
    getViewForState(0)?.let {
        val iconImage = it.findViewById<ImageView>(R.id.icon)
        val emptyTitle = it.findViewById<TextView>(R.id.empty_title)
        val emptyMessage = it.findViewById<TextView>(R.id.message)
        val actionButton = it.findViewById<Button>(R.id.action)

        if (iconDrawable == null) {
            iconImage.visibility = View.GONE
        } else {
            iconImage.setImageDrawable(iconDrawable)
            iconImage.visibility = View.VISIBLE
        }
        // TextUtils.isEmpty is true for both null and "", so an empty title hides the view just as
        // a null one does.
        if (TextUtils.isEmpty(title)) {
            emptyTitle.visibility = View.GONE
        } else {
            emptyTitle.text = title
            emptyTitle.visibility = View.VISIBLE
        }
        if (TextUtils.isEmpty(message)) {
            emptyMessage.visibility = View.GONE
        } else {
            emptyMessage.text = message
            emptyMessage.visibility = View.VISIBLE
        }
        // The listener is only attached when the button is shown. With an empty actionTitle, a
        // listener set by an earlier call stays on the hidden button.
        if (TextUtils.isEmpty(actionTitle)) {
            actionButton.visibility = View.GONE
        } else {
            actionButton.text = actionTitle
            actionButton.visibility = View.VISIBLE
            actionButton.setOnClickListener(onClickListener)
        }
        // The state is switched only after every child is set, so the layout is never shown half
        // filled.
        setState(0)
        visibility = View.VISIBLE
    }
}
