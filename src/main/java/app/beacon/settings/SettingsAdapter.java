/*
 * Renders a mixed list of header and settings rows in a RecyclerView. setItems replaces the whole
 * list and redraws every row. getItemViewType returns 0 for a HeaderItem and 1 for anything else.
 * onCreateViewHolder uses the same codes to pick the layout and ViewHolder, and onBindViewHolder
 * uses them to pick the bind path.
 */
package app.beacon.settings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Layouts;

import java.util.ArrayList;
import java.util.List;

class SettingsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before setItems is first called.
     */
    private List<Object> items = new ArrayList<>();

    private void bindTitleRow(TitleViewHolder holder, int position) {
        HeaderItem header = (HeaderItem) items.get(position);
        holder.bindTitle(header.title);
    }

    private void bindToggleRow(ToggleViewHolder holder, int position) {
        SettingsItem item = (SettingsItem) items.get(position);
        holder.bindTitle(item.title);
        holder.bindValue(item.value);
        holder.bindToggle(item.enabled);
    }

    public void setItems(List<Object> items) {
        // The caller's list is kept by reference, and notifyDataSetChanged rebinds every visible
        // row.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Any item that isn't a HeaderItem is treated as a SettingsItem; any other type would fail
        // with a ClassCastException in bindToggleRow.
        return items.get(position) instanceof HeaderItem ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() != 0) {
            bindToggleRow((ToggleViewHolder) holder, position);
        } else {
            bindTitleRow((TitleViewHolder) holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        RecyclerView.ViewHolder holder;

        if (viewType != 0) {
            View view = inflater.inflate(Layouts.beacon_settings_row, parent, false);
            holder = new ToggleViewHolder(view);
        } else {
            View view = inflater.inflate(Layouts.beacon_settings_header, parent, false);
            holder = new TitleViewHolder(view);
        }

        return holder;
    }
}
