/*
 * Binds a settings row's title, value text and checkbox; the value text colour and the checkbox
 * both reflect the same enabled flag.
 */
package app.beacon.settings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.Colors;
import com.selbero.azimov.Ids;

class ToggleViewHolder extends RecyclerView.ViewHolder {

    private final TextView titleView;
    private final TextView valueView;
    private final CheckBox toggle;

    private final int activeColor;
    private final int inactiveColor;

    ToggleViewHolder(View itemView) {
        super(itemView);

        this.titleView = itemView.findViewById(Ids.title);
        this.valueView = itemView.findViewById(Ids.value);
        this.toggle = itemView.findViewById(Ids.checkbox);

        // Both colours are resolved once per holder; Context.getColor(int) requires API level 23
        // or later.
        this.activeColor = itemView.getContext().getColor(Colors.enabled);
        this.inactiveColor = itemView.getContext().getColor(Colors.disabled);
    }

    /**
     * Colour and checked state are both set on every bind, so a recycled holder keeps no state
     * from the row it showed before.
     */
    public void bindToggle(boolean enabled) {
        if (enabled) {
            this.valueView.setTextColor(activeColor);
        } else {
            this.valueView.setTextColor(inactiveColor);
        }

        this.toggle.setChecked(enabled);
    }

    public void bindValue(String value) {
        this.valueView.setText(value);
    }

    public void bindTitle(String title) {
        this.titleView.setText(title);
    }
}
