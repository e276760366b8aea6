/*
 * Builds the drawer's side menu inside the given container: a vertical LinearLayout wrapped in a
 * ScrollView. The list is created on first use and rebuilt from scratch on every show call, which
 * MenuController makes on the main thread. Each section with items gets an optional header, then
 * one inflated row per item with its title, an icon loaded through the navigation component's
 * loader, and a selected state when its URI path matches the current path. Tapping a row does not
 * navigate directly; it posts a NavigationRequest on the action dispatcher.
 */
package platform.core.app.navigation.menu;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.ThemeUtils;

import java.util.List;

import app.core.component.navigation.drawer.NavigationLoader;
import app.navigation.menu.NavMenuItem;
import app.navigation.menu.SectionInfo;
import e.c.i.navigation.NavigationComponent;
import kotlin.Pair;

/**
 * The side menu's list in the drawer's container: section titles and items (icon, title); an item
 * opens its link.
 */
public class MenuView {

    private final NavigationComponent component;
    private final Activity activity;
    private final ViewGroup container;
    private LinearLayout list;

    public MenuView(NavigationComponent component, Activity activity, ViewGroup container) {
        this.component = component;
        this.activity = activity;
        this.container = container;
    }

    /** Adds the list to the container, once. */
    public void start() {
        // The null check keeps repeated calls from adding a second scroll view.
        if (list == null) {
            list = new LinearLayout(activity);
            list.setOrientation(LinearLayout.VERTICAL);
            ScrollView scroll = new ScrollView(activity);
            scroll.addView(list);
            // Height 0 with weight 1 lets the scroll view take the space left over when the
            // container is a vertical LinearLayout.
            container.addView(scroll, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        }
    }

    /** Shows the sections; the item whose path is [currentPath] is selected. */
    public void show(List<Pair<SectionInfo, List<NavMenuItem>>> sections, String currentPath) {
        // Calling start here lets show work even when start was never called.
        start();
        // Clears the earlier rows, so each reload replaces the menu instead of appending to it.
        list.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(activity);
        NavigationLoader loader = component.newLoader(activity);
        int color = ThemeUtils.getColor(activity, StringIds.menu_item_text);
        for (Pair<SectionInfo, List<NavMenuItem>> section : sections) {
            // A section whose items were all filtered out disappears entirely, including its
            // header.
            if (section.getSecond().isEmpty()) {
                continue;
            }
            // A null or empty title adds no header, and the section's rows follow the previous
            // section directly.
            if (!TextUtils.isEmpty(section.getFirst().getTitle())) {
                TextView header = new TextView(activity);
                header.setText(section.getFirst().getTitle());
                header.setTextColor(color);
                list.addView(header);
            }
            for (NavMenuItem item : section.getSecond()) {
                // Passing the list as parent but not attaching gives the row the list's layout
                // params; the row is added explicitly below.
                View row = inflater.inflate(LayoutIds.drawer_menu_item, list, false);
                TextView title = row.findViewById(ViewIds.title);
                title.setText(item.getTitle());
                title.setTextColor(color);
                loader.loadIcon((ImageView) row.findViewById(ViewIds.icon), item.getIcon());
                // Only an exact path match is selected; for example, a current path of "/map"
                // selects just the item whose path is "/map". A null current path selects nothing.
                row.setSelected(currentPath != null && currentPath.equals(item.getUri().getPath()));
                row.setOnClickListener(v -> ActionDispatcher.post(new NavigationRequest(item.getUri())));
                list.addView(row);
            }
        }
    }
}
