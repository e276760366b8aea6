/*
 * Groups detail sections under one titled header that is shown only while at least one child
 * section is visible. createView must run before addSection, because addSection writes the title
 * into titleView and toggles headerView. Each addSection registers the header as the child's
 * change listener, takes a title, and recomputes visibility; a child that reports through that
 * listener brings the header back into updateStatus. The loader, expand and selection methods are
 * empty or return fixed values, since the header holds no data of its own.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Dimens;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.agenda.StringUtil;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.listeners.DataChangeListener;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.view.SectionHeaderView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SectionHeader implements CursorItem, DataChangeListener{
    /**
     * Starts HIDDEN so the header stays gone until a child reports VISIBLE.
     */
    private Visibility status = Visibility.HIDDEN;
    private List<CursorItem> children = new ArrayList<>();
    private SectionHeaderView headerView;
    private String title = "";
    private TextView titleView;

    /**
     * Both checks are needed: a visible child with an empty title still leaves the header GONE, so
     * no blank header bar appears.
     */
    private void updateVisibility() {
        if (Visibility.VISIBLE.equals(status) && !TextUtils.isEmpty(title)) {
            headerView.setVisibility(View.VISIBLE);
        } else {
            headerView.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first child with a non-empty label sets the title; after that this returns at once.
     * The label is passed through StringUtil.transform when the themed headerTextTransform integer
     * is 1, and size and style come from theme keys with Dimens and Fonts defaults.
     */
    private void loadTitle(CursorItem item) {
        if (TextUtils.isEmpty(title)) {
            title = item.getLabel();

            ThemeUtils.DimenBuilder builder = ThemeUtils.DimenBuilder.from(titleView.getContext());
            builder.setResource(Fonts.headerTextTransform);
            if (builder.getInteger() == 1) {
                title = StringUtil.transform(title);
            }
            titleView.setText(title);
            titleView.setTextSize(ThemeUtils.getDimension("details_section_header_textSize", Dimens.headerTextSize));
            titleView.setTypeface(null, ThemeUtils.getInteger("details_section_header_textStyle", Fonts.headerTextStyle));
        }
    }

    @Override
    public View createView(ViewGroup parent) {
        ViewUtil.DialogBuilder builder = ViewUtil.DialogBuilder.create(Controller.getCurrentContext(), getLabel());
        builder.setPrimaryText("details_");
        headerView = builder.build();
        // Hidden at creation; updateVisibility reveals it once status and title allow.
        headerView.setVisibility(View.GONE);
        titleView = (TextView)headerView.findViewById(ResourceIds2.SECTION_TITLE);
        return this.headerView;
    }

    @Override
    public long getId() {
        return -2;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
    }

    @Override
    public boolean isSelectable() {
        return false;
    }

    @Override
    public Visibility getStatus() {
        return status;
    }

    @Override
    public boolean isExpanded() {
        return true;
    }

    @Override
    public void expand() {

    }

    @Override
    public void collapse() {

    }

    /**
     * The calling item is ignored and every child is rescanned, so one child turning HIDDEN keeps
     * the header visible while another is still VISIBLE.
     */
    @Override
    public void updateStatus(CursorItem item) {
        boolean vis = false;
        for (CursorItem kid : children) {
            if (kid.getStatus().equals(Visibility.VISIBLE)) {
                vis = true;
                break;
            }
        }
        status = vis ? Visibility.VISIBLE : Visibility.HIDDEN;

        updateVisibility();
    }

    @Override
    public void bindTo(DataChangeListener listener) {
    }

    @Override
    public void refresh() {
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return null;
    }

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public String getLabel() {
        return title;
    }

    @Override
    public JSONObject getExtras() {
        return null;
    }

    /**
     * Binding, then title, then status, so the header can show as soon as the first visible,
     * labelled child is added.
     */
    public void addSection(CursorItem item) {
        children.add(item);
        item.bindTo(this);

        loadTitle(item);
        updateStatus(item);
    }

    @Override
    public String getKey() {
        return "";
    }
}
