package app.recommendations.cell;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.pritelor.library.feature.recommendations.screen.view.model.ItemViewModel;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.events.NavigationRequest;

/**
 * A cell of a match row. The layout is built on the first bind; later binds only show the new
 * item. A tap opens the item's object.
 */
public abstract class MatchItemBase extends FrameLayout implements View.OnClickListener {

    /** Receives the cell whose rating control was tapped. */
    public interface ClickListener {
        void invoke(MatchItemBase view);
    }

    protected ItemViewModel item;
    protected NavigationRequest screen;
    private boolean laidOut;

    public MatchItemBase(Context context) {
        super(context);
    }

    protected abstract void initLayout();

    protected abstract void bindItem(Activity host);

    public void bind(ItemViewModel item, NavigationRequest screen, Activity host) {
        if (!laidOut) {
            initLayout();
            laidOut = true;
        }
        this.item = item;
        this.screen = screen;
        bindItem(host);
    }

    public ItemViewModel getMatch() {
        return item;
    }

    /** Cells without a rating control ignore the listener. */
    public void setOnRatingClickListener(ClickListener listener) {
    }

    @Override
    public void onClick(View v) {
        ActionDispatcher.dispatch(item.dataObject());
    }
}
