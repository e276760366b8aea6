package com.selbero.azimov.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;

import androidx.appcompat.widget.SwitchCompat;

/**
 * A settings row of the profile settings: title, an optional smaller subtitle line under it, and
 * the switch; a click toggles the switch before the click listener runs.
 */
public class SettingsSwitch extends SwitchCompat {

    private String title;
    private String subtitle;

    public SettingsSwitch(Context context) {
        super(context);
    }

    public void setTitle(String title) {
        this.title = title;
        updateText();
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        updateText();
    }

    private void updateText() {
        SpannableStringBuilder text = new SpannableStringBuilder(title == null ? "" : title);
        if (!TextUtils.isEmpty(subtitle)) {
            int start = text.append('\n').length();
            text.append(subtitle).setSpan(new RelativeSizeSpan(0.85f), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(text);
    }
}
