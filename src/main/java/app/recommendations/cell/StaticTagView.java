/*
 * Non-interactive row cell: it inflates no layout, turns off clicking and focus when its layout is
 * set up, and on every bind clears any click listener and ignores clicks.
 */
package app.recommendations.cell;

import android.app.Activity;
import android.content.Context;
import android.view.View;

public class StaticTagView extends MatchItemBase {

    public StaticTagView(Context context) {
        super(context);
    }

    @Override
    protected void initLayout() {
        setClickable(false);
        setFocusable(false);
    }

    @Override
    protected void bindItem(Activity host) {
        setOnClickListener(null);
        setClickable(false);
    }

    @Override
    public void onClick(View v) {
        // do nothing
    }

}
