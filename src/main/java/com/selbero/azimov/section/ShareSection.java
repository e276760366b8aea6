/*
 * Builds a vertical column of share buttons for the section's item, one for each channel
 * configured in the style options. The constructor parses the "share" array into ShareChannel
 * values. createContent turns each channel into a view through ShareViewFactory. getStatus hides
 * the section when no channel was parsed. The channel list is filled only in the constructor.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.R;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Share;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ShareViewFactory;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Creates a view for a share controller
 */
public class ShareSection extends DetailsSection {
    /**
     * Holds channels in configuration order; duplicates are kept, so a repeated name yields a
     * repeated button.
     */
    private ArrayList<Share.ShareChannel> shareStyles = new ArrayList<>();

    /**
     * Creates the section
     *
     * @param section  the section configuration
     * @param tabHost  the tab host
     * @param dataType a data instance
     */
    public ShareSection(Cursor section, TabHost tabHost, DataObject dataType) {
        super(section, tabHost, dataType);
        try {
            JSONArray json = styleOptions.getJSONArray("share");
            for (int cursor = 0; cursor < json.length(); cursor++) {
                // Names are upper-cased to match the enum constant names, so lower- or mixed-case
                // entries in the config still resolve.
                String data = json.getString(cursor).toUpperCase(Locale.CANADA);
                try {
                    shareStyles.add(Share.ShareChannel.valueOf(data));
                } catch (IllegalArgumentException ex) {
                    LogUtil.logTaggedErrorWithThrowable("ShareSection", "Style not found", ex);
                }
            }
        } catch (JSONException e) {
            LogUtil.logVerboseWithError("ShareSection", "ShareSection", e);
        }
    }

    @Override
    protected View createContent(ViewGroup root) {
        LinearLayout container = new LinearLayout(root.getContext());
        container.setOrientation(LinearLayout.VERTICAL);

        for (Share.ShareChannel option : shareStyles) {
            Drawable drawable = ThemeUtils.getDrawable(context, R.drawable.ic_share_grey600_24dp);
            // Without an attached activity no button is added, so the container comes back empty.
            FragmentActivity activity = getActivity();
            if (null != activity) {
                View view = ShareViewFactory.createShareView(activity, "", option, item, 0, drawable);
                container.addView(view);
            }
        }
        return container;
    }

    @Override
    public CursorItem.Visibility getStatus() {
        if (shareStyles.isEmpty()) {
            return CursorItem.Visibility.HIDDEN;
        } else {
            return CursorItem.Visibility.VISIBLE;
        }
    }


}
