/*
 * Holds two layout resource ids as static constants, read without creating an instance.
 */
package app.ids;

import com.selbero.azimov.R;

public final class ResourceIds {
    public ResourceIds() {}

	public final static int primaryLayoutId = R.layout.layout_main_nestable_tabs_ou;

	public final static int secondaryLayoutId = R.layout.layout_main_nestable_tabs_scrolling_ou;

}
