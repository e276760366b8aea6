/*
 * Wraps the inflated empty-list row and finds its title text view once by id. The constructor is
 * private, so inflate is the only entry point.
 */
package app.schedule.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import app.schedule.R;

/** View binding of today_empty_row.xml (the title of an empty today list). */
public final class TodayEmptyRowBinding implements ViewBinding {
    private final View root;
    public final TextView emptyTitle;

    private TodayEmptyRowBinding(View root) {
        this.root = root;
        emptyTitle = root.findViewById(R.id.empty_title);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * When attachToParent is true the inflater returns the parent itself, so getRoot yields the
     * parent and empty_title is searched under it.
     */
    public static TodayEmptyRowBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new TodayEmptyRowBinding(inflater.inflate(R.layout.today_empty_row, parent, attachToParent));
    }
}
