package com.selbero.azimov.model;

import java.util.HashMap;
import java.util.Map;

/**
 * A content page (table content_page: serial, name, html) shown by WebContentFragment; its html is
 * cached until the data is reloaded (clearCache).
 */
public class DataContent extends DataObject {

    private static final Map<Long, String> HTML = new HashMap<>();

    public DataContent(long serial) {
        super(serial);
    }

    public static void clearCache() {
        synchronized (HTML) {
            HTML.clear();
        }
    }

    @Override
    public String getTableName() {
        return "content_page";
    }

    @Override
    protected void loadData() {
        name = queryString("name", "", getTableName(), serial);
    }

    public String getHtml() {
        synchronized (HTML) {
            String html = HTML.get(serial);
            if (html == null) {
                html = queryString("html", "", getTableName(), serial);
                HTML.put(serial, html);
            }
            return html;
        }
    }
}
