/*
 * Turns one meeting into a row of a favorite list and reports the meeting's start date for
 * date-based use. The activity is held weakly, so decorate returns a blank view once the activity
 * is gone. decorate reuses the given row view when there is one. It fills in the title, name,
 * date, logo and background from the meeting, and shows the reminder controls only for meetings
 * with unfinished details. Row clicks go to the action dispatcher, and reminder clicks open a
 * reminder dialog keyed by the meeting's serial.
 */
package com.selbero.azimov.events;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.Controller;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.AgendaUtil;
import com.selbero.azimov.contracts.DateCellRenderer;
import com.selbero.azimov.contracts.ItemDetails;
import com.selbero.azimov.fragments.CalendarReminderFragment;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.Meeting;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.view.FavoriteView;

import app.config.SettingsKt;

import java.lang.ref.WeakReference;
import java.util.Date;

/**
 * A model for the favorite list view
 */
public class FavoriteListItem implements DateCellRenderer
{
	/**
	 * Weak, so this row does not keep a finished activity alive; decorate checks it on every call.
	 */
	private final WeakReference<FragmentActivity> activityRef;
	private final Meeting model;
	private boolean showFavorite;

	public FavoriteListItem(Meeting model, FragmentActivity activity)
	{
		this.model = model;
		activityRef = new WeakReference<>(activity);
		// Read once here, so a settings change after construction does not reach this row.
		showFavorite = SettingsKt.isFavoriteEnabled() || SettingsKt.isFavoriteRankEnabled();
	}

	private String buildTitle()
	{
		return Event.formatDateRangeLocal(model.getStartDate(), model.getEndDate(), null);
	}

	private void onItemClick(View view)
	{
		ActionDispatcher.dispatch(model);
	}

	private void onFavoriteClick(FragmentActivity activity, View view)
	{
		showReminderDialog(activity, model.getSerial());
	}

	/**
	 * Static, so it needs only an activity and a serial; the serial goes in as the
	 * "reminder_serial" argument and the dialog is shown under the tag "dialog".
	 */
	public static void showReminderDialog(FragmentActivity activity, long meetingSlot)
	{
		CalendarReminderFragment reminderFragment = new CalendarReminderFragment();
		Bundle args = new Bundle();
		args.putLong("reminder_serial", meetingSlot);
		reminderFragment.setArguments(args);
		reminderFragment.show(activity.getSupportFragmentManager(), "dialog");
	}

	@Override
	public View decorate(View convertView)
	{
		FragmentActivity activity = activityRef.get();
		// validate activity
		if( activity == null )
		{
			// Without an activity there is nothing to inflate against, so an empty view on the app
			// context stands in for the row.
			return new View(Controller.getAppContext());
		}

		// build the title
		String title = buildTitle();

		// obtain the view by creating it or obtaining an existing view
		View rowView = convertView == null ? View.inflate(activity, getLayoutId(), null) : convertView;

		FavoriteView favoriteView = rowView.findViewById(ViewIds.favoriteView);

		favoriteView.bind(model, "", activity);
		// Skipped when the meeting has no color string.
		if( !TextUtils.isEmpty(model.getColor()) )
		{
			favoriteView.setSeparatorColor(Color.parseColor(model.getColor()));
		}
		// Show favorite
		favoriteView.setFavoriteVisible(showFavorite);

		TextView titleTextView = rowView.findViewById(ViewIds.title);
		titleTextView.setText(title);
		titleTextView.setContentDescription(Event.replaceDash(title));

		TextView companyTextView = rowView.findViewById(ViewIds.name);
		companyTextView.setText(model.name());

		TextView dateTextView = rowView.findViewById(ViewIds.date);
		dateTextView.setText(model.getDateText());

		rowView.setOnClickListener(this::onItemClick);

		// hide the flag view unless it is enabled
		View flagView = rowView.findViewById(ViewIds.flagContainer);
		if( !SettingsKt.showFlag() )
		{
			flagView.setVisibility(View.GONE);
		}

		ImageView logoImageView = rowView.findViewById(ViewIds.logo);
		String logoImageName = model.getLogoName();
		// The logo view may be absent from the layout, so it is checked along with the logo name.
		if( logoImageView != null && !TextUtils.isEmpty(logoImageName) )
		{
			logoImageView.setImageDrawable(ThemeUtils.getDrawable(logoImageName, true));
		}

		// Update background drawable
		View imageBackView = rowView.findViewById(ViewIds.imageBackground);
		ThemeUtils.DrawableBuilder b = ThemeUtils.DrawableBuilder.with(activity);
		b.setColor(StringIds.listItemBackground);
		ViewUtils.setBackground(imageBackView, b.build());

		// Find the reminder button and strip
		ImageButton imageButton = rowView.findViewById(ViewIds.reminderButton);
		View criticalStrip = rowView.findViewById(ViewIds.reminderStrip);

		ItemDetails item = model.getDetails();
		// Shown only when reminders are on, the meeting has details and those details are not
		// completed. The else branch hides both views and clears the listener, because a reused
		// row view may still carry the previous meeting's click handler.
		if( SettingsKt.isRemindersEnabled() && item != null && !item.isCompleted() )
		{
			imageButton.setVisibility(View.VISIBLE);
			criticalStrip.setVisibility(View.VISIBLE);
			imageButton.setOnClickListener(e -> onFavoriteClick(activity, e));
			AgendaUtil.setCalendarButtonIcon(item, imageButton);
		}
		else
		{
			imageButton.setVisibility(View.GONE);
			criticalStrip.setVisibility(View.GONE);
			imageButton.setOnClickListener(null);
		}

		return rowView;
	}

	@Override
	public Date getDate()
	{
		return model.getStartDate();
	}

	/**
	 * Overridable, so a subclass can supply another layout that has the same view ids.
	 */
	protected int getLayoutId()
	{
		return LayoutIds.favoriteListItem;
	}
}
