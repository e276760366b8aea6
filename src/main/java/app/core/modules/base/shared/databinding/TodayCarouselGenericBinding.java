/*
 * Inflates the carousel card layout and looks up its three child views once, in the constructor,
 * so callers read fields instead of searching the view tree.
 */
package app.core.modules.base.shared.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.viewbinding.ViewBinding;
import app.core.modules.base.shared.R;
import com.google.android.material.button.MaterialButton;

/** View binding of today_carousel_generic.xml (a carousel card: header, body, action button). */
public final class TodayCarouselGenericBinding implements ViewBinding {
    private final View root;
    public final TextView header;
    public final TextView body;
    public final MaterialButton action;

    private TodayCarouselGenericBinding(View root) {
        this.root = root;
        // findViewById returns null when no view carries that id, and that null stays in the
        // field.
        header = root.findViewById(R.id.header);
        body = root.findViewById(R.id.body);
        action = root.findViewById(R.id.action);
    }

    @Override
    public View getRoot() {
        return root;
    }

    /**
     * With attachToParent true, inflate returns the parent rather than the inflated card, so the
     * root and the lookups are then the parent's.
     */
    public static TodayCarouselGenericBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new TodayCarouselGenericBinding(inflater.inflate(R.layout.today_carousel_generic, parent, attachToParent));
    }
}
