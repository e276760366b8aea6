/*
 * Customizes a meeting's list row. The base item builds or reuses the row view; this class then
 * hides one image view and shows the meeting's own icon in another, falling back to a configured
 * default icon name.
 */
package app.proxy3

import android.view.View
import android.widget.ImageView
import androidx.fragment.app.FragmentActivity
import app.proxy.StringIds
import app.proxy2.ProxyConfig
import com.selbero.azimov.events.FavoriteListItem
import com.selbero.azimov.model.Meeting
import com.selbero.azimov.model.ThemeUtils

open class MeetingItemView(
    private val meeting: Meeting,
    activity: FragmentActivity
) : FavoriteListItem(meeting, activity) {
    private val config = ProxyConfig()

    override fun decorate(convertView: View?): View {
        val v = super.decorate(convertView)

        val topRightImage = v.findViewById<ImageView>(StringIds.titleTextId)
        topRightImage.visibility = View.GONE

        val topRightImageView = v.findViewById<ImageView>(StringIds.subtitleTextId)
        // The default is used only when imageResName is null. An empty name skips the block below.
        val topRightImageName = meeting.imageResName ?: config.defaultTopRightIconName

        // If the view is absent or the name is empty, the second image view is left however the
        // base class set it.
        if (topRightImageView!= null && topRightImageName.isNotEmpty()) {
            topRightImageView.visibility = View.VISIBLE
            topRightImageView.setImageDrawable(ThemeUtils.loadDrawable(topRightImageName, true))
        }

        return v
    }

}
