/*
 * Hands the adapter row layouts, creating new ones or reusing old ones. It keeps one compact flag,
 * changed by setCompact, that is applied to a reused row when that row is next requested.
 */
package app.recommendations.cell;

import android.content.Context;
import android.view.View;

public class TagGroupFactory {
    private boolean compact;
    private final RowDataSource dataSource;

    public TagGroupFactory(RowDataSource dataSource, boolean loggedIn) {
        this.dataSource = dataSource;
        this.compact = loggedIn;
    }

    public TagGroupLayout getOrCreateView(Context context, View oldView) {
        final TagGroupLayout rowView;
        // Only TagGroupLayout views are reused. Any other or null old view causes a new row to be
        // built with the current flag.
        if (oldView instanceof TagGroupLayout) {
            rowView = (TagGroupLayout) oldView;
            // applyCompact resets only the weight sum, orientation and gravity. The row's
            // isCompact value stays fixed from construction.
            if (compact != rowView.isCompact()) {
                rowView.applyCompact(compact);
            }
        } else {
            rowView = new TagGroupLayout(context, dataSource, compact);
        }
        return rowView;
    }

    public void setCompact(boolean compact) {
        this.compact = compact;
    }
}
