package com.selbero.azimov.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.userdata.FavoriteSync;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cell view for feedback questions type 
 *
 */
public class FeedbackCellView extends FeedbackQuestionView {

	/**
	 * Allow instantiation
	 * @param context
	 */
	public FeedbackCellView(Context context) {
		super(context);
	}
	
	@Override
	public boolean isFeedbackEmpty() {
		final JSONArray values = answer.getValues();
		return values != null &&
				"1".equals(values.optString(0));
	}
	
	/**
	 * Bind us
	 * @param model
	 * @param myActivity
	 */
	@Override
	public void bind(FeedbackQuestion model, FavoriteSync myActivity,
			JSONArray values) {
		// bind the base first
		super.bind(model, myActivity, values);
		
		// get the custom values
		final JSONObject customAnswer = question.getConfig();
		
		// create the sled
		final ViewUtil.ItemViewBuilder viewBuilder = ViewUtil.ItemViewBuilder.
			create(getContext(), question.getTitle());
		
		// set the details and icons
		final ThemeUtils.DrawableBuilder drawableBuilder = ThemeUtils.DrawableBuilder.with(getContext());
		// The default icon is used when the named drawable, "ic_info" unless configured, cannot be
		// resolved.
		drawableBuilder.setDefaultRes(ResourceIds.DEFAULT_CELL_ICON);
		drawableBuilder.setDrawableName(customAnswer.optString("android_icon", "ic_info"));
		viewBuilder.setDrawable(drawableBuilder.build());
		
		// set the layout res
		viewBuilder.setLayoutRes(ResourceIds3.FEEDBACK_CELL_LAYOUT);
		
		// handle the click
		viewBuilder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View sender) {
				// build the cell
				final JSONArray values = new JSONArray();
				// A tap always records the single value 1 as the answer.
				values.put(1);
				
				// set the value
				answer.setValues(values);
				
				// submit the answer now
				answer.submit();
				
				// propagate
				propagateFeedbackChange(true, answer.getValues());
				
				// show the cell submitted banner
				showSubmittedMessage(sender, customAnswer);
			}
		});

		// build the cell now
		final View cell = viewBuilder.build();
		// The cell shows only icon and title; detail and accessory are hidden.
		cell.findViewById(ResourceIds2.CELL_DETAIL).setVisibility(View.GONE);
		cell.findViewById(ResourceIds2.CELL_ACCESSORY).setVisibility(View.GONE);
		// A non-empty earlier answer shows the submitted state immediately when bound.
		if (values != null && values.length() > 0) {
			showSubmittedMessage(cell, customAnswer);
		}

		// add the cell view now
		addView(cell);
	}
	
	// show the submitted message
	private void showSubmittedMessage(View cell, final JSONObject customAnswer) {
		// show the cell submitted banner
		String submitMsg = customAnswer.optString("submitted_message");
		// Without a submitted message, nothing changes and the cell stays clickable, so it can be
		// submitted again.
		if (!TextUtils.isEmpty(submitMsg)) {
			// configure the message
			TextView tv = (TextView) cell.findViewById(ResourceIds2.CELL_TITLE);
			tv.setText(submitMsg);
			
			// set the icon
			submitMsg = customAnswer.optString("submitted_android_icon", "ic_tick");
			// submitMsg now holds the icon name, "ic_tick" unless configured.
			ImageView imageView = (ImageView) cell.findViewById(ResourceIds2.CELL_ICON);
			final ThemeUtils.DrawableBuilder drawableBuilder = ThemeUtils.DrawableBuilder.with(getContext());
			drawableBuilder.setDefaultRes(ResourceIds.SUBMITTED_ICON);
			drawableBuilder.setDrawableName(submitMsg);
			imageView.setImageDrawable(drawableBuilder.build());
			
			// disable the cell
			cell.setEnabled(false);
			// Removing the listener and clickability stops any further submissions from this cell.
			cell.setOnClickListener(null);
			cell.setClickable(false);
		}
	}
	
	
	/**
	 * The cell built in bind replaces the standard question view.
	 */
	@Override
	protected void addQuestionView() {
		// nothing to show since we are
		// container for the cell
	}
}
