/*
 * Parses a JSON array of tab descriptions into an ordered list of Tab values, then answers lookups
 * by position, by name or by a type filter. The filter methods count only tabs whose types
 * ArrayUtils.intersects reports as overlapping the filter. A position in a filtered method is an
 * index among those matching tabs, not in the full list. An entry that fails to parse is logged
 * and left out, so positions cover only the parsed tabs.
 */
package com.selbero.azimov.model.favorite;

import com.selbero.azimov.agenda.ArrayUtils;
import com.selbero.azimov.agenda.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TabConfig {

    /**
     * Value holder for one tab; getTypes returns the stored array itself, so a caller that edits
     * it changes the tab.
     */
    public static class Tab {

        private String[] types;
        private String sqlTable;
        private String name;
        private final String style;
        private final int maxDegree;
        private final boolean forceLogin;
        private final String emptyViewTitle;
        private final String emptyViewSubtitle;

        public Tab(String[] types, String sqlTable, String name, final String style, final int maxDegree,
                   boolean forceLogin,
                   final String emptyViewTitle,
                   final String emptyViewSubtitle) {
            this.types = types;
            this.sqlTable = sqlTable;
            this.name = name;
            this.style = style;
            this.maxDegree = maxDegree;
            this.forceLogin = forceLogin;
            this.emptyViewTitle = emptyViewTitle;
            this.emptyViewSubtitle = emptyViewSubtitle;
        }

        public String getEmptyViewSubtitle() {
            return emptyViewSubtitle;
        }

        public String getEmptyViewTitle() {
            return emptyViewTitle;
        }

        public int getMaxDegree() {
            return maxDegree;
        }

        public String getStyle() {
            return style;
        }

        public String getName() {
            return name;
        }

        public String getSqlTable() {
            return sqlTable;
        }

        public String[] getTypes() {
            return types;
        }

        public boolean isForceLogin() {
            return forceLogin;
        }
    }

    /**
     * Filled once by the constructor in JSON order; FavConfig reads it directly.
     */
    protected List<Tab> tabs = new ArrayList<>();

    public TabConfig(JSONArray jsonArray) {
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                JSONObject object = jsonArray.getJSONObject(i);

                // A missing tab_name throws here, which drops the whole entry through the outer
                // catch.
                final String name = object.getString("tab_name");
                final String sqlTable = object.optString("sql_table");
                // Spaces are stripped and the rest is split on commas, so "Session, Speaker" gives
                // ["Session", "Speaker"]; without a type key the array is empty and no filter can
                // match it.
                final String[] types = object.has("type")
                        ? object.getString("type").replaceAll(" ", "").split(",")
                        : new String[0];
                // Absent optional keys give an empty style, maxDegree 0 and forceLogin false.
                final String style = object.optString("style");
                final int maxDegree = object.optInt("max_degree");
                final boolean forceLogin = object.optBoolean("force_login");

                // Stays null when the key is absent, because getString throws and the empty catch
                // keeps the default.
                String emptyViewTitle = null;
                try {
                    emptyViewTitle = object.getString("empty_view_title");
                } catch (JSONException ex) {
                }
                String emptyViewSubtitle = null;
                try {
                    emptyViewSubtitle = object.getString("empty_view_subtitle");
                } catch (JSONException ex) {
                }

                tabs.add(new Tab(types, sqlTable, name, style, maxDegree, forceLogin, emptyViewTitle, emptyViewSubtitle));

            } catch (JSONException ex) {
                LogUtil.logVerboseWithError("com.selbero.azimov.model.json.TabConfig", "TabConfig", ex);
            }
        }
    }


    public int getCount() {
       return tabs.size();
    }

    /**
     * A null filter counts every tab, as getCount() does.
     */
    public int countMatching(String[] filterChips) {
        if (filterChips != null) {
            int count = 0;
            for (Tab tab : tabs) {
                if (ArrayUtils.intersects(filterChips, tab.getTypes())) {
                    count++;
                }
            }
            return count;
        }
        return tabs.size();
    }

    public Tab getTab(int pos) {
        return tabs.get(pos);
    }

    /**
     * With tabs A (x), B (y), C (x) and filter [x], pos 1 returns C; when fewer tabs match than
     * pos + 1, or the filter is null, pos is used as an index into the full list instead.
     */
    public Tab getTabMatching(final int pos, final String[] typesFilter) {
        if (typesFilter != null) {
            int index = 0;
            for (Tab tab : tabs) {
                if (ArrayUtils.intersects(typesFilter, tab.getTypes())) {
                    if (index == pos) {
                        return tab;
                    }
                    index++;
                }
            }
        }
        return tabs.get(pos);
    }

    /**
     * Builds the whole name array on each call just to read one entry.
     */
    public String getTabName(int pos) {
        return getTabNames()[pos];
    }

    /**
     * While pos is below countMatching(typesFilter), the loop stops with index equal to pos; a
     * larger pos leaves index equal to the count, one past the end of the names array, so callers
     * must keep pos in that range.
     */
    public String getTabNameMatching(final int pos, final String[] typesFilter) {
        if (typesFilter != null) {
            int index = 0;
            for (Tab tab : tabs) {
                if (ArrayUtils.intersects(typesFilter, tab.getTypes())) {
                    if (index == pos) {
                        break;
                    }
                    index++;
                }
            }
            return getTabNamesMatching(typesFilter)[index];
        }
        return getTabNames()[pos];
    }

    public String[] getTabNames() {
        final String[] result = new String[tabs.size()];
        for (int i = 0; i < tabs.size(); i++) {
            result[i] = tabs.get(i).getName();
        }
        return result;
    }

    /**
     * The array is sized by countMatching, and names are filled in tab order, so entry i names the
     * i-th matching tab.
     */
    public String[] getTabNamesMatching(final String[] typesFilter) {
        String[] result = new String[countMatching(typesFilter)];
        int index = 0;
        for (Tab tab : tabs) {
            if (ArrayUtils.intersects(typesFilter, tab.getTypes())) {
                result[index] = tab.getName();
                index++;
            }
        }
        return result;
    }

    /**
     * Compares names ignoring case and returns the first hit, or -1 when no tab has that name.
     */
    public int indexOfTab(final String tabName) {
        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i).getName().equalsIgnoreCase(tabName)) {
                return i;
            }
        }
        return -1;
    }

}
