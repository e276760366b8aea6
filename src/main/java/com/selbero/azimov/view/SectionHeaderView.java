/*
 * Section header row that inflates a title and a divider into a vertical layout once, at
 * construction. bind then styles them through theme lookups keyed by the title plus a
 * discriminator, each given its own default resource. Background, divider color and height, caps,
 * typeface style, text color, gravity, text size and max lines are all resolved per title, so
 * different section titles can look different. Side padding, title text and title top margin are
 * set separately, and bind does not set the title text itself.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.Dimens;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;

public class SectionHeaderView extends LinearLayout {

	private View rootView;

	private TextView titleView;

	private View divider;
	
	public SectionHeaderView(Context context) {
		super(context);
		// init must run before bind or any setter, since they all dereference the views it finds.
		init();
	}
	
	// inflate the layout and find the views
	private void init() {
		// create the view
		LayoutInflater inflater = LayoutInflater.from(getContext());
		
		// set the orientation 
		setOrientation(LinearLayout.VERTICAL);
		
		// get the root view
		rootView = inflater.inflate(ResourceIds3.SECTION_HEADER_LAYOUT, this, true);
		
		// get the title
		titleView = (TextView) rootView.findViewById(ResourceIds2.SECTION_TITLE);
		
		// get the separator
		divider = rootView.findViewById(ResourceIds2.SECTION_DIVIDER);
		
		// not clickable
		rootView.setClickable(false);
		rootView.setFocusable(false);
	}
	
	// bind the values
	public void bind(String title, String titleDiscriminator) {
		// defaults
		if (title == null) {
			// A null title or discriminator becomes an empty string, so every theme lookup
			// receives a non-null key.
			title = "";
		}
		if (titleDiscriminator == null) {
			titleDiscriminator = "";
		}
		
		// bind the title
		final Context context = getContext();
		final View root = rootView;

		// update the background
		ThemeUtils.DrawableBuilder drawableBuilder = ThemeUtils.DrawableBuilder.with(context);
		drawableBuilder.setKey(title);
		drawableBuilder.setDefaultRes(ResourceIds.SECTION_HEADER_BACKGROUND);
		drawableBuilder.setDiscriminator(titleDiscriminator);
		ViewUtils.setBackground(root, drawableBuilder.build());
		
		// bind the top div
		ThemeUtils.ColorBuilder colorBuilder = ThemeUtils.ColorBuilder.with(context);
		colorBuilder.setKey(title);
		colorBuilder.setDefaultRes(StringIds.SECTION_DIVIDER_COLOR);
		colorBuilder.setDiscriminator(titleDiscriminator);
		// The color lookup returns an Integer; a null result leaves the divider's existing color
		// unchanged.
		Integer dimen = colorBuilder.build();
		if (dimen != null) {
			divider.setBackgroundColor(dimen);	
		}
		ViewGroup.LayoutParams params = divider.getLayoutParams();
		ThemeUtils.DimenBuilder dimenBuilder = ThemeUtils.DimenBuilder.with(context);
		dimenBuilder.setKey(title);
		dimenBuilder.setDefaultRes(Dimens.SECTION_DIVIDER_HEIGHT);
		dimenBuilder.setDiscriminator(titleDiscriminator);
		// The divider height is written into its existing layout params object, changing it in
		// place.
		params.height = dimenBuilder.buildSize();
		
		// makes this section all caps?
		dimenBuilder = ThemeUtils.DimenBuilder.with(context);
		dimenBuilder.setKey(title);
		dimenBuilder.setDefaultRes(Fonts.SECTION_ALL_CAPS);
		dimenBuilder.setDiscriminator(titleDiscriminator);
		dimen = dimenBuilder.buildInt();
		// Only a value of 1 turns all caps on; any other value leaves the previous caps setting,
		// so a header bound again keeps caps once they are set.
		if (dimen == 1) {
			titleView.setAllCaps(true);
		}
		
		// bind the text style, this effects fontface
		dimenBuilder = ThemeUtils.DimenBuilder.with(context);
		dimenBuilder.setKey(title);
		dimenBuilder.setDefaultRes(Fonts.SECTION_TEXT_STYLE);
		dimenBuilder.setDiscriminator(titleDiscriminator);
		dimen = dimenBuilder.buildInt();
		// The looked-up int is passed as a Typeface style constant, together with a null typeface.
		titleView.setTypeface(null, dimen);
		
		// get the text color
		colorBuilder = ThemeUtils.ColorBuilder.with(context);
		colorBuilder.setKey(title);
		colorBuilder.setDefaultRes(StringIds.SECTION_TEXT_COLOR);
		colorBuilder.setDiscriminator(titleDiscriminator);
		dimen = colorBuilder.build();
		if (dimen != null) {
			titleView.setTextColor(dimen.intValue());
		}

		// align vertical/horizontal
		dimenBuilder = ThemeUtils.DimenBuilder.with(context);
		dimenBuilder.setKey(title);
		dimenBuilder.setDefaultRes(Fonts.SECTION_GRAVITY);
		dimenBuilder.setDiscriminator(titleDiscriminator);
		titleView.setGravity(dimenBuilder.buildInt());
		
		// bind the text size
		dimenBuilder = ThemeUtils.DimenBuilder.with(context);
		dimenBuilder.setKey(title);
		dimenBuilder.setDefaultRes(Dimens.SECTION_TEXT_SIZE);
		dimenBuilder.setDiscriminator(titleDiscriminator);
		titleView.setTextSize(dimenBuilder.buildFloat().floatValue());
		
		// get the text lines if needed
		dimenBuilder = ThemeUtils.DimenBuilder.with(context);
		dimenBuilder.setKey(title);
		dimenBuilder.setDefaultRes(Fonts.SECTION_MAX_LINES);
		dimenBuilder.setDiscriminator(titleDiscriminator);
		// A negative configured line count means no limit, e.g. -1 becomes Integer.MAX_VALUE,
		// while 2 caps the title at two lines.
		dimen = dimenBuilder.buildInt();
		
		// bind the lines
		titleView.setMaxLines(dimen < 0 ? Integer.MAX_VALUE : dimen);
	}
	
	// set the side padding
	public void setSidePadding(int padding) {
		// Only left and right padding change; top and bottom are kept from the root.
		rootView.setPadding(padding, rootView.getPaddingTop(), padding, 
				rootView.getPaddingBottom());
	}
	
	// set the section header
	public void setTitle(final String title) {
		titleView.setText(title);
	}
	
	// set the top margin of the title
	public void setTopMargin(int topMargin) {
		// The margin is applied only when the title's params are LinearLayout params; otherwise
		// the call does nothing.
		if (titleView.getLayoutParams() instanceof LinearLayout.LayoutParams) {
			((LinearLayout.LayoutParams) titleView.
					getLayoutParams()).topMargin = topMargin;
		}
	}

	
}
