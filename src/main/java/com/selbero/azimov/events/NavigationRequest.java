/*
 * Represents a navigation target as one Uri: the path picks the screen, and the query holds every
 * parameter. A static table maps each path to a class name. It is filled when the class loads and
 * can be extended later. createFragment instantiates the mapped class by reflection, going through
 * FragmentFactory when the class implements it. Typed getters all read through getParam, which
 * falls back to the screen's stored parameters when the query lacks a key. Setters rewrite the uri
 * through setParam, so a request changes in place. Only the uri travels as a string; dataObject,
 * extras and the back-stack flag live on this instance alone.
 */
package com.selbero.azimov.events;

import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Venue;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request to open a screen: a path ("/event", "/web", ...) and its query parameters, kept in one
 * Uri so that it travels in a Bundle ("navigation" argument) and in intents. The screen for a path
 * comes from the route table (registerRoute / recordRequest); a path without a fragment route is
 * handed to the router. Parameters the query lacks are read from the screen's uri_params in the
 * database (ScreenCache).
 */
public class NavigationRequest {

    /**
     * Builds the fragment of a route that needs the request to decide (registered by class name).
     */
    public interface FragmentFactory {
        /**
         * createFragment calls this with the request itself, so the factory can choose a fragment
         * from the request's path or parameters.
         */
        Fragment createFragment(NavigationRequest request);
    }

    /**
     * Also serves as the provider name of the Location that getLocation builds.
     */
    private static final String TAG = "NavigationRequest";

    /** path -> name of a Fragment or FragmentFactory class */
    private static final Map<String, String> routes = new HashMap<>();

    static {
        // These entries are in the table before any lookup. Some classes appear under two paths
        // (ScheduleTabsFragment, SettingsFragment), and that matters to forClass.
        registerRoute("/action_links", "com.selbero.azimov.fragments.SectionListFragment");
        registerRoute("/about", "com.selbero.azimov.fragments.AboutFragment");
        registerRoute("/web", "com.selbero.azimov.fragments.WebContentFragment");
        registerRoute("/video", "com.selbero.azimov.fragments.VideoFragment");
        registerRoute("/zoom_image", "com.selbero.azimov.fragments.ImageFragment");
        registerRoute("/empty", "com.selbero.azimov.fragments.EmptyStateFragment");
        registerRoute("/tabs", "com.selbero.azimov.fragments.TabsFragment2");
        registerRoute("/schedule", "com.selbero.azimov.fragments.ScheduleTabsFragment");
        registerRoute("/schedule_with_categories", "com.selbero.azimov.fragments.ScheduleTabsFragment");
        registerRoute("/events", "com.selbero.azimov.fragments.EventListFragment2");
        registerRoute("/event_category", "com.selbero.azimov.fragments.EventListFragment3");
        registerRoute("/agenda", "com.selbero.azimov.fragments.AgendaFragment");
        registerRoute("/my_schedule", "com.selbero.azimov.fragments.EventListFragment");
        registerRoute("/favorites", "com.selbero.azimov.fragments.TabsFragment");
        registerRoute("/indexes", "com.selbero.azimov.fragments.CategoryListFragment");
        registerRoute("/index_category", "com.selbero.azimov.fragments.IndexListFragment");
        registerRoute("/venues", "com.selbero.azimov.fragments.VenueCategoryFragment");
        registerRoute("/venue_category", "com.selbero.azimov.fragments.FavoritesListFragment");
        registerRoute("/around_me", "com.selbero.azimov.fragments.FavoritesLocationFragment");
        registerRoute("/map", "com.selbero.azimov.fragments.DrawerHostFragment");
        registerRoute("/beacon_debug", "app.beacon.settings.SettingsFragment");
        registerRoute("/beacon_debug_status", "app.beacon.settings.SettingsFragment");
        registerRoute("/attendees", "com.selbero.azimov.fragments.AttendeeTabsFragment");
        registerRoute("/connections", "com.selbero.azimov.fragments.ConnectionsFragment");
        registerRoute("/roles", "com.selbero.azimov.fragments.RolesListFragment");
        registerRoute("/my_profile", "com.selbero.azimov.fragments.MyProfileFragment");
        registerRoute("/settings", "com.selbero.azimov.fragments.ProfileSettingsFragment");
        registerRoute("/login", "com.selbero.azimov.fragments.LoginPromptFragment");
        registerRoute("/direct_messages", "com.selbero.azimov.fragments.DirectMessageThreadsFragment");
        registerRoute("/messages", "com.selbero.azimov.fragments.DirectMessagesFragment");
        registerRoute("/session_live_stream", "com.selbero.azimov.fragments.StreamMessagesFragment");
        registerRoute("/session_live_stream_compose", "com.selbero.azimov.fragments.SendMessageFragment");
        registerRoute("/polls", "com.selbero.azimov.fragments.PollListFragment");
        registerRoute("/message_board", "com.selbero.azimov.fragments.MessageBoardFragment");
        registerRoute("/message_board_posts", "com.selbero.azimov.fragments.MessageBoardListFragment");
        registerRoute("/message_board_compose", "com.selbero.azimov.fragments.PostMessageFragment");
        registerRoute("/search", "app.search.tabs.SearchTabFragmentFactory");
        registerRoute("/tags_selection", "com.selbero.azimov.fragments.SearchFragment");
        registerRoute("/tags_list", "com.pritelor.core.fragment.tags.TagsFragment");
        registerRoute("/matches", "app.recommendations.cell.RecommendationFragment");
        registerRoute("/feedback", "com.selbero.azimov.fragments.FeedbackListFragment");
        registerRoute("/notes", "com.selbero.azimov.fragments.TabbedFragment");
        registerRoute("/game", "com.selbero.azimov.game.GameFragment");
        registerRoute("/game_action", "com.selbero.azimov.game.GameActionFragment");
        registerRoute("/leaderboard", "com.selbero.azimov.game.LeaderboardFragment");
        registerRoute("/game_rules", "com.selbero.azimov.game.GameRulesFragment");
    }

    /**
     * Never null: the constructors map null to Uri.EMPTY or "", and setParam only ever swaps in a
     * newly built Uri.
     */
    private Uri uri;
    /**
     * Set by the DataObject constructor, or built lazily by getDataObject.
     */
    private DataObject dataObject;
    /**
     * Kept outside the uri, so it is lost when a request is rebuilt from toString or getUri.
     */
    private Bundle extras;
    /**
     * Also outside the uri; a request parsed from a string starts with this default of true.
     */
    private boolean addToBackStack = true;

    public NavigationRequest(Uri uri) {
        // Replacing null with Uri.EMPTY lets every getter call methods on uri without a null
        // check.
        this.uri = uri != null ? uri : Uri.EMPTY;
    }

    public NavigationRequest(String url) {
        // A null url is parsed as "", which gives an empty path.
        this(Uri.parse(url != null ? url : ""));
    }

    /**
     * The detail screen of a database object: its route path and serial.
     */
    public NavigationRequest(DataObject object) {
        // The label is parsed as a path, then the serial is appended; label "/event" with serial
        // 42 gives "/event?serial=42". The object must not be null.
        this(Uri.parse(object.getLabel()).buildUpon()
                .appendQueryParameter("serial", Long.toString(object.getSerial())).build());
        // Stored so getDataObject returns this very instance instead of building one from the
        // path.
        dataObject = object;
    }

    public static NavigationRequest fromPath(String path) {
        return new NavigationRequest(path);
    }

    /**
     * The request of a route registered for this fragment class.
     */
    public static NavigationRequest forClass(Class<?> fragmentClass) {
        // HashMap iteration order is unspecified, so for a class mapped under two paths either
        // path may be returned.
        for (Map.Entry<String, String> e : routes.entrySet()) {
            if (e.getValue().equals(fragmentClass.getName())) {
                return new NavigationRequest(e.getKey());
            }
        }
        // Fallback path is "/" plus the class's full name, e.g. "/com.example.Foo". That path is
        // not in the table unless it is registered, so isFragmentRequest is false for it.
        return new NavigationRequest("/" + fragmentClass.getName());
    }

    public static NavigationRequest forFragment(Class<? extends Fragment> fragmentClass) {
        return forClass(fragmentClass);
    }

    public static void registerRoute(String path, String className) {
        // Replaces any class already mapped to the path, so the last call wins.
        routes.put(path, className);
    }

    /** A feature's path; a screen route registered for it before stays (a feature without a screen records its own class). */
    public static void recordRequest(String path, String className) {
        // putIfAbsent keeps the first mapping, so a route from the static table is not replaced by
        // a feature recording its own class.
        routes.putIfAbsent(path, className);
    }

    public static String getDefaultAppCode() {
        // Needs Controller's application context; returns the string resource StringIds.appCode.
        return Controller.getAppContext().getString(StringIds.appCode);
    }

    // ---- the screen

    public boolean isFragmentRequest() {
        // Matches the exact path and ignores the query, so "/event/" and "/event" are different
        // keys.
        return routes.containsKey(getPath());
    }

    /**
     * The fragment of the route, or null for a path without one (or a class that can't be built).
     */
    public Fragment createFragment() {
        // Only the path picks the class; the query plays no part in the choice.
        String name = routes.get(getPath());
        if (name == null) {
            return null;
        }
        try {
            // Uses the class's no-argument constructor, so the class must provide an accessible
            // one.
            Object o = Class.forName(name).newInstance();
            // A FragmentFactory builds the fragment from this request. Any other class is cast,
            // and the cast throws if it is not a Fragment.
            return o instanceof FragmentFactory ? ((FragmentFactory) o).createFragment(this) : (Fragment) o;
        } catch (ReflectiveOperationException | ClassCastException e) {
            // A missing class, an inaccessible constructor or a wrong type is logged, and the
            // caller gets null instead of an exception.
            LogUtil.logTaggedError(TAG, "No fragment for " + name + ": " + e);
            return null;
        }
    }

    public Fragment toFragment() {
        // Same as createFragment: each call builds a new instance.
        return createFragment();
    }

    public Fragment getFragment() {
        // Also builds a new fragment on every call, so a caller that needs one fragment must keep
        // it.
        return createFragment();
    }

    public boolean isActivityTarget() {
        // True when an "activity" parameter is non-empty, whether it comes from the query or from
        // the screen's parameters.
        return !TextUtils.isEmpty(getActivityName());
    }

    // ---- the uri

    public Uri getUri() {
        // The same Uri object is returned by toUri and toParcelable.
        return uri;
    }

    public Uri toUri() {
        return uri;
    }

    public Uri toParcelable() {
        return uri;
    }

    public String getPath() {
        // Uri.getPath can return null (for an opaque uri, for instance); "" is returned instead,
        // so callers can compare it without a null check.
        String path = uri.getPath();
        return path != null ? path : "";
    }

    public String[] getPathSegments() {
        List<String> segments = uri.getPathSegments();
        // "/event/12?x=1" gives ["event", "12"]; the query is not part of the segments.
        return segments.toArray(new String[0]);
    }

    /**
     * The request as a string: the whole uri, or only its path when withQuery is false.
     */
    public String urlString(boolean withQuery) {
        // For "/web?url=x", true gives "/web?url=x" and false gives "/web".
        return withQuery ? uri.toString() : getPath();
    }

    public String toDeepLink(boolean withQuery) {
        return urlString(withQuery);
    }

    public String toRoute(boolean withQuery) {
        return urlString(withQuery);
    }

    public String buildQuery(boolean withQuery) {
        return urlString(withQuery);
    }

    @Override
    public String toString() {
        // The whole uri, query included, so new NavigationRequest(toString()) restores every
        // parameter.
        return uri.toString();
    }

    // ---- parameters

    /**
     * A query parameter, else the screen's parameter of that name, else null.
     */
    public String getParam(String key) {
        // Android's Uri throws on query methods for an opaque uri such as "mailto:x", so an opaque
        // uri yields null here instead.
        String value = uri.isHierarchical() ? uri.getQueryParameter(key) : null;
        // Only null falls back. "?title=" gives "" and skips the screen's parameters. An empty
        // path skips the ScreenCache lookup entirely.
        if (value == null && !getPath().isEmpty()) {
            value = ScreenCache.getInstance().getParams(this).get(key);
        }
        return value;
    }

    public void setParam(String key, String value) {
        // Rebuilds the query without the key. For "/event?serial=5&title=A", setParam("serial",
        // "7") gives "/event?title=A&serial=7": the key moves to the end. The uri must be
        // hierarchical, because getQueryParameterNames throws on an opaque one.
        Uri.Builder builder = uri.buildUpon().clearQuery();
        for (String name : uri.getQueryParameterNames()) {
            if (!name.equals(key)) {
                // Every value of a repeated name is kept, in its original order.
                for (String v : uri.getQueryParameters(name)) {
                    builder.appendQueryParameter(name, v);
                }
            }
        }
        // A null value only removes the key, which is how any setter clears its parameter.
        if (value != null) {
            builder.appendQueryParameter(key, value);
        }
        // A new Uri replaces the field, so a Uri taken earlier from getUri keeps the old query.
        uri = builder.build();
    }

    public void addParam(String value) {
        // Despite its name, this replaces any existing "arg" instead of adding a second one.
        setParam("arg", value);
    }

    private long getLong(String key, long def) {
        // ParseUtils is given null as the fallback, and null becomes def here, so def covers both
        // an absent value and one that ParseUtils does not turn into a number.
        Long value = ParseUtils.parseLong(getParam(key), null);
        return value != null ? value : def;
    }

    private int getInt(String key, int def) {
        // The int version passes def straight to ParseUtils.
        return ParseUtils.parseInt(getParam(key), def);
    }

    private boolean getFlag(String key) {
        String value = getParam(key);
        // Only "1" or "true" (any case) count as set; "yes", "0" and an absent key are false.
        // Screen parameters count too, through getParam.
        return "1".equals(value) || "true".equalsIgnoreCase(value);
    }

    private void setFlag(String key, boolean value) {
        // Writes "1" or "0", which getFlag reads back as true or false.
        setParam(key, value ? "1" : "0");
    }

    /**
     * How many of the screen's unique params this request carries with the same value.
     */
    public int countMatches(JSONObject uniqueParams) {
        int count = 0;
        // Compares against the query only, never against ScreenCache. optString turns a non-string
        // JSON value into text, so 5 matches "5".
        Iterator<String> keys = uniqueParams.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // A key missing from both sides counts as a match, because TextUtils.equals(null,
            // null) is true. {"serial":"5","tab":"a"} against "?serial=5" gives 1.
            if (TextUtils.equals(uniqueParams.optString(key, null), uri.getQueryParameter(key))) {
                count++;
            }
        }
        return count;
    }

    // ---- the object of the screen: "serial"

    public long getSerial() {
        // -1 means no serial; 0 is a real serial, as isObjectLink shows.
        return getLong("serial", -1);
    }

    public void setSerial(String serial) {
        // null removes the serial; a new value replaces the old one.
        setParam("serial", serial);
    }

    public void addSerial(String serial) {
        setSerial(serial);
    }

    public String getItemId() {
        // The raw text, unparsed, so an id that is not a number (such as a uuid) is still returned
        // here while getSerial falls back to -1.
        return getParam("serial");
    }

    public void setItemId(String id) {
        setSerial(id);
    }

    public String getId() {
        return getItemId();
    }

    public void setId(String id) {
        setSerial(id);
    }

    public long getLongId() {
        return getSerial();
    }

    public long getObjectId() {
        return getSerial();
    }

    public void setObjectId(String id) {
        setSerial(id);
    }

    public String getEntityId() {
        return getItemId();
    }

    public DataObject getDataObject() {
        // Built only when a serial exists, from the path and serial. The result is kept only if
        // non-null, so a null result means the build is tried again on the next call.
        if (dataObject == null && getSerial() > -1) {
            dataObject = DataObject.createFromUrlPath(getPath(), getSerial());
        }
        return dataObject;
    }

    public DataObject loadDataObject() {
        return getDataObject();
    }

    public DataObject getItem() {
        return getDataObject();
    }

    public Venue getVenue() {
        DataObject object = getDataObject();
        // null when there is no object or it is not a Venue.
        return object instanceof Venue ? (Venue) object : null;
    }

    public boolean isObjectLink() {
        // Any serial of 0 or more counts as a link to an object.
        return getSerial() > -1;
    }

    // ---- other ids

    public String getTargetId() {
        return getParam("target_id");
    }

    public void setTargetId(String id) {
        setParam("target_id", id);
    }

    public String getQueryId() {
        return getParam("query_id");
    }

    public String getCategorySerial() {
        return getParam("category");
    }

    /**
     * -1 when absent, like the other numeric ids in this section.
     */
    public long getRootSerial() {
        return getLong("root", -1);
    }

    public String getEventId() {
        return getParam("event");
    }

    public String getSegment() {
        return getParam("segment");
    }

    public int getSponsorId() {
        return getInt("sponsor", -1);
    }

    public long getContentId() {
        return getLong("content", -1);
    }

    public int getMenuItemSerial() {
        return getInt("menu_item_serial", -1);
    }

    public int getMenuItemId() {
        return getMenuItemSerial();
    }

    public String getSubKey() {
        return getParam("sub_key");
    }

    public String getParameter() {
        return getParam("arg");
    }

    public void setParameter(String value) {
        setParam("arg", value);
    }

    public void setArgument(String value) {
        setParam("arg", value);
    }

    public void setTagId(String id) {
        // Tag ids share the single "arg" slot with setParameter and addParam.
        setParam("arg", id);
    }

    public String getScheduleId() {
        return getParam("schedule");
    }

    public String getFilterSerial() {
        return getParam("filter");
    }

    public long getSavedFilterSerial() {
        return getLong("saved_filter", -1);
    }

    public String getNavigationPageRef() {
        return getParam("navigation_page_ref");
    }

    public String getSectionRef() {
        return getParam("section_ref");
    }

    public String getScopeRef() {
        return getParam("scope_ref");
    }

    public String getAlertId() {
        return getParam("alert_id");
    }

    public void setAlertId(String id) {
        setParam("alert_id", id);
    }

    public void setMessageId(String id) {
        setParam("message_id", id);
    }

    public void setSessionKey(String key) {
        // A session key is stored as the serial, so getSerial and getItemId read it back.
        setSerial(key);
    }

    public String getActionKey() {
        return getParam("action_key");
    }

    public void setActionKey(String key) {
        setParam("action_key", key);
    }

    // ---- texts

    public String getTitle() {
        return getParam("title");
    }

    public void setTitle(String title) {
        setParam("title", title);
    }

    /**
     * The title of the request, else the title of its screen, else "".
     */
    public String getDisplayTitle() {
        String title = getTitle();
        // An empty title falls back as well as a null one.
        if (TextUtils.isEmpty(title)) {
            title = ScreenCache.getInstance().getTitle(this);
        }
        // Never null, so callers can show the result directly.
        return title != null ? title : "";
    }

    public String getText() {
        return getParam("text");
    }

    public String getMessage() {
        return getParam("message");
    }

    public void setMessage(String message) {
        setParam("message", message);
    }

    public String getDescription() {
        return getParam("description");
    }

    public String getActionTitle() {
        return getParam("action_title");
    }

    public String getSearchText() {
        // getSearchText and getInitialQuery both read the same "query" parameter that setQuery
        // writes.
        return getParam("query");
    }

    public String getInitialQuery() {
        return getParam("query");
    }

    public void setQuery(String query) {
        setParam("query", query);
    }

    public String getPendingMessage() {
        return getParam("pending_message");
    }

    public void setVoiceReply(String reply) {
        // Read back through getPendingMessage.
        setParam("pending_message", reply);
    }

    public String getEmailTo() {
        return getParam("to");
    }

    public String getEmailSubject() {
        return getParam("subject");
    }

    public String getEmailBody() {
        return getParam("body");
    }

    public String getTags() {
        return getParam("tags");
    }

    public String getAction() {
        return getParam("action");
    }

    public String getType() {
        return getParam("type");
    }

    public String getSection() {
        return getParam("section");
    }

    public String getResourceName() {
        return getParam("resource");
    }

    public String getBackground() {
        return getParam("background");
    }

    public String getActivityName() {
        return getParam("activity");
    }

    public String getUsername() {
        return getParam("username");
    }

    public String getPassword() {
        return getParam("password");
    }

    public boolean isValid() {
        // Checks only that both values are present; nothing else about them is checked.
        return !TextUtils.isEmpty(getUsername()) && !TextUtils.isEmpty(getPassword());
    }

    public void setSource(String source) {
        setParam("source", source);
    }

    public void setChannelId(String channelId) {
        setParam("channel_id", channelId);
    }

    // ---- links

    public String getUrl() {
        return getParam("url");
    }

    public void setUrl(String url) {
        setParam("url", url);
    }

    public String getFallbackUrl() {
        return getParam("fallback_url");
    }

    public String getLink() {
        return getParam("link");
    }

    public void setDeepLink(String link) {
        setParam("link", link);
    }

    /**
     * The request of the link this one carries ("link"), or null.
     */
    public NavigationRequest getDestination() {
        String link = getLink();
        // setParam encodes the nested link as a query value and getParam decodes it, so the link
        // keeps its own query. An empty link gives null.
        return TextUtils.isEmpty(link) ? null : new NavigationRequest(link);
    }

    public String getTarget() {
        return getParam("target");
    }

    public NavigationRequest getPrevious() {
        String previous = getParam("previous");
        // Same as getDestination, but for the "previous" parameter.
        return TextUtils.isEmpty(previous) ? null : new NavigationRequest(previous);
    }

    public String getReferrer() {
        return getParam("referrer");
    }

    public void setReferrer(String referrer) {
        setParam("referrer", referrer);
    }

    public String getItemPath() {
        return getParam("item_path");
    }

    public String getVideoPath() {
        return getParam("video");
    }

    public void setImageUrl(String url) {
        setParam("image_url", url);
    }

    public String getHtmlPageName() {
        return getParam("html_page");
    }

    public String getInlineHtml() {
        return getParam("html");
    }

    public String getPostData() {
        return getParam("post_data");
    }

    // ---- session tokens of a login link

    public String getAccessToken() {
        return getParam("access_token");
    }

    public String getRefreshToken() {
        return getParam("refresh_token");
    }

    public boolean hasSessionTokens() {
        // A login link needs both tokens; one alone is treated as none.
        return !TextUtils.isEmpty(getAccessToken()) && !TextUtils.isEmpty(getRefreshToken());
    }

    public void setEventGuide(boolean eventGuide) {
        setFlag("event_guide", eventGuide);
    }

    // ---- lists and tabs

    public String[] getCategories() {
        String categories = getParam("categories");
        // "a,b" gives ["a", "b"]. String.split drops trailing empty strings, so "a,b," gives the
        // same array. An empty or absent value gives null, not an empty array.
        return TextUtils.isEmpty(categories) ? null : categories.split(",");
    }

    /**
     * The tabs of the request ("tabs", JSON), else the tabs of its screen.
     */
    public JSONArray getTabs() {
        // Reads the query directly instead of through getParam, so a screen's "tabs" value is
        // reached only through ScreenCache.getTabs below.
        String tabs = uri.isHierarchical() ? uri.getQueryParameter("tabs") : null;
        if (!TextUtils.isEmpty(tabs)) {
            try {
                return new JSONArray(tabs);
            } catch (JSONException e) {
                // Malformed JSON is only logged, and the screen's tabs are used instead.
                LogUtil.logVerbose(TAG, "Invalid tabs " + tabs);
            }
        }
        return ScreenCache.getInstance().getTabs(this);
    }

    public JSONArray getTabsJson() {
        return getTabs();
    }

    public boolean isTabs() {
        // A null from ScreenCache is treated as no tabs.
        return getTabs() != null;
    }

    public boolean isTabsRecursive() {
        return getFlag("tabs_recursive");
    }

    public boolean isSearchNested() {
        return getFlag("search_nested");
    }

    public int getSelectedTab() {
        // Defaults to 0, the first tab.
        return getInt("selected_tab", 0);
    }

    public int getTabIndex() {
        return getSelectedTab();
    }

    public String getTabName() {
        return getParam("tab");
    }

    public void setTab(String tab) {
        setParam("tab", tab);
    }

    public String getSelectedTabStyle() {
        return getParam("selected_tab_style");
    }

    public void setSelectedTabStyle(String style) {
        setParam("selected_tab_style", style);
    }

    public long getStartTime() {
        return getLong("start_time", -1);
    }

    public String getTimeFilter() {
        return getParam("phase");
    }

    public String getSortDirection() {
        return getParam("sort");
    }

    public boolean isFavoritesOnly() {
        return getFlag("favorites_only");
    }

    public boolean isShowPastEvents() {
        return getFlag("show_past");
    }

    public boolean includeHidden() {
        return getFlag("include_hidden");
    }

    public boolean showsImages() {
        return getFlag("images");
    }

    public boolean isFiltered() {
        return getFlag("filtered");
    }

    public boolean isFilterLocked() {
        return getFlag("filter_locked");
    }

    public void setShowFilterOnly(boolean filterOnly) {
        setFlag("filter_only", filterOnly);
    }

    // ---- display

    public boolean isAnimated() {
        // An absent value means animated. Only exactly "0" turns it off, so "false" still
        // animates.
        return !"0".equals(getParam("animated"));
    }

    public boolean isToolbarHidden() {
        // Only "0" hides the toolbar, and that is the value setShowToolbar(false) writes.
        return "0".equals(getParam("toolbar"));
    }

    public void setShowToolbar(boolean show) {
        setFlag("toolbar", show);
    }

    public boolean hidesActionBar() {
        return isToolbarHidden();
    }

    public void setFullScreen(boolean fullScreen) {
        setFlag("full_screen", fullScreen);
    }

    public void setShowCloseButton(boolean show) {
        setFlag("close_button", show);
    }

    public void setDialog(boolean dialog) {
        setFlag("dialog", dialog);
    }

    public void setModal(boolean modal) {
        setFlag("modal", modal);
    }

    public boolean isModal() {
        return getFlag("modal");
    }

    public boolean isLandscape() {
        return getFlag("landscape");
    }

    public boolean isExternal() {
        return getFlag("external");
    }

    public boolean requiresLogin() {
        return getFlag("login");
    }

    public boolean hasCustomMap() {
        return getFlag("custom_map");
    }

    public boolean shouldStartPlayer() {
        return getFlag("player");
    }

    public void setBackgroundEnabled(boolean enabled) {
        setFlag("background", enabled);
    }

    public void setAddToBackStack(boolean add) {
        // Not part of the uri, so the choice is lost when the request is rebuilt from its string.
        addToBackStack = add;
    }

    public boolean isAddToBackStack() {
        return addToBackStack;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    /**
     * The place the request names ("lat", "lng"), or null.
     */
    public Location getLocation() {
        String lat = getParam("lat"), lng = getParam("lng");
        // Both coordinates are needed; if either one is missing there is no location at all.
        if (lat == null || lng == null) {
            return null;
        }
        Location location = new Location(TAG);
        // 0.0 is passed as the fallback for a coordinate that ParseUtils cannot parse.
        location.setLatitude(ParseUtils.parseDouble(lat, 0.0));
        location.setLongitude(ParseUtils.parseDouble(lng, 0.0));
        return location;
    }
}
