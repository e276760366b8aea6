/*
 * Renders friend rows from a cursor with _id, name, thumb_url and pic_url columns. Each row shows
 * the name and a thumbnail loaded from thumb_url, with an attendee placeholder. The four values
 * are packed into a FeatureCallback and attached as the row's tag. Every row uses the friendRow
 * layout.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ViewUtil;

import app.base.FeatureCallback;

public class FriendAdapter extends CursorAdapter2 {

    public FriendAdapter(final Context context, View.OnClickListener listener) {
        super(context, null, listener);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        super.bindView(view, context, cursor);

        // getColumnIndexOrThrow throws if any of the four columns is missing; the catch then logs
        // and leaves the row bound only as far as it got, so a missing column does not crash the
        // list.
        try {
            // Get the data
            final String userId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            final String name = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            final String thumbUrl = cursor.getString(cursor.getColumnIndexOrThrow("thumb_url"));
            final String pictureUrl = cursor.getString(cursor.getColumnIndexOrThrow("pic_url"));

            // pic_url is carried only inside the callback; the row itself displays the thumb_url
            // image.
            final FeatureCallback callback = new FeatureCallback(userId, name, thumbUrl, pictureUrl);

            // Bind to the data
            bindTag(view, callback);

            // Bind name
            ((TextView) view.findViewById(ResourceIds2.nameText)).setText(name);

            // Bind the thumbnail
            final ImageView thumbView = (ImageView) view.findViewById(ResourceIds2.coverImage);
            // Made visible on every bind, so the thumbnail shows whatever visibility the recycled
            // view arrived with.
            thumbView.setVisibility(View.VISIBLE);
            final ImageUtil.ImageLoader loader = ImageUtil.ImageLoader.createFromString(thumbView, thumbUrl);
            loader.setPlaceholder(ViewUtil.getPlaceholder(context, ViewUtil.PlaceholderType.ATTENDEE));
            loader.load();

            bindTag(view, callback);
        } catch (Exception ex) {
            LogUtil.logVerbose("FriendAdapter", "Error in bindView");
        }
    }

    @Override
    protected int getLayoutRes(Cursor cursor) {
        return ResourceIds3.friendRow;
    }
}
