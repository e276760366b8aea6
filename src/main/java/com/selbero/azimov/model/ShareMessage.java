package com.selbero.azimov.model;

import android.content.Context;
import android.text.TextUtils;

import app.config.SemanticStrings;

/**
 * The texts that share an object by e-mail or SMS: its name, its subtitle and the configured share
 * website link (a template filled from the object).
 */
public class ShareMessage {

    private final String label;
    private final String subtitle;
    private final String link;

    public ShareMessage(Context context, DataObject object) {
        label = object.name();
        subtitle = object.getSubtitle();
        String template = SemanticStrings.detailEventShareWebsiteLink();
        link = TextUtils.isEmpty(template) ? null : object.fillTemplate(context, template, null, false);
    }

    public String getSubject() {
        return label;
    }

    public String getBody() {
        return join("\n\n", label, subtitle, link);
    }

    public String getSmsText() {
        return join(" ", label, link);
    }

    private static String join(String separator, String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) {
            if (!TextUtils.isEmpty(part)) {
                text.append(text.length() > 0 ? separator : "").append(part);
            }
        }
        return text.toString();
    }
}
