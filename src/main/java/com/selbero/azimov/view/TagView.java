/*
 * Renders a selectable tag as a padded, centred horizontal chip holding a single-line label.
 * Clicking the chip posts a navigation request to the tag list for that tag. The constructor
 * applies the style and click listener first, then stores the tag, inflates the label and fills it
 * with the text from getTagText.
 */
package com.selbero.azimov.view;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.SelectableItem;
import com.selbero.azimov.events.NavigationRequest;

public class TagView extends LinearLayout {

    private TextView label;

    private SelectableItem tag;

    public TagView(SelectableItem tag, NavigationRequest navigationRequest, ViewGroup vg) {
        super(Controller.getContext());
        // init runs before the tag is assigned; this works because the click handler reads the tag
        // only when a click happens.
        init();
        this.tag = tag;
        // createLabel must run before bindText, which writes into the label it creates.
        createLabel(vg);
        bindText();
    }

    public void init() {
        setOrientation(LinearLayout.HORIZONTAL);
        applyStyle();
        setupClickListener();
    }

    protected void createLabel(ViewGroup vg) {
        // The parent is passed only to resolve the inflated layout params. attachToRoot is false,
        // so the label is added to this chip rather than to vg.
        label = (TextView) LayoutInflater.from(Controller.getContext()).inflate(ResourceIds3.layoutTagLabel, vg, false);
        // Names longer than about 8 ems show on one line with a trailing ellipsis.
        label.setMaxEms(8);
        label.setSingleLine(true);
        label.setEllipsize(TextUtils.TruncateAt.END);
        label.setTextColor(ContextCompat.getColor(Controller.getContext(), StringIds.colorTagText));
        addView(label);
    }

    @SuppressWarnings("unused")
    public void addIcon() {
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(ResourceIds.tagIcon);
        LayoutParams lp = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams
                .WRAP_CONTENT);
        lp.setMargins(UiUtils.dp(5), 0, 0, 0);
        addView(icon, lp);
    }

    protected void openTagList() {
        // The request names the tag list route and carries this tag's id, and ActionDispatcher
        // delivers it.
        NavigationRequest r = new NavigationRequest("/tags_list");
        r.setTagId(tag.getId());
        ActionDispatcher.post(r);
    }

    protected void setupClickListener() {
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openTagList();
            }
        });
    }

    protected void bindText() {
        String labelText = getTagText();
        label.setText(labelText);
    }

    protected void applyStyle() {
        setBackgroundResource(ResourceIds.tagBackground);
        int padding = UiUtils.dp(4);
        setPadding(padding, padding, padding, padding);
        setGravity(Gravity.CENTER);
    }

    /**
     * Subclasses can override this to show other text; bindText reads it once, during
     * construction.
     */
    protected String getTagText() {
        return tag.getName();
    }
}
