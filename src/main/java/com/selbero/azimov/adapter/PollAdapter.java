/*
 * Binds poll rows from a cursor in one of two modes. Collapsed rows show the question (at most
 * three lines), a subtitle and a tappable footer. Expanded rows show either checkable options with
 * a vote button, or a disabled option list with a bar chart once the poll is locked or closed.
 * Every row's subtitle joins an optional poll number, an optional vote count and the closing time,
 * and adds a lock icon. Votes are read back from the option buttons in handleVote and reported
 * through SelectionListener. The mode is held in the shared expanded flag, which setExpanded
 * changes for later binds.
 */
package com.selbero.azimov.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.selbero.azimov.DrawableIds;
import com.selbero.azimov.PluralIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.format.RelativeTimeFormatter;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.userdata.Poll;
import com.selbero.azimov.view.AzimovCheckBox;
import com.selbero.azimov.view.AzimovRadioButton;
import com.selbero.azimov.view.ViewHolder;

import app.config.SettingsKt;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.formatter.ValueFormatter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Adapter to show a list of {@link com.selbero.azimov.model.userdata.Poll}s
 *
 */
public class PollAdapter extends CursorAdapter2 {

    /**
     * Listen for selection changes to polls
     */
    public interface SelectionListener {
        /**
         * The selection changed to a list of options
         *
         * @param pollId           the poll id
         * @param selectedIndeices the selected options
         */
        void onSelectionChanged(int pollId, List<Integer> selectedIndeices);

    }

    /**
     * Receives the poll id and chosen option indexes after a vote with at least one selection.
     */
    private final SelectionListener listener;
    /**
     * Picks the layout mode in bindView; a change takes effect only when rows are bound again.
     */
    private boolean expanded;

    /**
     * Setup the poll adapter
     *
     * @param con the context
     */
    public PollAdapter(Context con, boolean expanded, SelectionListener listener) {
        // No click listener is passed here, so the collapsed footer's listener stays null until
        // setOnPollClickListener is called.
        super(con, null, null);
        this.listener = listener;
        this.expanded = expanded;
    }

    /** A tap on a poll row (tagged with its poll id) goes to this listener. */
    public void setOnPollClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Multiple-choice polls get checkboxes and other polls get radio buttons. A divider goes
     * before the first option and after each option, so three options give seven children:
     * divider, button, divider, button, divider, button, divider.
     */
    private CompoundButton createOptionButton(Context con, Poll poll, RadioGroup selection, List<String> options, int i) {
        final CompoundButton button;
        if (poll.isMultipleChoice()) {
            button = new AzimovCheckBox(con);
        } else {
            button = new AzimovRadioButton(con);
        }

        // Adds 8dp of padding above and below each option; the sides are left at zero.
        final int padding = UiUtils.dpToPx(8);
        button.setPadding(0, padding, 0, padding);
        button.setText(options.get(i));

        ThemeUtils.ColorBuilder cb = ThemeUtils.ColorBuilder.from(con);
        cb.setColor(StringIds.pollOptionTextColor);
        final Integer color = cb.build();

        // If the theme defines no option text color, the button keeps its default color.
        if (color != null) {
            button.setTextColor(color);
        }

        if (i == 0) {
            selection.addView(ViewUtil.createThemedDivider(con, false));
        }

        selection.addView(button);
        selection.addView(ViewUtil.createThemedDivider(con, false));

        return button;
    }

    /**
     * Collects checked options by walking the group's children. idx only counts CompoundButtons,
     * so dividers do not shift option numbers.
     */
    private void handleVote(RadioGroup selection, final Poll poll, final Button button, final TextView results, final View clicked) {
        List<Integer> cur = new ArrayList<Integer>();

        if (selection != null) {
            cur = new ArrayList<Integer>(selection.getChildCount());
            int idx = 0;
            // Example: with buttons at children 1, 3 and 5 and child 5 checked, idx reaches 2, so
            // cur becomes [2]. For single-choice polls the loop stops at the first checked button.
            for (int j = 0; j < selection.getChildCount(); j++) {
                final View v = selection.getChildAt(j);
                if (v instanceof CompoundButton) {
                    if (((CompoundButton) v).isChecked()) {
                        cur.add(idx);

                        if (!poll.isMultipleChoice()) {
                            break;
                        }
                    }
                    idx++;
                }
            }
        }

        // With nothing selected the tap does nothing and the vote button stays visible; otherwise
        // the button is hidden and the results text is shown before the listener is called.
        if (!cur.isEmpty()) {
            button.setVisibility(View.GONE);

            if (results != null) {
                results.setVisibility(View.VISIBLE);
            }

            listener.onSelectionChanged(poll.getPollId(), cur);
        }
    }

    /**
     * Sets up a RelativeTimeFormatter with the poll's end time as reference and DAYS as the
     * reference unit, formats the current time with it, and places the result in the closed-at or
     * closes-at string.
     */
    public String formatSubtitle(Poll poll) {

        RelativeTimeFormatter.Builder builder = new RelativeTimeFormatter.Builder();
        // Locale.US keeps English month names whatever the device locale. The pattern gives the
        // full month name, a two-digit day, the literal word "at", and a 12-hour time with AM/PM.
        builder.setDateFormat(new SimpleDateFormat("MMMM dd 'at' h:mm a", Locale.US));
        builder.setReference(RelativeTimeFormatter.RelativeUnit.DAYS);
        builder.setReferenceTime(poll.getEndDate().getTime());
        final RelativeTimeFormatter formatter = builder.build();

        final int fmtId = poll.isClosed() ? StringIds2.pollClosedAt : StringIds2.pollClosesAt;
        final String format = formatter.format(System.currentTimeMillis());
        return adapterContext.getString(fmtId, format);
    }

    @Override
    public void bindView(View view, Context context, Cursor data) {
        super.bindView(view, context, data);

        ArrayList<String> fields = new ArrayList<String>(1);
        fields.add("header");
        bindFields(context, view, data, fields, null, null);

        // Poll is built from the cursor's current row, and the row is tagged with its poll id.
        final Poll poll = new Poll(data);

        setItemTag(view, poll.getPollId());

        final ViewHolder holder = getViewHolder(view);

        // Headings
        final TextView question = (TextView) holder.getView(ResourceIds2.title);
        if (question != null) {
            question.setText(poll.getQuestion());

            // Collapsed rows cut the question off at three lines; expanded rows lift the limit.
            if (!expanded) {
                question.setMaxLines(3);
            } else {
                question.setMaxLines(Integer.MAX_VALUE);
            }
        }

        final TextView subtitle = (TextView) holder.getView(ResourceIds2.subtitle);
        if (subtitle != null) {
            // The subtitle is built from parts joined by " – ": the poll number if there is one,
            // the vote count if the setting allows it, and always the closing-time text.
            String subtitleStr = "";

            // Add the poll number
            Integer pollindex = poll.getPollIndex();
            if (pollindex != null) {
                subtitleStr = context.getString(
                        StringIds2.pollNumber, String.valueOf(pollindex)) + " – ";
            }

            final int votes = poll.getVoteCount();
            if (SettingsKt.isPollVotesCountShown()) {
                // votes is passed twice, once to choose the plural form and once to fill the
                // number in the string.
                subtitleStr = subtitleStr + context.getResources().getQuantityString(PluralIds.pollVotes, votes, votes) + " – ";
            }

            subtitle.setText(subtitleStr + formatSubtitle(poll));

            final ThemeUtils.DrawableBuilder lockDrawable = ThemeUtils.DrawableBuilder.from(context);
            // The lock or unlock icon follows isLocked and is drawn at the start of the subtitle
            // with 5dp padding.
            lockDrawable.setResource(poll.isLocked() ?
                    DrawableIds.iconLocked : DrawableIds.iconUnlocked);
            subtitle.setCompoundDrawablesWithIntrinsicBounds(lockDrawable.build(), null, null, null);
            subtitle.setCompoundDrawablePadding(UiUtils.dpToPx(5));
        }

        // Header options (charts / radio list)
        final View header = holder.getView(ResourceIds2.header);
        final View footer = holder.getView(ResourceIds2.footer);

        // Expanded
        if (expanded) {

            // A locked or closed poll can no longer take votes, so it shows the results chart; an
            // open poll shows selectable options.
            final boolean isUseChart = poll.isLocked() || poll.isClosed();
            if (isUseChart) {
                bindChart(context, poll, holder);
            } else {
                bindRadioOptions(context, poll, holder);
            }

            // Hide buttons
            ViewUtil.setVisibility(header, View.GONE);

            if (footer != null) {
                // In expanded mode the footer stops taking taps, so it does not open the poll
                // again.
                footer.setClickable(false);
            }

        } else {

            // In collapsed mode the footer is tagged with the poll id for clickListener, and every
            // expanded-only view is hidden so a recycled row drops them.
            ViewUtil.setVisibility(header, View.VISIBLE);

            // Show header fields
            if (footer != null) {
                footer.setClickable(true);
                footer.setTag(poll.getPollId());
                footer.setOnClickListener(clickListener);
            }

            // Hide chart, details
            ViewUtil.setVisibility(holder.getView(ResourceIds2.chart), View.GONE);
            ViewUtil.setVisibility(holder.getView(ResourceIds2.pValue), View.GONE);
            ViewUtil.setVisibility(holder.getView(ResourceIds2.options), View.GONE);
            ViewUtil.setVisibility(holder.getView(ResourceIds2.voteButton), View.GONE);
            ViewUtil.setVisibility(holder.getView(ResourceIds2.results), View.GONE);
        }
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
    }

    /**
     * Rebuilds the option list from scratch on each bind. clearCheck removes a check left over
     * from a recycled row before the new buttons are added.
     */
    public void bindRadioOptions(Context context, final Poll poll, ViewHolder holder) {
        ViewUtil.setVisibility(holder.getView(ResourceIds2.chart), View.GONE);
        ViewUtil.setVisibility(holder.getView(ResourceIds2.pValue), View.GONE);

        final RadioGroup selection = (RadioGroup) holder.getView(ResourceIds2.options);
        if (selection != null) {
            selection.setVisibility(View.VISIBLE);
            selection.removeAllViews();
            selection.clearCheck();
        }

        // Pre-configure, or ask user
        final List<Integer> cur = poll.getSelectedOptions();
        final List<String> options = poll.getOptions();
        for (int i = 0, n = options.size(); i < n; i++) {
            // The earlier choice is shown checked.
            createOptionButton(context, poll, selection, options, i).setChecked(cur.contains(i));
        }

        final Button vote = (Button) holder.getView(ResourceIds2.voteButton);
        final TextView results = (TextView) holder.getView(ResourceIds2.results);

        // A non-empty saved selection means the user has already voted, so the results are shown
        // and the vote button is hidden.
        if (!cur.isEmpty()) {
            // Voted already, hide button
            ViewUtil.setVisibility(vote, View.GONE);
            ViewUtil.setVisibility(results, View.VISIBLE);

        } else {
            ViewUtil.setVisibility(results, View.GONE);

            if (vote != null) {
                // Need to vote
                vote.setEnabled(true);
                vote.setVisibility(View.VISIBLE);
                // The listener is replaced on every bind, so a recycled row's button always votes
                // on the poll it currently shows.
                vote.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        handleVote(selection, poll, vote, results, v);
                    }
                });
            }
        }
    }

    /**
     * Shows read-only results. If the layout has no chart view the method returns early, and the
     * options and p-value views are left as they were.
     */
    public void bindChart(Context context, final Poll poll, ViewHolder holder) {
        // Hide the results + details
        View buttonMore = holder.getView(ResourceIds2.voteButton);
        if (buttonMore != null) {
            buttonMore.setVisibility(View.GONE);
        }

        View resultsReport = holder.getView(ResourceIds2.results);
        if (resultsReport != null) {
            resultsReport.setVisibility(View.GONE);
        }

        // Configure chart
        BarChart chart = (BarChart) holder.getView(ResourceIds2.chart);
        if (chart != null) {
            chart.setVisibility(View.VISIBLE);
        } else {
            return;
        }

        chart.setDescription(null);

        // Setup the chart
        ArrayList<String> xvals = new ArrayList<String>();
        final List<String> options = poll.getOptions();
        // Each option gets a letter label on the x axis, starting at A and going up one character
        // per option.
        char c = 'A';

        for (int i = 0; i < options.size(); i++) {
            xvals.add(Character.toString(c));
            c++;
        }

        // The format rounds to a whole number, so 37.6 becomes "38 %".
        final ValueFormatter percentFmt = value -> String.format(Locale.getDefault(), "%.0f %%", value);

        final List<Poll> polls = poll.getRelatedPolls();
        int npolls = polls.size();

        // A comparison is drawn only when the poll has more than one related poll.
        boolean hasComparison = npolls > 1;

        // For the first poll, drop the comparison once the second poll's date has passed
        Integer locks = poll.getPollIndex();
        if (locks != null && locks == 1) {
            // hasComparison is checked first, so polls.get(1) is only reached when a second poll
            // exists; after that poll's start date, only the first data set is drawn and the
            // legend is turned off.
            if (hasComparison && new Date().after(polls.get(1).getStartDate())) {
                hasComparison = false;
                npolls = 1;
            }
        }

        chart.getLegend().setEnabled(hasComparison);
        final YAxis yAxis = chart.getAxisLeft();
        com.github.mikephil.charting.components.AxisBase yAxisRight = chart.getAxisRight();

        yAxis.setValueFormatter(percentFmt);
        yAxis.setDrawGridLines(false);
        // The left axis is capped at 100 because every bar is a percentage; the right axis is
        // hidden.
        yAxis.setAxisMaxValue(100f);
        yAxisRight.setEnabled(false);

        // Bind data sets
        List data = new ArrayList();
        // Builds one bar data set per related poll, up to npolls. Each bar is an option's votes as
        // a share of that poll's total, rounded: 3 of 8 votes gives 37.5, which rounds to 38.
        for (int i = 0; i < npolls; i++) {
            final Poll aPoll = polls.get(i);
            // Values
            List<com.github.mikephil.charting.data.BarEntry> entries = new ArrayList<com.github.mikephil.charting.data.BarEntry>();
            for (int j = 0; j < aPoll.getOptions().size(); j++) {
                final int total = aPoll.getOptionVotes().get(j);
                final int votes = aPoll.getVoteCount();
                final float percent = ((float) total / votes) * 100;
                final int percentRound = Math.round(percent);

                entries.add(new com.github.mikephil.charting.data.BarEntry(percentRound, j));
            }

            // Data sets are labelled by their position in the related list (i + 1), not by
            // getPollIndex.
            final String label = context.getString(StringIds2.pollNumber, String.valueOf(i + 1));
            com.github.mikephil.charting.data.DataSet<com.github.mikephil.charting.data.BarEntry> set = new com.github.mikephil.charting.data.BarDataSet(entries, label);
            // The color resource is looked up by name with a suffix of 1, 2 and so on. A zero id
            // skips the override and leaves the data set's default color.
            final int color = ViewUtils.getIdentifier("color", "sessionlive_poll_color_code_" + (i + 1));
            if (color != 0) {
                final ThemeUtils.ColorBuilder cb = ThemeUtils.ColorBuilder.from(context);
                cb.setColor(color);
                final Integer colorVal = cb.build();
                if (colorVal != null) {
                    set.setColor(colorVal);
                }
            }
            set.setValueFormatter(percentFmt);
            data.add(set);
        }

        com.github.mikephil.charting.data.BarData dataSets = new com.github.mikephil.charting.data.BarData(xvals, data);
        chart.setData(dataSets);

        // Hide pvalue field
        final TextView pvalue = (TextView) holder.getView(ResourceIds2.pValue);
        // The p-value shows only when the setting is on, a comparison is drawn, and the first
        // related poll has a non-empty value; in every other case it is hidden.
        if (pvalue != null) {
            pvalue.setVisibility(View.GONE);
            if (SettingsKt.isPollPvalueShown() && hasComparison) {
                // Showing the comparison, show pvalue
                final String ptext = polls.get(0).getPValue();

                if (!TextUtils.isEmpty(ptext)) {
                    // Is set, show
                    pvalue.setVisibility(View.VISIBLE);
                    pvalue.setText(adapterContext.getString(
                            StringIds2.pollPValue, ptext));

                } else {
                    // No value, hide
                    pvalue.setVisibility(View.GONE);
                }
            } else {
                // Not showing comparison report
                pvalue.setVisibility(View.GONE);
            }
        }

        // Populate the radio list
        final RadioGroup selection = (RadioGroup) holder.getView(ResourceIds2.options);
        if (selection != null) {
            selection.setVisibility(View.VISIBLE);
            selection.removeAllViews();
            selection.clearCheck();
        }

        // The letter is reset so each option's prefix matches its chart label, e.g. "A: " before
        // the first option. The post-increment uses the current letter and then moves on to the
        // next.
        c = 'A';
        for (int i = 0; i < options.size(); i++) {
            final CompoundButton button = createOptionButton(context, poll, selection, options, i);
            final CharSequence text = button.getText();
            button.setText(c++ + ": " + text);

            if (poll.getSelectedOptions().contains(i)) {
                button.setChecked(true);
            }

            // Options stay checked to show the earlier choice but are disabled, so the vote cannot
            // be changed here.
            button.setEnabled(false);
        }

        // Animate
        chart.animateY(600);
    }

    @Override
    protected int getLayoutId(Cursor c) {
        return ResourceIds3.pollItem;
    }
}
