/*
 * Base view for one feedback question. bind stores the question and its saved answer, reads enable
 * and require rule arrays from the question's rules JSON, and adds a title row that gets an
 * asterisk when the question is required. The view is both a host and a listener. The question it
 * depends on pushes new answers into onFeedbackChanged, which clears any error styling and
 * recomputes the enabled and required state from those rules. Listeners registered through
 * setFeedbackChangeListener are held weakly, get the current answer at once, and are called again
 * by propagateFeedbackChange.
 */
package com.selbero.azimov.view;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.ListUtils;
import com.selbero.azimov.contracts.FeedbackHost;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.userdata.FavoriteSync;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The abstract View class for an individual Feedback Question
 */
public abstract class FeedbackQuestionView extends LinearLayout implements
		FeedbackHost, FeedbackHost.FeedbackListener {

	/**
	 * Optional title view
	 */
	private TextView titleView;
	/**
	 * Question
	 */
	protected FeedbackQuestion question;

	/**
	 * Stored answer record; when non-null, its JSON array is pushed to each newly registered
	 * listener.
	 */
	protected FavoriteSync answer;

	/**
	 * Starts from the question, may be raised by require rules, and together with isEnabled
	 * decides isFeedbackEnabled.
	 */
	protected boolean required = false;

	/**
	 * List of weak references to listeners
	 */
	private List<WeakReference<FeedbackHost.FeedbackListener>> feedbackListeners = new ArrayList<WeakReference<FeedbackListener>>();

	/**
	 * Answer values that enable this view; set only in bind, and only when the question has rules
	 * and a positive depends-on id.
	 */
	private JSONArray enableRules;

	private JSONArray requireRules;

	private View questionView;

	/**
	 * Captured when the title is inflated so that setFeedbackVisible(false) can put it back after
	 * resetting the text appearance.
	 */
	private Typeface defaultTypeface;

	/**
	 * Create an individual question view
	 * 
	 * @param context
	 *            Context
	 */
	public FeedbackQuestionView(Context context) {
		super(context);

		init();
	}

	/**
	 * Stacks children vertically at full width; it runs from the constructor, before any bind.
	 */
	protected void init() {
		setOrientation(VERTICAL);
		setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void setEnabled(boolean enabled) {
		// The title follows the view's enabled state, so it greys out together with the view when
		// enable rules switch it off.
		super.setEnabled(enabled);

		if (titleView != null) {
			titleView.setEnabled(enabled);
		}
	}

	public void bind(FeedbackQuestion question, FavoriteSync answer,
			JSONArray answers) {
		this.question = question;
		this.answer = answer;
		required = question.isRequired();

		// set the rules
		final JSONObject rules = question.getRulesJson();
		final int responseId = this.question.getDependsOnId();

		// Rules are read only for dependent questions. A missing "enable" or "require" key, or a
		// value that is not an array, throws JSONException, which hides the whole view.
		if (rules != null && responseId > 0) {
			try {
				enableRules = new JSONArray(rules.getString("enable"));
				requireRules = new JSONArray((rules.getString("require")));

			} catch (JSONException e) {
				setVisibility(View.GONE);
			}
		}

		// The title is added last, so the required flag set above decides the asterisk.
		addQuestionView();
	}

	protected void addQuestionView() {
		String title = question.getTitle();

		// hide views with no titles
		if (!TextUtils.isEmpty(title)) {
			questionView = View.inflate(getContext(), ResourceIds3.feedbackQuestionTitle, null);

			titleView = (TextView) questionView
					.findViewById(ResourceIds2.questionTitle);

			defaultTypeface = titleView.getTypeface();

			// and an asterisk if required
			if (required) {
				title += " *";
			}

			titleView.setText(title);

			addView(questionView, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT));
		}
	}

	/**
	 * Get the feedback question
	 * 
	 * @return The question
	 */
	public FeedbackQuestion getQuestion() {
		return question;
	}

	@Override
	public boolean isFeedbackEnabled() {
		// Only a view that is both required and enabled takes part in validation.
		return required && isEnabled();
	}

	@Override
	public void setFeedbackVisible(boolean showError) {
		if (titleView != null) {
			if (showError) {
				titleView.setTextColor(ThemeUtils.getThemeColor(getContext(),
						"feedback_error_color", true));
			} else {
				// Resetting to the platform text appearance also drops the typeface, so the saved
				// one is applied again.
				titleView.setTextAppearance(android.R.style.TextAppearance);
				titleView.setTypeface(defaultTypeface);
			}
		}
	}

	@Override
	public void onFeedbackChanged(boolean changeFromUser, JSONArray newAnswers) {
		// always clear errors
		setFeedbackVisible(false);

		// Enable rules run before require rules; both read the arrays parsed in bind.
		applyEnableRules(newAnswers);
		applyRequireRules(newAnswers);
	}

	private void applyRequireRules(JSONArray newAnswers) {
		String title;
		boolean requireHere = question.isRequired();

		// go through each require rule
		for (int i = 0; !requireHere && (i < requireRules.length()); i++) {
			String val = requireRules.optString(i);
			if (!TextUtils.isEmpty(val)) {
				requireHere = val.equals("*") || val.equals("\"*\"")
						|| ListUtils.containsValue(val, newAnswers);
			}
		}

		if (titleView != null) {
			// The title is rebuilt from the question each time, so the asterisk is added or
			// removed without stacking.
			title = question.getTitle();

			// add asterisk
			if (requireHere) {
				if (!TextUtils.isEmpty(title)) {
					title += " *";
				}
			}

			// update the view
			titleView.setText(title);
		}

		this.required = requireHere;

	}

	private void applyEnableRules(JSONArray newAnswers) {

		// The view starts disabled and stays so unless a rule matches, using the same "*" wildcard
		// and answer lookup as the require rules.
		boolean isEnabled = false;

		// go through each enable rule
		for (int i = 0; !isEnabled && (i < enableRules.length()); i++) {
			String val = enableRules.optString(i);
			if (!TextUtils.isEmpty(val)) {
				isEnabled = val.equals("*") || val.equals("\"*\"")
						|| ListUtils.containsValue(val, newAnswers);
			}
		}

		this.setEnabled(isEnabled);
	}

	@Override
	public void setFeedbackChangeListener(
			FeedbackHost.FeedbackListener listener) {

		// is this listener already registered?
		for (int i = 0; (i < feedbackListeners.size()); i++) {
			FeedbackListener next = feedbackListeners.get(i).get();

			// yes, ignore
			if (listener.equals(next)) {
				return;
			}
		}

		// add a weak reference
		feedbackListeners.add(new WeakReference<FeedbackListener>(listener));

		// send current set if we have it
		if (answer != null) {
			// A new listener receives the current answer right away, with fromUser false.
			listener.onFeedbackChanged(false, answer.toJsonArray());
		}
	}

	@Override
	public FeedbackListener getFeedbackChangeListener() {
		// The view returns itself, so a host linking dependencies wires this view's rule handling
		// to another question.
		return this;
	}

	/**
	 * Propagate a change to all listeners
	 * 
	 * @param fromUser
	 *            From the user
	 * @param newAnswers
	 *            New answers
	 */
	public void propagateFeedbackChange(boolean fromUser, JSONArray newAnswers) {
		for (int i = 0; (i < feedbackListeners.size()); i++) {
			FeedbackListener next = feedbackListeners.get(i).get();

			// don't call self
			if ((next != null) && (next != this)) {
				next.onFeedbackChanged(fromUser, newAnswers);
			}
		}
	}
}
