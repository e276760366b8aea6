package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.Styles;
import com.selbero.azimov.agenda.CustomFontManager;

import java.util.ArrayList;

/**
 * A Tab bar component meant to simulate a segmented control
 * Features include buttons that are evenly spaced as well can be disabled if selected.
 * */
public class TabButtonBar extends LinearLayout {
	public interface TabSelectionListener {
		/**
		 * Handler for tab selection.
		 * On the occurrence of this event, its guaranteed that only one tab is selected and
		 * the selected tab provided in the params
		 *
		 * @param selected Selected view
		 * @param index    Index of the tab selected
		 */
		void onTabSelected(View selected, int index);
	}

	private Context context;
	/**
	 * One params instance is shared by all buttons. A weight of 1 with wrap_content splits
	 * leftover width evenly.
	 */
	private LinearLayout.LayoutParams layoutParams; // re-use for buttons
	private final ArrayList<View> buttons = new ArrayList<>(); // collection of buttons in the scene
	private TabSelectionListener tabSelectedListener;
	/**
	 * Remembers which child was disabled, so setEnabled(true) can keep the selected tab disabled.
	 */
	private int selectedIndex = 0;
	private OnClickListener buttonClickListener; // listener for the buttons

	public TabButtonBar(Context context) {
		super(context);
		initContext(context);
	}

	/**
	 * Initialize contextual info
	 *
	 * @param context Context
	 */
	private void initContext(Context context) {
		this.context = context;
		initLayoutParams();
		initClickListener();
	}

	/**
	 * Initializes layout params for the buttons
	 */
	private void initLayoutParams() {
		layoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.weight = 1f;
	}

	/**
	 * Initializes the button click listener
	 */
	private void initClickListener() {
		buttonClickListener = this::onButtonClicked;
	}

	/**
	 * A callback for any button click. Disables the currently selected button and sets the new one
	 *
	 * @param view Selected view
	 */
	private void onButtonClicked(View view) {
		// The selected tab is marked by being disabled, which also blocks a repeated click on it.
		view.setEnabled(false);
		selectedIndex = buttons.indexOf(view);
		CustomFontManager.getInstance(view.getContext()).applyFont((TextView) view,
				Typeface.BOLD);
		for (View button : buttons) {
			if (!button.equals(view)) {
				button.setEnabled(true);
				CustomFontManager.getInstance(view.getContext()).applyFont((TextView) button,
						Typeface.NORMAL);
			}
		}

		if (tabSelectedListener != null) {
			// Reports the index given to addTab, which can differ from the child position.
			tabSelectedListener.onTabSelected(view, (int) view.getTag());
		}
	}

	/**
	 * Updates button states based on which one is disabled.
	 */
	private void updateButtonStates() {
		// The first disabled button becomes the selection. Any later disabled button is
		// re-enabled, so with two default selections the earlier one wins.
		final int buttonCount = buttons.size();
		boolean hasActive = false;
		for (int i = 0; i < buttonCount; i++) {
			final View currentView = buttons.get(i);
			// The background is reset on every button each time a tab is added.
			currentView.setBackgroundResource(ResourceIds.TAB_BUTTON_BACKGROUND);
			if (!hasActive && !currentView.isEnabled()) { // checking if current view has been set
				selectedIndex = i; // selected index set is needed for when this is totally disabled
				CustomFontManager.getInstance(getContext()).applyFont((TextView) currentView,
						Typeface.BOLD);
				hasActive = true; // found the active button
			} else {
				currentView.setEnabled(true);
				CustomFontManager.getInstance(getContext()).applyFont((TextView) currentView,
						Typeface.NORMAL);
			}
		}
	}

	/**
	 * Adds a new tab to the bar
	 *
	 * @param buttonIndex     Button index
	 * @param buttonText      Button text
	 * @param selectedByDefault If true will be selected by default in this bar
	 */
	public void addTab(int buttonIndex, String buttonText, boolean selectedByDefault) {
		final LayoutInflater inflater = LayoutInflater.from(context);
		final Button button = (Button) inflater.inflate(ResourceIds3.TAB_BUTTON_LAYOUT, this, false);
		button.setTag(buttonIndex);
		button.setLayoutParams(layoutParams);
		button.setTextAppearance(Styles.TAB_BUTTON_TEXT);
		button.setOnClickListener(buttonClickListener);
		button.setText(buttonText);
		// The default selection is expressed by adding the button disabled.
		button.setEnabled(!selectedByDefault);
		buttons.add(button);
		addView(button);
		updateButtonStates();
	}

	/**
	 * @param clickable TRUE if its clickable, FALSE otherwise
	 * @see android.view.View#setClickable(boolean)
	 */
	@Override
	public void setClickable(boolean clickable) {
		super.setClickable(clickable);
		// Clickability is pushed to every child so the tabs match the bar.
		for (int i = 0, childCount = getChildCount(); i < childCount; i++) {
			getChildAt(i).setClickable(clickable);
		}
	}

	/**
	 * Sets disables or enables the underlying views and children
	 *
	 * @param enabled If TRUE will enable all views otherwise disables them
	 */
	@Override
	public void setEnabled(boolean enabled) {
		final boolean wasEnabled = isEnabled();
		super.setEnabled(enabled);
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View child = getChildAt(i);
			// When disabling an enabled bar, the already-disabled child is recorded as selected,
			// and the last such child wins. Re-enabling skips that position so the selection persists.
			if (!enabled) {
				if (wasEnabled && !child.isEnabled()) {
					this.selectedIndex = i;
				}
				child.setEnabled(false);
			} else {
				if (this.selectedIndex != i) {
					child.setEnabled(true);
				}
			}
		}
	}

	/**
	 * Sets the OnTabSelected listener
	 *
	 * @param listener Listener to provide
	 */
	public void setOnTabSelectedListener(TabSelectionListener listener) {
		tabSelectedListener = listener;
	}

}
