/*
 * Stand-in for the event server and the proxy server that the app calls over HTTP (they can't be
 * reached here): one small HTTPS server on 127.0.0.1 (the app upgrades every request to https)
 * that does the real work. It builds the schedule and attendee databases from the data it holds
 * (SQLite files made with android.database.sqlite, so it runs inside a Robolectric test or the
 * start command), answers the update checks (full, or a diff once one was added), serves the event
 * catalog, logs users in and refreshes their tokens, and stores what the sync calls post. The app
 * reaches it through the string resource API_url_prefix_secure (res/values/strings_d.xml). Its
 * certificate is made with the JDK's keytool and set as the JVM's trust store.
 */
package standin;

import android.database.sqlite.SQLiteDatabase;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

    public static final int PORT = 8787;
    public static final String BASE_URL = "https://127.0.0.1:" + PORT + "/";
    private static final char[] PASSWORD = "standin".toCharArray();

    /** The schedule database of every event: tables and rows (version 1). */
    static final String[] SCHEDULE = {
        "CREATE TABLE info (serial INTEGER PRIMARY KEY, db_version INTEGER)",
        "CREATE TABLE settings_kv (key TEXT PRIMARY KEY, value TEXT, default_value TEXT)",
        "CREATE TABLE event (serial INTEGER PRIMARY KEY, name TEXT, time_start TEXT, time_stop TEXT, show_whatson INTEGER,"
            + " picture_url TEXT, picture_big_url TEXT, subtitle TEXT, time_display TEXT, access_restriction INTEGER,"
            + " access_effect INTEGER, registration_requirement INTEGER, original_serial TEXT, display_style INTEGER,"
            + " tickets_url TEXT, name_index TEXT, venue INTEGER, event_type INTEGER, top_filter_ref INTEGER,"
            + " favoritable INTEGER, is_tba INTEGER, group_event INTEGER, details_display_type TEXT, related_events TEXT,"
            + " sort_order INTEGER, price TEXT, top_right_image_url TEXT, left_image_url TEXT, discover_size INTEGER,"
            + " discover_sort_order INTEGER)",
        "CREATE TABLE venue (serial INTEGER PRIMARY KEY, name TEXT, subtitle TEXT, address_street TEXT, address_city TEXT,"
            + " address_province TEXT, address_country TEXT, address_zip TEXT, gps_lat REAL, gps_long REAL, picture_url TEXT,"
            + " picture_big_url TEXT, venue_main_ref INTEGER, parent_ref INTEGER, venue_category_ref INTEGER,"
            + " show_whatson INTEGER, min_zoom REAL, max_zoom REAL, pin_picture_url TEXT, is_floorplan INTEGER,"
            + " original_serial TEXT, details_display_type TEXT, latitude REAL, longitude REAL, map_region INTEGER)",
        "CREATE TABLE map_region (serial INTEGER PRIMARY KEY, name TEXT, tiles_url TEXT, gps_lat REAL, gps_long REAL,"
            + " zoom_level REAL, show_main_map INTEGER, min_zoom REAL, max_zoom REAL, sort_order INTEGER, subtitle TEXT, ocean_map INTEGER)",
        "CREATE TABLE content_page (serial INTEGER PRIMARY KEY, name TEXT, html TEXT)",
        "CREATE TABLE tag (serial INTEGER PRIMARY KEY, tag TEXT, sort_order INTEGER)",
        "INSERT INTO tag VALUES (1, 'Java', 1), (2, 'Kotlin', 2)",
        "CREATE TABLE feedback_set (serial INTEGER PRIMARY KEY, submit_override INTEGER)",
        "CREATE TABLE feedback_question (serial INTEGER PRIMARY KEY, set_id INTEGER, title TEXT, type TEXT, required INTEGER,"
            + " depends_on INTEGER, rules TEXT, config TEXT, sort_order INTEGER)",
        "CREATE TABLE event_type (serial INTEGER PRIMARY KEY, name TEXT, name_index TEXT, name_last TEXT, sort_order INTEGER,"
            + " subtitle TEXT, picture_url TEXT, picture_big_url TEXT, display_style INTEGER, details_display_type TEXT,"
            + " top_filter_ref INTEGER, favoritable INTEGER, venue_ref INTEGER, original_serial TEXT,"
            + " top_right_image_url TEXT, discover_size INTEGER, discover_sort_order INTEGER)",
        "CREATE TABLE event_event_links (event_parent INTEGER, event_child INTEGER)",
        "CREATE TABLE event_event_category_links (event INTEGER, event_category INTEGER, group_name TEXT)",
        "CREATE TABLE event_event_type_links (event INTEGER, event_type INTEGER, entity_ref INTEGER)",
        "CREATE TABLE event_category (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER, picture_url TEXT,"
            + " parent_ref INTEGER, top_filter_ref INTEGER, background_color TEXT, show_on_detail INTEGER, show_in_filters INTEGER,"
            + " text_color TEXT)",
        "CREATE TABLE venue_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT, sort_order INTEGER,"
            + " parent_ref INTEGER, top_filter_ref INTEGER, pin_picture_url TEXT, left_image_url TEXT)",
        "CREATE TABLE venue_venue_category_links (venue INTEGER, venue_category INTEGER)",
        "CREATE TABLE intro (serial INTEGER PRIMARY KEY, type TEXT, title TEXT, desc TEXT, action_text TEXT, action_url TEXT,"
            + " picture_url TEXT, bg_url TEXT, page TEXT, mandatory INTEGER, action_skip TEXT, sort_order INTEGER,"
            + " platform TEXT, time_start TEXT, time_stop TEXT)",
        "CREATE TABLE action_sections (serial INTEGER PRIMARY KEY, name TEXT, sort_order INTEGER)",
        "CREATE TABLE action_links (serial INTEGER PRIMARY KEY, title TEXT, picture_url_android TEXT, action_type TEXT,"
            + " action_value TEXT, picture_size TEXT, access_restriction INTEGER, access_effect INTEGER,"
            + " navigation_page_ref INTEGER, parent_ref INTEGER, action_sections_ref INTEGER, sort_order INTEGER,"
            + " platform TEXT, tablet INTEGER, landscape INTEGER)",
        "CREATE TABLE application_shortcut (serial INTEGER PRIMARY KEY, title TEXT, subtitle TEXT, picture_url TEXT, link_url TEXT,"
            + " sort_order INTEGER)",
        "CREATE TABLE details_display (type TEXT, title TEXT, style TEXT, data_extension_key TEXT, options TEXT, sort_order INTEGER)",
        "CREATE TABLE data_extensions (serial INTEGER PRIMARY KEY, key TEXT, value TEXT, title TEXT, subtitle TEXT, link TEXT,"
                + " picture_url TEXT, table_name TEXT, serial_ref INTEGER, sort_order INTEGER)",
        "INSERT INTO details_display VALUES ('e', NULL, 'header', NULL, NULL, 1), ('e', 'Reminder', 'reminder', NULL, NULL, 2),"
            + " ('e', 'Notes', 'notes', NULL, NULL, 3), ('v', NULL, 'header', NULL, NULL, 1), ('v', 'Map', 'map', NULL, NULL, 2),"
            + " ('a', NULL, 'header', NULL, NULL, 1), ('a', 'Company', 'data_extensions', 'company', NULL, 2)",
        "INSERT INTO application_shortcut VALUES (1, 'Attendees', NULL, NULL, '/attendees', 2), (2, 'My profile', NULL, NULL, '/my_profile', 1)",
        "INSERT INTO info VALUES (1, 1)",
        "INSERT INTO settings_kv VALUES ('event_name', NULL, 'Stand-in Conference')",
        "INSERT INTO settings_kv VALUES ('API_url_tickets_availability', NULL, '" + BASE_URL + "v1/tickets/availability/')",
        "INSERT INTO settings_kv VALUES ('API_url_upload_image', NULL, '" + BASE_URL + "v1/image/upload/')",
        "INSERT INTO venue (serial, name, gps_lat, gps_long, latitude, longitude, map_region) VALUES"
            + " (1, 'Main Hall', 48.1374, 11.5755, 48.1374, 11.5755, 1), (2, 'Room B', 48.1376, 11.5760, 48.1376, 11.5760, 1)",
        "INSERT INTO map_region VALUES (1, 'venue', '" + BASE_URL + "maps/venue.zip', 48.1375, 11.5757, 16, 1, 15, 16, 1, NULL, 0)",
        "INSERT INTO content_page VALUES (1, 'About', '<h1>Stand-in Conference</h1><p>Two days in Munich.</p>')",
        "INSERT INTO feedback_set VALUES (1, 0)",
        "INSERT INTO feedback_question VALUES (1, 1, 'How useful was the session?', 'slider', 1, NULL, NULL,"
            + " '{\"min\":1,\"max\":5,\"resolution\":1}', 1), (2, 1, 'Would you recommend it?', 'yesno', 0, NULL, NULL, NULL, 2)",
        "INSERT INTO event_type (serial, name, sort_order) VALUES (1, 'Talk', 1), (2, 'Workshop', 2)",
        "INSERT INTO event (serial, name, time_start, time_stop, venue, event_type, show_whatson, favoritable, sort_order)"
            + " VALUES (1, 'Opening keynote', '2030-05-01 09:00:00', '2030-05-01 10:00:00', 1, 1, 1, 1, 1),"
            + " (2, 'Databases on the JVM', '2030-05-01 10:30:00', '2030-05-01 11:30:00', 2, 2, 1, 1, 2),"
            + " (3, 'Closing panel', '2030-05-02 16:00:00', '2030-05-02 17:00:00', 1, 1, 1, 1, 3)",
        "INSERT INTO event_event_type_links (event, event_type) VALUES (1, 1), (2, 2), (3, 1)",
        // Index categories (event types 3, 4), venue categories, venues of map region 1, region columns DataBootstrap reads
        "CREATE TABLE event_type_category (serial INTEGER PRIMARY KEY, name TEXT, picture_url TEXT, sort_order INTEGER,"
            + " parent_ref INTEGER, top_filter_ref INTEGER, background_color TEXT, show_on_detail INTEGER, left_image_url TEXT)",
        "CREATE TABLE event_type_event_type_category_links (event_type INTEGER, event_type_category INTEGER, group_name TEXT)",
        "CREATE TABLE event_type_category_closure (parent_ref INTEGER, child_ref INTEGER, depth INTEGER)",
        "INSERT INTO event_type_category (serial, name, sort_order) VALUES (1, 'Exhibitors', 2), (2, 'Sponsors', 1)",
        "INSERT INTO event_type (serial, name, sort_order) VALUES (3, 'Acme Robotics', 3), (4, 'Globex', 4)",
        "INSERT INTO event_type_event_type_category_links (event_type, event_type_category) VALUES (3, 1), (4, 2)",
        "INSERT INTO event_type_category_closure VALUES (1, 1, 0), (2, 2, 0)",
        "INSERT INTO venue_category (serial, name, sort_order) VALUES (1, 'Halls', 1), (2, 'Rooms', 2)",
        "UPDATE venue SET venue_category_ref = serial, show_whatson = 1",
        "INSERT INTO venue_venue_category_links VALUES (1, 1), (2, 2)",
        "CREATE TABLE venue_map_region_links (venue INTEGER, map_region INTEGER)",
        "INSERT INTO venue_map_region_links VALUES (1, 1), (2, 1)",
        "ALTER TABLE map_region ADD COLUMN is_deep_map INTEGER",
        "ALTER TABLE map_region ADD COLUMN deep_map_centre_id TEXT",
        // the registration store's type tables (empty)
        "CREATE TABLE type (id INTEGER PRIMARY KEY, name TEXT)",
        "CREATE TABLE type_definition (type_id INTEGER, table_name TEXT)",
        "CREATE TABLE type_event_links (type_id INTEGER, event_id INTEGER)",
        // The side menu (section Event: Home, Schedule, About; Members only for role 7) and two home tiles
        "CREATE TABLE navigation_section (serial INTEGER PRIMARY KEY, name TEXT, pinned INTEGER, device TEXT, sort_order INTEGER)",
        "CREATE TABLE navigation_item (serial INTEGER PRIMARY KEY, navigation_section INTEGER, icon TEXT, name TEXT, url TEXT,"
            + " options TEXT, device TEXT, sort_order INTEGER)",
        "CREATE TABLE navigation_roles (id INTEGER PRIMARY KEY, navigation_id INTEGER, role_id INTEGER)",
        "INSERT INTO navigation_section VALUES (1, 'Event', 0, 'all', 1)",
        "INSERT INTO navigation_item VALUES (1, 1, 'home', 'Home', '/action_links?navigation_page_ref=1', NULL, 'all', 1),"
            + " (2, 1, 'schedule', 'Schedule', '/schedule', NULL, 'all', 2), (3, 1, 'about', 'About', '/about', NULL, 'all', 3),"
            + " (4, 1, 'lock', 'Members', '/attendees', NULL, 'all', 4)",
        "INSERT INTO navigation_roles VALUES (1, 4, 7)",
        "INSERT INTO action_links VALUES (1, 'Schedule', NULL, 'website', '/schedule', NULL, NULL, NULL, NULL, NULL, NULL, 1, 'all', NULL, NULL),"
            + " (2, 'About us', NULL, 'aboutus', NULL, NULL, NULL, NULL, NULL, NULL, NULL, 2, 'all', NULL, NULL)",
    };

    /** The attendee database: its version (key 'version', ISO-8601) and the attendee list. */
    static final String[] ATTENDEES = {
        "CREATE TABLE info (key TEXT PRIMARY KEY, value TEXT)",
        "CREATE TABLE attendee (serial INTEGER PRIMARY KEY, first_name TEXT, last_name TEXT, picture_url TEXT, subtitle TEXT,"
            + " active INTEGER, sort_order INTEGER, attendee_top_filter_ref INTEGER, details_display_type TEXT,"
            + " original_serial TEXT, search TEXT)",
        "CREATE TABLE attendee_category (serial INTEGER PRIMARY KEY, title TEXT, picture_url TEXT, active INTEGER, sort_order INTEGER)",
        "CREATE TABLE attendee_category_links (attendee INTEGER, category INTEGER)",
        "CREATE TABLE data_extensions (serial INTEGER PRIMARY KEY, serial_ref INTEGER, key TEXT, value TEXT, title TEXT,"
            + " subtitle TEXT, link TEXT, picture_url TEXT, sort_order INTEGER)",
        "CREATE TABLE attendee_tag_links (attendee INTEGER, tag INTEGER)",
        "CREATE TABLE tag (serial INTEGER PRIMARY KEY, tag TEXT, sort_order INTEGER)",
        "INSERT INTO tag VALUES (1, 'Java', 1), (2, 'Kotlin', 2)",
        "INSERT INTO attendee (serial, first_name, last_name, active, sort_order, search) VALUES"
            + " (1, 'Ada', 'Lovelace', 1, 1, 'ada lovelace'), (2, 'Alan', 'Turing', 1, 2, 'alan turing'),"
            + " (1001, 'Grace', 'Hopper', 1, 3, 'grace hopper')", // the signed-in user (userIds)
        "INSERT INTO attendee_category VALUES (1, 'Speakers', NULL, 1, 1), (2, 'Staff', NULL, 1, 2)",
        "INSERT INTO attendee_category_links VALUES (1, 1), (2, 2)",
    };

    /** The attendee list a logged-in user sees (the group of the attendee database). */
    public static final String ATTENDEE_GROUP = "standin-attendees";
    /** Users that can log in: user name -> password. */
    private final Map<String, String> passwords = new HashMap<>(Map.of("attendee@example.com", "secret"));
    private final Map<String, Long> userIds = new HashMap<>(Map.of("attendee@example.com", 1001L));
    private final Map<String, Long> attendeeSerials = new HashMap<>(Map.of("attendee@example.com", 1L));
    /** Token -> user name; refresh token -> user name. */
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /** Whether the schedule promo has its asset (false: a promo without assets). */
    public volatile boolean promoAssets = true;

    /** The schedule diffs: diffs.get(i) brings version i + 1 to version i + 2. */
    private final List<List<String>> diffs = new ArrayList<>();
    private final Map<Integer, byte[]> scheduleFiles = new HashMap<>();
    private final String attendeeVersion = "2030-01-01T00:00:00Z";
    private byte[] attendeeFile;
    /** What the sync calls posted, by path. */
    private final Map<String, List<String>> posted = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The posted survey answers; the answer version is their count. */
    private final List<JSONObject> answers = new ArrayList<>();
    /** Theme of each feature: "<section>_<element>" -> {type, properties}. */
    private final Map<String, JSONObject> themes = new HashMap<>();
    /** The game: points of each action, codes a player can enter, and per user score and action uses. */
    private final Map<String, Integer> actionPoints = Map.of("code", 10, "share_email", 5);
    /** The code shown at the venue; entering it (or another player's code) is the "code" action. */
    public static final String EVENT_CODE = "STANDIN2030";
    private final Map<String, Integer> scores = new HashMap<>();
    private final Map<String, Map<String, Integer>> actionUses = new HashMap<>();
    /** Live poll answers: user -> the option indices of poll 1. */
    public final Map<String, JSONArray> pollAnswers = new HashMap<>();
    /** The direct messages the app has sent (its message sync). */
    private final JSONArray directMessages = new JSONArray();
    /** The live stream messages posted (with their stream_id, sender_id, status and visible). */
    private final JSONArray streamMessages = new JSONArray();
    /** The message board's posts (with their sender_id and visible). */
    private final JSONArray boardMessages = new JSONArray();
    /** Proxy registrations: user -> session serial -> registration item. */
    private final Map<String, Map<String, JSONObject>> registrations = new HashMap<>();
    /** The tickets offered (schedule of the tickets availability call). */
    private final JSONArray tickets = new JSONArray();
    /** Extra attendee data: attendee serial -> data extension key -> item. */
    private final Map<String, JSONObject> attendeeData = new HashMap<>();
    private final File dir;
    private HttpsServer server;

    public StandInServer(File dir) {
        this.dir = dir;
        try {
            themes.put("today", new JSONObject().put("header_title", new JSONObject().put("type", "color")
                    .put("properties", new JSONObject().put("color", "#FF0000"))));
            tickets.put(new JSONObject().put("id", "day1").put("title", "Day pass").put("color", "#3366CC")
                    .put("detail_picture_url", BASE_URL + "files/tickets/day1.png").put("url", BASE_URL + "files/tickets/day1.html"));
            attendeeData.put("1", new JSONObject().put("company", new JSONObject().put("value", "Analytical Engines")
                    .put("title", "Company").put("subtitle", "London").put("link", "").put("picture_url", "")
                    .put("sort_order", 1).put("serial", 1)));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public synchronized StandInServer start() throws Exception {
        dir.mkdirs();
        // One certificate for every stand-in of the JVM: the default trust store is read once per process.
        File keystore = new File(System.getProperty("java.io.tmpdir"), "standin.p12");
        if (!keystore.exists()) {
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=localhost", "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", "standin", "-keypass", "standin")
                    .redirectErrorStream(true).start();
            keytool.getInputStream().readAllBytes();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool failed");
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD);
        // The app's HTTP clients trust the JVM's trust store: this certificate.
        System.setProperty("javax.net.ssl.trustStore", keystore.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "standin");
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        // The JVM's default context may have been made before, from the JDK's own trust store.
        SSLContext trusting = SSLContext.getInstance("TLS");
        trusting.init(null, null, null);
        SSLContext.setDefault(trusting);
        HttpsURLConnection.setDefaultSSLSocketFactory(trusting.getSocketFactory());

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        // A thread per connection, so that one slow handshake does not hold every other client.
        server.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "standin");
            thread.setDaemon(true);
            return thread;
        }));
        server.createContext("/", exchange -> {
            synchronized (this) {
                handle(exchange);
            }
        });
        server.start();
        return this;
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    /** Adds a schedule change: the next update check offers it as a diff to the version before. */
    public synchronized void addScheduleDiff(String... statements) {
        List<String> diff = new ArrayList<>(List.of(statements));
        diff.add("UPDATE info SET db_version = " + (scheduleVersion() + 1) + " WHERE serial = 1");
        diffs.add(diff);
    }

    public synchronized int scheduleVersion() {
        return 1 + diffs.size();
    }

    /** Paths a test makes fail: they answer 500 and keep nothing. */
    public final java.util.Set<String> failing = Collections.synchronizedSet(new java.util.HashSet<>());

    /** The bodies posted to a path, oldest first. */
    public List<String> posted(String path) {
        return posted.getOrDefault(path, List.of());
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (failing.contains(path)) { send(exchange, 500, "text/plain", new byte[0]); return; }
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.equals("/v1/admin/product/database/get-updates/")) {
                json(exchange, 200, scheduleUpdate(query.get("version")));
            } else if (path.startsWith("/files/schedule/") && path.endsWith(".sqlite")) {
                send(exchange, 200, "application/octet-stream", scheduleFile(number(path)));
            } else if (path.startsWith("/files/schedule/") && path.endsWith(".diff")) {
                send(exchange, 200, "text/plain", String.join("\n;;;;;\n", diffs.get(number(path) - 2))
                        .getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/v1/attendee-list/get-updates")) {
                json(exchange, 200, attendeeUpdate(query.get("version")));
            } else if (path.startsWith("/files/attendee/")) {
                send(exchange, 200, "application/octet-stream", attendeeFile());
            } else if (path.equals("/v1/admin/info/cluster/guides/")) {
                json(exchange, 200, catalog());
            } else if (path.equals("/v1/live/authenticate/")) {
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                JSONObject login = authenticate(type.startsWith("multipart/form-data") ? new JSONObject(form(body, type))
                                : new JSONObject(new String(body, StandardCharsets.UTF_8)),
                        exchange.getRequestHeaders().getFirst("Authorization-Token"));
                json(exchange, login == null ? 401 : 200, login == null
                        ? new JSONObject().put("error_code", 401).put("message", "Invalid user or password") : login);
            } else if (path.equals("/surveys/surveys")) {
                json(exchange, 200, surveys(query.get("version")));
            } else if (path.equals("/surveys/answers")) {
                json(exchange, 200, answers(query.get("version"), body.length > 0
                        ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : null));
            } else if (path.startsWith("/v1/websurveys/")) {
                json(exchange, 200, tokens.containsKey(query.get("sso_token"))
                        ? new JSONObject().put("msg", "ok").put("error_code", 0).put("data", webSurveys())
                        : new JSONObject().put("msg", "Not logged in").put("error_code", 401));
            } else if (path.matches("/v1/[^/]+/[^/]+/[^/]+/[^/]+") && !path.startsWith("/v1/websurveys/")) {
                theme(exchange, path.substring(path.lastIndexOf('/') + 1));
            } else if (path.startsWith("/maps/") && path.endsWith(".zip")) {
                send(exchange, 200, "application/zip", tiles(path.substring(6, path.length() - 4)));
            } else if (path.equals("/v1/poll/sync/")) {
                String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
                Map<String, String> fields = new HashMap<>(query);
                if (type.startsWith("multipart/form-data")) {
                    fields.putAll(form(body, type));
                }
                String user = tokens.get(fields.get("token"));
                json(exchange, user == null ? 401 : 200, user == null ? new JSONObject().put("error_code", 401) : polls(user, fields));
            } else if (path.equals("/v1/stream/sync/")) { // live stream: the posted messages kept as the user's, the stream's answered
                Map<String, String> fields = fields(exchange, query, body);
                Long sender = userIds.get(tokens.get(fields.get("token")));
                JSONArray sent = new JSONArray(fields.getOrDefault("messages", "[]"));
                JSONArray answer = new JSONArray();
                synchronized (streamMessages) {
                    for (int i = 0; sender != null && i < sent.length(); i++) {
                        streamMessages.put(sent.getJSONObject(i).put("sender_id", sender).put("status", "attendee")
                                .put("visible", 1).put("stream_id", fields.get("stream_id")));
                    }
                    for (int i = 0; i < streamMessages.length(); i++) {
                        if (streamMessages.getJSONObject(i).getString("stream_id").equals(fields.get("stream_id"))) {
                            answer.put(streamMessages.getJSONObject(i));
                        }
                    }
                }
                json(exchange, sender == null ? 401 : 200, new JSONObject().put("messages", answer));
            } else if (path.matches("/v2/streams/[^/]*/messages/.*")) { // message board: posts kept as the user's (one per uuid, the bodies posted kept), listed (one by its uuid) with their comments, deleted by the uuid sent
                String uuid = path.replaceAll(".*/messages/", "").replace("/", "");
                String method = exchange.getRequestMethod();
                JSONArray answer = new JSONArray();
                synchronized (boardMessages) {
                    Long sender = userIds.get(tokens.get(query.get("token")));
                    String text = new String(body, StandardCharsets.UTF_8);
                    JSONArray sent = "POST".equals(method) && text.startsWith("{") ? new JSONObject(text).optJSONArray("messages") : null;
                    if (sender != null && sent != null) {
                        posted.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>())).add(text);
                    }
                    for (int i = 0; sender != null && sent != null && i < sent.length(); i++) {
                        // One message per uuid, as a server keeps them: a uuid sent again replaces the one held.
                        int at = boardMessages.length();
                        for (int j = 0; j < boardMessages.length(); j++) {
                            at = boardMessages.getJSONObject(j).getString("uuid").equals(sent.getJSONObject(i).getString("uuid")) ? j : at;
                        }
                        boardMessages.put(at, sent.getJSONObject(i).put("sender_id", sender).put("visible", 1).put("status", "attendee").put("anonymous", 0));
                    }
                    for (int i = boardMessages.length() - 1; i >= 0; i--) {
                        String held = boardMessages.getJSONObject(i).getString("uuid");
                        if ("DELETE".equals(method) && held.equals(text)) {
                            boardMessages.remove(i);
                        } else if (uuid.isEmpty() || held.equals(uuid)) {
                            JSONArray comments = new JSONArray();
                            for (int j = 0; j < boardMessages.length(); j++) {
                                if (held.equals(boardMessages.getJSONObject(j).optString("parent_uuid"))) {
                                    comments.put(boardMessages.getJSONObject(j));
                                }
                            }
                            answer.put(boardMessages.getJSONObject(i).put("comments", comments));
                        }
                    }
                }
                json(exchange, 200, new JSONObject().put("messages", answer));
            } else if (path.equals("/v1/message/sync/")) { // direct messages: the posted ones kept, all answered with their time
                Map<String, String> fields = fields(exchange, query, body);
                JSONArray sent = new JSONArray(fields.getOrDefault("messages", "[]"));
                synchronized (directMessages) {
                    for (int i = 0; i < sent.length(); i++) {
                        directMessages.put(sent.getJSONObject(i));
                    }
                    json(exchange, 200, new JSONObject().put("messages", directMessages));
                }
            } else if (path.startsWith("/v1/action/") || path.equals("/v1s/action/add-actions/")) {
                json(exchange, 200, game(path, tokens.get(query.get("token")), body));
            } else if (path.matches("/[^/]+/registrations/[^/]+(/register|/unregister)?")) {
                JSONObject reply = registration(path, exchange.getRequestMethod(), query, body);
                json(exchange, reply.optInt("error_code") == 401 ? 401 : 200, reply);
            } else if (path.equals("/v1/tickets/availability/")) {
                json(exchange, 200, new JSONObject().put("schedule", tickets));
            } else if (path.equals("/v1/profile/get-data/")) {
                json(exchange, 200, attendeeData.getOrDefault(query.get("profile_user_id"), new JSONObject()));
            } else if (path.matches("/[^/]+/auth/[^/]+")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject login = authenticate(new JSONObject().put("user", request.optString("username"))
                        .put("pass", request.optString("password")), null);
                json(exchange, login == null ? 401 : 200, login == null
                        ? new JSONObject().put("msg", "Invalid user or password").put("error_code", 401)
                        : new JSONObject().put("msg", "ok").put("error_code", 0).put("data", new JSONObject()
                                .put("sso_id", String.valueOf(login.getJSONObject("user").get("id"))).put("sso_token", login.get("token"))));
            } else if (path.matches("/[^/]+/(recommendations|meetings)/[^/]+")) {
                String user = tokens.get(query.get("sso_token"));
                json(exchange, user == null ? 401 : 200, user == null
                        ? new JSONObject().put("msg", "Not logged in").put("error_code", 401)
                        : new JSONObject().put("msg", "ok").put("data", path.contains("/meetings/")
                                ? new JSONObject().put("meetings", meetings(user)) : recommendations(user, query.get("type"))));
            } else if (path.startsWith("/v1/contact_me/")) {
                JSONObject request = new JSONObject(new String(body, StandardCharsets.UTF_8));
                boolean known = tokens.containsKey(request.optString("sso_token"));
                if (known) {
                    posted.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>())).add(request.toString());
                }
                json(exchange, known ? 200 : 401, known ? new JSONObject().put("status", "Success").put("data", new JSONObject()
                        .put("message", "Request sent").put("status", "pending").put("start_time", JSONObject.NULL)
                        .put("end_time", JSONObject.NULL)) : new JSONObject().put("status", "Error"));
            } else if (path.matches("/v1/[^/]+/[^/]+/[^/]+/schedule/promo")) {
                JSONObject image = new JSONObject().put("url", BASE_URL + "images/promo.png").put("width", 64).put("height", 64);
                json(exchange, 200, new JSONObject().put("msg", "ok").put("data", new JSONObject()
                        .put("configuration", new JSONObject().put("display_interval", 2))
                        .put("assets", promoAssets ? new JSONArray().put(new JSONObject().put("images", new JSONArray().put(image))
                                .put("alt_text", "Our sponsor").put("alt_text_color", "#FFFFFF").put("link", BASE_URL + "files/sponsor.html")
                                .put("color", "#3366CC")) : new JSONArray())));
            } else if (path.equals("/images/promo.png")) {
                java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
                javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(64, 64, java.awt.image.BufferedImage.TYPE_INT_RGB), "png", png);
                send(exchange, 200, "image/png", png.toByteArray());
            } else if (path.equals("/v1/image/upload/")) { // a photo: its size kept, its two sizes' addresses answered
                List<String> photos = posted.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>()));
                photos.add(String.valueOf(body.length));
                String url = BASE_URL + "images/u/" + photos.size();
                json(exchange, 200, new JSONObject().put("picture", new JSONObject().put("url", url + ".png").put("width", 100).put("height", 100))
                        .put("picture_big", new JSONObject().put("url", url + "-big.png").put("width", 400).put("height", 400)));
            } else if (path.equals("/v1/live/logout/")) {
                tokens.remove(query.get("token"));
                json(exchange, 200, new JSONObject().put("status", "ok"));
            } else {
                // A sync call: what it posts is kept; a read gets back all that was posted there.
                if (body.length > 0) {
                    posted.computeIfAbsent(path, p -> Collections.synchronizedList(new ArrayList<>()))
                            .add(new String(body, StandardCharsets.UTF_8));
                }
                json(exchange, 200, new JSONObject().put("status", "ok").put("items", new JSONArray(posted(path))));
            }
        } catch (Exception e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private synchronized JSONObject scheduleUpdate(String version) throws JSONException, IOException {
        int current = scheduleVersion();
        JSONObject update = new JSONObject().put("msg", "ok").put("status", "ok");
        Integer known = version == null ? null : (int) Double.parseDouble(version);
        if (known != null && known == current) {
            return update.put("type", "nochange").put("version", String.valueOf(current));
        }
        if (known != null && known == current - 1 && current > 1) {
            return update.put("type", "changelist").put("version", "diff-" + current)
                    .put("content", BASE_URL + "files/schedule/" + current + ".diff").put("size", -1);
        }
        return update.put("type", "sqlite").put("version", String.valueOf(current))
                .put("content", BASE_URL + "files/schedule/" + current + ".sqlite").put("size", scheduleFile(current).length);
    }

    private synchronized byte[] scheduleFile(int version) throws IOException {
        byte[] file = scheduleFiles.get(version);
        if (file == null) {
            List<String> statements = new ArrayList<>(List.of(SCHEDULE));
            diffs.subList(0, version - 1).forEach(statements::addAll);
            scheduleFiles.put(version, file = build("schedule-" + version, statements));
        }
        return file;
    }

    private synchronized JSONObject attendeeUpdate(String version) throws JSONException {
        JSONObject update = new JSONObject().put("msg", "ok").put("version", attendeeVersion);
        if (attendeeVersion.equals(version)) {
            return update;
        }
        return update.put("content", BASE_URL + "files/attendee/attendees.sqlite").put("size", -1);
    }

    private synchronized byte[] attendeeFile() throws IOException {
        if (attendeeFile == null) {
            List<String> statements = new ArrayList<>(List.of(ATTENDEES));
            statements.add("INSERT INTO info VALUES ('version', '" + attendeeVersion + "')");
            attendeeFile = build("attendees", statements);
        }
        return attendeeFile;
    }

    /** Makes a SQLite file from the statements and returns its bytes. */
    private byte[] build(String name, List<String> statements) throws IOException {
        File file = new File(dir, name + ".sqlite");
        file.delete();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        try {
            statements.forEach(db::execSQL);
        } finally {
            db.close();
        }
        return Files.readAllBytes(file.toPath());
    }

    private JSONObject catalog() throws JSONException {
        JSONObject event = new JSONObject().put("id", "standin").put("title", "Stand-in Conference")
                .put("start_date_tz", "2030-05-01T09:00:00+00:00").put("end_date_tz", "2030-05-02T17:00:00+00:00")
                .put("tz", "UTC").put("city", "Munich").put("country", "Germany").put("active", 1)
                .put("original_id", "standin").put("original_code", "standin").put("login_required", 0)
                .put("magic_link_enabled", 0);
        java.time.format.DateTimeFormatter iso = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx");
        java.time.OffsetDateTime now = java.time.OffsetDateTime.now(java.time.ZoneOffset.UTC);
        return new JSONObject().put("featured", new JSONArray().put(catalogEvent("featured", "Featured Summit", "2031-01-01", "2031-01-02", "Berlin")))
                .put("events", new JSONArray().put(event).put(catalogEvent("past", "Archive Days", "2001-03-01", "2001-03-02", "Vienna"))
                        .put(catalogEvent("today", "Daily Meetup", "", "", "Zurich").put("start_date_tz", now.minusHours(1).format(iso))
                                .put("end_date_tz", now.plusHours(1).format(iso))))
                .put("private", new JSONArray().put(catalogEvent("secret", "Hidden Forum", "2030-06-01", "2030-06-02", "Oslo")
                        .put("private_code", "OPEN42").put("private_codes", new JSONArray().put("OPEN42")))
                        // the app's own event (its pid and database name): its links (a reminder's) name it; kept out of the picker
                        .put(catalogEvent("insight", "Insight", "2030-05-01", "2030-05-02", "Munich")
                                .put("private_code", "INSIGHT").put("private_codes", new JSONArray().put("INSIGHT"))))
                .put("meta", new JSONObject().put("cluster_group", "standin"));
    }

    /** A catalog event (M): active, public unless put under "private", from 09:00 of the first day to 17:00 of the last (UTC). */
    private static JSONObject catalogEvent(String id, String title, String first, String last, String city) throws JSONException {
        return new JSONObject().put("id", id).put("title", title).put("start_date_tz", first + "T09:00:00+00:00")
                .put("end_date_tz", last + "T17:00:00+00:00").put("tz", "UTC").put("city", city).put("active", 1)
                .put("original_id", id).put("original_code", id).put("login_required", 0).put("magic_link_enabled", 0);
    }

    /** A login (user and pass) or a token refresh (refresh token): the user with a new token. */
    private synchronized JSONObject authenticate(JSONObject request, String authorization) throws JSONException, IOException {
        String user = request.has("refresh") ? refreshTokens.remove(request.getString("refresh"))
                : request.has("sso_token") ? tokens.get(request.getString("sso_token"))
                : passwords.containsKey(request.optString("user"))
                        && passwords.get(request.optString("user")).equals(request.optString("pass"))
                        ? request.getString("user") : null;
        if (user == null) {
            return null;
        }
        String token = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        tokens.put(token, user);
        refreshTokens.put(refresh, user);
        JSONObject profile = new JSONObject().put("populated", true).put("data", profileData(userIds.get(user)));
        return new JSONObject().put("token", token).put("seconds", 86400).put("refresh", refresh).put("refresh_token", refresh)
                .put("permissions", new JSONObject().put("attendee_list", 1).put("attendee.list", 1)
                        .put("attendee.messaging.instant", 1).put("attendee.stream", 1)).put("game_role", "").put("roles_map", new JSONObject().put("3", "Speaker"))
                .put("attendee_group_code", ATTENDEE_GROUP)
                .put("user", new JSONObject().put("id", userIds.get(user)).put("email", user)
                        .put("profile", profile).put("ua_tags", new JSONArray()));
    }

    /** The profile data of the user: the names of its attendee row. */
    private JSONObject profileData(Long serial) throws JSONException, IOException {
        JSONObject data = new JSONObject();
        attendeeFile();
        SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "attendees.sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (android.database.Cursor row = db.rawQuery("SELECT first_name, last_name FROM attendee WHERE serial = ?",
                new String[] { String.valueOf(serial) })) {
            if (row.moveToFirst()) {
                data.put("first_name", row.getString(0)).put("last_name", row.getString(1));
            }
        } finally {
            db.close();
        }
        return data;
    }

    /** The surveys (version 1): all of them unless the app already has this version. */
    private JSONObject surveys(String version) throws JSONException {
        JSONArray surveys = new JSONArray();
        if (!"1".equals(version)) {
            JSONObject item = new JSONObject().put("id", "q1").put("title", "How was the keynote?").put("type", "question")
                    .put("question_type", "rating").put("active", true).put("options", new JSONArray().put("1").put("5"));
            surveys.put(new JSONObject().put("id", "s1").put("title", "Session feedback").put("active", true)
                    .put("version", "1").put("type", "feedback").put("link_type", "event").put("link_parent", "1")
                    .put("visible", true).put("items", new JSONArray().put(item)));
            JSONArray choices = new JSONArray().put(new JSONObject().put("text", "Yes").put("value", "y"))
                    .put(new JSONObject().put("text", "No").put("value", "n"));
            surveys.put(new JSONObject().put("id", "s2").put("title", "Event survey").put("active", true).put("version", "1")
                    .put("type", "survey").put("link_type", "all").put("visible", true).put("items", new JSONArray()
                            .put(new JSONObject().put("id", "t1").put("type", "title").put("title", "About the event"))
                            .put(new JSONObject().put("id", "c1").put("type", "question").put("question_type", "choice")
                                    .put("title", "Will you come again?").put("options", choices)
                                    .put("parameters", new JSONObject().put("required", true)))
                            .put(new JSONObject().put("id", "x1").put("type", "question").put("question_type", "text")
                                    .put("title", "Anything else?"))));
        }
        return new JSONObject().put("version", "1").put("surveys", surveys)
                .put("links", new JSONArray().put(new JSONObject().put("id", "l1").put("survey_id", "s1")
                        .put("active", true).put("object_id", "1").put("object_type", "event")));
    }

    /** The answers: a post is stored (marked submitted) under a new version; a read gets those newer than version. */
    private synchronized JSONObject answers(String version, JSONObject posted) throws JSONException {
        if (posted != null) {
            JSONArray surveys = posted.optJSONArray("surveys");
            for (int i = 0; surveys != null && i < surveys.length(); i++) {
                answers.add(surveys.getJSONObject(i).put("submitted", true));
            }
        }
        int known = version == null || version.isEmpty() ? 0 : Integer.parseInt(version);
        JSONArray newer = new JSONArray();
        for (int i = Math.min(known, answers.size()); i < answers.size(); i++) {
            newer.put(answers.get(i));
        }
        return new JSONObject().put("version", String.valueOf(answers.size())).put("surveys", newer);
    }

    /** The web surveys of the event: complete once answers were posted for the survey of the same id. */
    private synchronized JSONArray webSurveys() throws JSONException {
        boolean complete = answers.stream().anyMatch(a -> "web1".equals(a.optString("survey_id")));
        return new JSONArray().put(new JSONObject().put("title", "Event feedback")
                .put("url", BASE_URL + "files/websurvey/web1.html").put("complete", complete));
    }

    /** The theme of a feature, 304 when the app already has it (same ETag), 404 for a feature without one. */
    private void theme(HttpExchange exchange, String feature) throws IOException, JSONException {
        JSONObject theme = themes.get(feature);
        if (theme == null) {
            json(exchange, 404, new JSONObject().put("msg", "No theme for " + feature));
            return;
        }
        String tag = "\"" + Integer.toHexString(theme.toString().hashCode()) + "\"";
        exchange.getResponseHeaders().set("ETag", tag);
        if (tag.equals(exchange.getRequestHeaders().getFirst("If-None-Match"))) {
            exchange.sendResponseHeaders(304, -1);
            exchange.close();
        } else {
            json(exchange, 200, new JSONObject().put("msg", "ok").put("data", theme));
        }
    }

    /** A zip of 256x256 PNG tiles <name>/<zoom>/<x>/<y>.png covering the map region's venues, zooms 15 and 16. */
    private byte[] tiles(String name) throws IOException {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        try (java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(bytes)) {
            for (int zoom = 15; zoom <= 16; zoom++) {
                int x = (int) Math.floor((11.5757 + 180) / 360 * (1 << zoom));
                double lat = Math.toRadians(48.1375);
                int y = (int) Math.floor((1 - Math.log(Math.tan(lat) + 1 / Math.cos(lat)) / Math.PI) / 2 * (1 << zoom));
                java.awt.image.BufferedImage tile = new java.awt.image.BufferedImage(256, 256, java.awt.image.BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 256 * 256; i++) {
                    tile.setRGB(i % 256, i / 256, i % 32 == 0 || i / 256 % 32 == 0 ? 0x999999 : 0xEEEEE0);
                }
                zip.putNextEntry(new java.util.zip.ZipEntry(name + "/" + zoom + "/" + x + "/" + y + ".png"));
                javax.imageio.ImageIO.write(tile, "png", zip);
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    /** The game calls of a player (null: no valid token, who may not play). */
    private synchronized JSONObject game(String path, String user, byte[] body) throws JSONException {
        Map<String, Integer> uses = actionUses.computeIfAbsent(String.valueOf(user), u -> new HashMap<>());
        if (path.endsWith("/add-actions/")) {
            boolean success = user != null;
            JSONArray actions = new JSONObject(new String(body, StandardCharsets.UTF_8)).optJSONArray("actions");
            for (int i = 0; success && actions != null && i < actions.length(); i++) {
                JSONObject action = actions.getJSONObject(i);
                String key = action.optString("key");
                String code = action.optString("code");
                success = actionPoints.containsKey(key) && (!key.equals("code") || EVENT_CODE.equals(code)
                        || scores.keySet().stream().anyMatch(other -> !other.equals(user) && playerCode(other).equals(code)));
                if (success) {
                    uses.merge(key, 1, Integer::sum);
                    scores.merge(user, actionPoints.get(key), Integer::sum);
                }
            }
            return new JSONObject().put("success", success).put("message", success ? "Points added" : "Unknown code");
        }
        if (path.endsWith("/get-rank/")) {
            int score = scores.getOrDefault(user, 0);
            return new JSONObject().put("rank", 1 + scores.values().stream().filter(s -> s > score).count())
                    .put("players", scores.size()).put("score", score);
        }
        if (path.endsWith("/leaderboard/")) {
            JSONArray board = new JSONArray();
            List<Map.Entry<String, Integer>> ranked = new ArrayList<>(scores.entrySet());
            ranked.sort((a, b) -> b.getValue() - a.getValue());
            for (Map.Entry<String, Integer> e : ranked) {
                board.put(new JSONObject().put("rank", board.length() + 1).put("name", e.getKey()).put("points", e.getValue())
                        .put("id", attendeeSerials.get(e.getKey())));
            }
            return new JSONObject().put("leaderboard", board);
        }
        if (user != null) {
            scores.putIfAbsent(user, 0);
        }
        JSONArray actions = new JSONArray();
        for (Map.Entry<String, Integer> points : new java.util.TreeMap<>(actionPoints).entrySet()) {
            JSONObject action = new JSONObject().put("key", points.getKey()).put("label", points.getKey().replace('_', ' '))
                    .put("desc", "").put("picture_url", "").put("value", points.getValue()).put("max_uses", 10).put("visible", true)
                    .put("children", new JSONArray());
            actions.put(uses.containsKey(points.getKey()) ? action.put("user", new JSONObject().put("use_count", uses.get(points.getKey()))) : action);
        }
        return new JSONObject().put("permission", user != null).put("sections", new JSONArray()
                .put(new JSONObject().put("type", "actions").put("key", "actions").put("label", "Actions")
                        .put("locked_picture_url", "").put("actions", actions))
                .put(new JSONObject().put("type", "my_network").put("key", "my_network").put("label", "My network")
                        .put("attendees", new JSONArray().put(1).put(2)))
                .put(new JSONObject().put("type", "my_code").put("key", "my_code").put("label", "My code")
                        .put("code", user == null ? "" : playerCode(user))));
    }

    /** Live poll 1 of session "1" (Kotlin or Java): each user's first answer counts, later ones are ignored. */
    private synchronized JSONObject polls(String user, Map<String, String> fields) throws JSONException {
        JSONArray sent = new JSONArray(fields.getOrDefault("answers", "[]"));
        for (int i = 0; i < sent.length(); i++) {
            if (sent.getJSONObject(i).getInt("poll_id") == 1) {
                pollAnswers.putIfAbsent(user, sent.getJSONObject(i).getJSONArray("answers"));
            }
        }
        int[] votes = new int[2];
        for (JSONArray answer : pollAnswers.values()) {
            for (int i = 0; i < answer.length(); i++) {
                votes[answer.getInt(i)]++;
            }
        }
        JSONArray polls = new JSONArray();
        JSONArray answers = new JSONArray();
        if (fields.getOrDefault("session_id", "").matches("(.*:::)?1")) {
            polls.put(new JSONObject().put("id", 1).put("question", "Which talk next?").put("type", "single")
                    .put("options", new JSONArray().put("Kotlin").put("Java")).put("results", new JSONArray().put(votes[0]).put(votes[1]))
                    .put("num_users", pollAnswers.size()).put("open", "2030-05-01T09:00:00Z").put("closed", "2030-05-01T10:00:00Z").put("active", "1"));
            if (pollAnswers.containsKey(user)) {
                answers.put(new JSONObject().put("poll_id", 1).put("answers", pollAnswers.get(user)));
            }
        }
        return new JSONObject().put("version", String.valueOf(pollAnswers.size())).put("polls", polls).put("answers", answers);
    }

    private String playerCode(String user) {
        return "P" + userIds.get(user);
    }

    /** Registers or unregisters a session (PATCH), drops/swaps sessions (PUT), or lists the user's registrations (GET); sso_token from a login. */
    private synchronized JSONObject registration(String path, String method, Map<String, String> query, byte[] body)
            throws JSONException {
        JSONObject request = body.length > 0 ? new JSONObject(new String(body, StandardCharsets.UTF_8)) : new JSONObject();
        String user = tokens.get(request.has("sso_token") ? request.getString("sso_token") : query.get("sso_token"));
        if (user == null) {
            return new JSONObject().put("msg", "Not logged in").put("error_code", 401);
        }
        Map<String, JSONObject> mine = registrations.computeIfAbsent(user, u -> new LinkedHashMap<>());
        JSONObject reply = new JSONObject().put("msg", "ok").put("error_code", 0);
        if ("GET".equals(method)) {
            return reply.put("data", new JSONObject().put("registrations", new JSONArray(mine.values())));
        }
        JSONObject data = request.getJSONObject("data");
        if ("PUT".equals(method)) { // drop/swap: the sessions to add are registered, those to remove dropped
            JSONObject swapped = new JSONObject().put("added", new JSONArray()).put("removed", new JSONArray());
            for (String list : new String[] {"add", "remove"}) {
                JSONArray items = data.optJSONArray(list);
                for (int i = 0; items != null && i < items.length(); i++) {
                    JSONObject item = registrationItem(items.getJSONObject(i), list.equals("add"));
                    mine.put(item.getString("object_id"), item);
                    swapped.getJSONArray(list.equals("add") ? "added" : "removed").put(item);
                }
            }
            return reply.put("data", swapped);
        }
        JSONObject item = registrationItem(data, path.endsWith("/register"));
        mine.put(item.getString("object_id"), item);
        return reply.put("data", item);
    }

    /** Sessions without a seat left: registering for one puts the user on its waiting list. */
    public final java.util.Set<String> fullSessions = Collections.synchronizedSet(new java.util.HashSet<>(List.of("3")));

    private JSONObject registrationItem(JSONObject data, boolean register) throws JSONException {
        String id = data.getString("object_id");
        return new JSONObject().put("object_id", id).put("type", data.optString("type", "session"))
                .put("status", !register ? "NotRegistered" : fullSessions.contains(id) ? "WaitListed" : "Registered")
                .put("timestamp", java.time.Instant.now().toString()).put("subtype", data.opt("subtype"));
    }

    /** Recommendations: the other attendees (type attendee), else the sessions the user has not registered for. */
    private synchronized JSONObject recommendations(String user, String type) throws JSONException, IOException {
        JSONArray items = new JSONArray();
        List<String> serials = new ArrayList<>();
        if ("attendee".equals(type)) {
            serials.addAll(List.of("1", "2"));
            serials.remove(String.valueOf(attendeeSerials.get(user)));
        } else {
            scheduleFile(scheduleVersion());
            SQLiteDatabase db = SQLiteDatabase.openDatabase(new File(dir, "schedule-" + scheduleVersion() + ".sqlite").getPath(),
                    null, SQLiteDatabase.OPEN_READONLY);
            try (android.database.Cursor events = db.rawQuery("SELECT serial FROM event ORDER BY sort_order", null)) {
                while (events.moveToNext()) {
                    serials.add(events.getString(0));
                }
            } finally {
                db.close();
            }
            serials.removeIf(s -> registrations.getOrDefault(user, Map.of()).containsKey(s));
        }
        for (String serial : serials) {
            items.put(new JSONObject().put("object_id", serial).put("type", "attendee".equals(type) ? "connection" : "category")
                    .put("phrase", "Recommended for you"));
        }
        return new JSONObject().put("recommendations", items);
    }

    /** The user's meetings: one with each other attendee, the first at noon of day one. */
    private JSONArray meetings(String user) throws JSONException {
        JSONArray meetings = new JSONArray();
        JSONObject organizer = new JSONObject().put("id", String.valueOf(attendeeSerials.get(user))).put("name", user);
        String[][] others = {{"1", "Ada Lovelace"}, {"2", "Alan Turing"}};
        for (String[] other : others) {
            if (!other[0].equals(organizer.getString("id"))) {
                String start = "2030-05-01T" + (12 + meetings.length()) + ":00:00Z";
                meetings.put(new JSONObject().put("id", "m" + other[0]).put("name", "Meeting with " + other[1])
                        .put("start_time", start).put("end_time", start.replace(":00:00Z", ":30:00Z")).put("status", "accepted")
                        .put("location", new JSONObject().put("id", "1").put("name", "Main Hall")).put("organizer", organizer)
                        .put("participants", new JSONArray().put(new JSONObject().put("id", other[0]).put("name", other[1]))));
            }
        }
        return meetings;
    }

    /** The fields of a multipart/form-data body. */
    private static Map<String, String> form(byte[] body, String type) {
        Map<String, String> fields = new HashMap<>();
        String boundary = "--" + type.replaceAll(".*boundary=\"?([^\";]+).*", "$1");
        for (String part : new String(body, StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote(boundary))) {
            int name = part.indexOf("name=\"");
            int value = part.indexOf("\r\n\r\n");
            if (name >= 0 && value > name) {
                fields.put(part.substring(name + 6, part.indexOf('"', name + 6)), part.substring(value + 4).replaceAll("\r\n$", ""));
            }
        }
        return fields;
    }

    private static int number(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return Integer.parseInt(name.substring(0, name.indexOf('.')));
    }

    /** A request's fields: its query, then its form body (multipart or URL-encoded). */
    private Map<String, String> fields(HttpExchange exchange, Map<String, String> query, byte[] body) throws IOException {
        Map<String, String> fields = new HashMap<>(query);
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/form-data")) {
            fields.putAll(form(body, type));
        } else if (type.startsWith("application/x-www-form-urlencoded")) {
            fields.putAll(query(new String(body, StandardCharsets.UTF_8)));
        }
        return fields;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int at = pair.indexOf('=');
            if (at > 0) {
                values.put(pair.substring(0, at), URLDecoder.decode(pair.substring(at + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static void json(HttpExchange exchange, int status, JSONObject body) throws IOException {
        send(exchange, status, "application/json", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
