/*
 * Shows a list of ResolveInfo entries, each as an appItem row with the label and icon loaded
 * through the PackageManager passed in. Rows are reused through convertView.
 */
package com.selbero.azimov.adapter;

import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.Ids;
import com.selbero.azimov.Layouts;

import java.util.List;

/**
 * Simple adapter to display information about resolved info
 */
public class ResolveInfoAdapter extends BaseAdapter {
    private final List<ResolveInfo> resolveInfos;
    private final PackageManager packageManager;

    public ResolveInfoAdapter(List<ResolveInfo> resolveInfos, PackageManager pm) {
        this.resolveInfos = resolveInfos;
        this.packageManager = pm;
    }

    @Override
    public ResolveInfo getItem(int position) {
        return resolveInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public int getCount() {
        return resolveInfos.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        if (convertView == null) {
            LayoutInflater vi = LayoutInflater.from(Controller.getAppContext());
            v = vi.inflate(Layouts.appItem, parent, false);
        } else {
            v = convertView;
        }
        ResolveInfo ri = getItem(position);
        TextView name = v.findViewById(Ids.appName);
        CharSequence label = ri.loadLabel(packageManager);
        // An empty or null label is replaced with "" before toString is called.
        if (TextUtils.isEmpty(label)) {
            label = "";
        }
        name.setText(label.toString());
        ImageView logo = v.findViewById(Ids.appIcon);
        // The icon is loaded on every getView call, including when a row is reused.
        logo.setImageDrawable(ri.loadIcon(packageManager));
        return v;
    }


}
