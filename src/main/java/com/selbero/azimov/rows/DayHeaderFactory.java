/*
 * Builds the small vertical view of a schedule day tab: the abbreviated weekday over the day of
 * the month. Both lines are formatted in the app's time zone, and the special show-all day gets a
 * single label instead.
 */
package com.selbero.azimov.rows;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.agenda.DateUtil;

import app.config.SemanticStrings;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Builds the view of a schedule day tab: the weekday over the day of month.
 */
public class DayHeaderFactory {

    public View createView(Calendar day) {
        Context context = Controller.getAppContext();
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setGravity(Gravity.CENTER);
        // -1 is the "show all" day
        boolean all = day.getTimeInMillis() == -1;
        // The show-all tab shows only its label and omits the day-of-month line.
        view.addView(createText(context, all ? SemanticStrings.categoryAllCellText() : format("EEE", day)));
        if (!all) {
            view.addView(createText(context, format("d", day)));
        }
        return view;
    }

    private static String format(String pattern, Calendar day) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // Formatting uses the app time zone rather than the device's. A day stored as midnight in
        // the app zone therefore shows its own weekday and date, which in another zone could fall
        // on the neighbouring day.
        format.setTimeZone(DateUtil.getAppTimeZone());
        return format.format(day.getTime());
    }

    private static TextView createText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setText(text);
        return textView;
    }
}
