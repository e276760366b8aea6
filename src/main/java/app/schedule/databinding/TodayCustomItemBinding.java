/*
 * Holds the three text views of a today schedule item card, found once by id when the layout is
 * inflated. The private constructor makes inflate the only way to build it, and getRoot hands back
 * the inflated view for the adapter to show.
 */
package app.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import app.schedule.R;

/** View binding of today_custom_item.xml (a schedule item card of the today carousel). */
public final class TodayCustomItemBinding implements ViewBinding {
    private final View root;
    public final TextView times;
    public final TextView title;
    public final TextView subtitle;

    private TodayCustomItemBinding(View root) {
        this.root = root;
        times = root.findViewById(R.id.today_item_times);
        title = root.findViewById(R.id.today_item_title);
        subtitle = root.findViewById(R.id.today_item_subtitle);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * With attachToParent true, LayoutInflater returns the parent rather than the card, so the ids
     * are then looked up under the parent and getRoot returns the parent.
     */
    public static TodayCustomItemBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new TodayCustomItemBinding(inflater.inflate(R.layout.today_custom_item, parent, attachToParent));
    }
}
