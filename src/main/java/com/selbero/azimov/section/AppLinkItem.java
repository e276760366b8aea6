/*
 * Shows a tappable row with a title and an optional icon taken from the section's style options,
 * and on tap launches the app named by the package_name option. The constructor reads the package
 * name and title once. createContent inflates the row and attaches the shared click listener.
 * launchApp asks the package manager for a launch intent; when there is none, it opens the store
 * listing instead, first through the market scheme and then through the store web page if nothing
 * handles that scheme.
 */
package com.selbero.azimov.section;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeUtils;

/**
 * Renders an app-link section using JSON style options.
 * <p>
 * The following options can be defined:
 * <ul>
 * <li><code>title</code>: text to render as the item title</li>
 * <li><code>thumb-android</code>: path to a bundled or downloaded image</li>
 * <li><code>package_name</code>: com.domain.app to launch</li>
 * </ul>
 */
public class AppLinkItem extends DetailsSection {

    private String packageName = "";
    private final String linkTitle;

    /**
     * One listener instance is shared by every row this section inflates, and each tap runs
     * launchApp with the package name held at that moment.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            launchApp();
        }
    };

    public AppLinkItem(Cursor cursor, TabHost host, DataObject item) {
        super(cursor, host, item);

        packageName = styleOptions.optString("package_name");
        linkTitle = styleOptions.optString("title");
    }

    @Override
    protected View createContent(ViewGroup root) {

        LayoutInflater inflater = LayoutInflater.from(getContext());
        View view = inflater.inflate(ResourceIds3.appLinkItem, root, false);

        view.setOnClickListener(clickListener);

        TextView label = (TextView) view.findViewById(ResourceIds2.appLinkTitle);
        label.setText(linkTitle);
        addLabel(label);

        ImageView icon = (ImageView) view.findViewById(ResourceIds2.appLinkIcon);
        // The icon is set and made visible only when the thumb-android key is present; otherwise
        // it keeps whatever visibility the inflated layout gives it.
        if (styleOptions != null) {
            if (styleOptions.has("thumb-android")) {
                icon.setImageDrawable(ThemeUtils.loadDrawable(styleOptions.optString("thumb-android"), true));
                icon.setVisibility(View.VISIBLE);
            }
        }

        return view;
    }

    protected void launchApp() {
        Intent intent;

        // The application context is used rather than an activity, so every intent started below
        // needs FLAG_ACTIVITY_NEW_TASK, which Android requires when starting an activity from a
        // non-activity context.
        PackageManager man = Controller.getAppContext().getPackageManager();
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher entry, which selects the store branch.
        intent = man.getLaunchIntentForPackage(packageName);
        if (intent == null) {
            // Not installed: open the store app, or the store website as fallback.
            try {
                // If no app handles the market scheme, startActivity throws
                // ActivityNotFoundException, and the catch below retries with the web URL.
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Controller.getAppContext().startActivity(intent);
            } catch (ActivityNotFoundException anfe) {
                // Fall back on the website.
                intent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                // If nothing handles the web URL either, the exception from this second
                // startActivity is not caught here.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Controller.getAppContext().startActivity(intent);
            }
        } else {
            // The launcher category is added to the returned intent before it is started in a new
            // task.
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Controller.getAppContext().startActivity(intent);
        }
    }


}
