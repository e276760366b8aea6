/*
 * Row cell that inflates the detail item layout into itself. On each bind it hands the inherited
 * item and screen to a new TagRowBinder, which does all the view work.
 */
package app.recommendations.cell;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;

import app.core.modules.matches.recommendations.LayoutIds;

public class DetailTagView extends MatchItemBase {

    public DetailTagView(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        LayoutInflater.from(getContext()).inflate(LayoutIds.match_item_detail, this, true);
    }

    @Override
    protected void bindItem(Activity host) {
        // A new binder is built per bind. Per-view state survives in the ViewHolder that the
        // binder keeps in the view's tag.
        TagRowBinder binder = new TagRowBinder(this, item, host, screen);
        binder.bind();
    }
}
