/*
 * Builds and submits one set of feedback questions for an event. load creates a QuestionSet for
 * the position, and buildQuestions adds one view per supported question type and links each
 * dependent question to the view it depends on. A legend and a submit button, possibly paired with
 * a did-not-attend button, may follow. Submitting validates either locally or through the
 * AnswerTracker, needs a network and a signed-in attendee, may ask for confirmation, then hands
 * the answers to the default FeedbackSyncApi and reacts on the UI thread. The group also listens
 * to every question view and starts a background sync on user edits.
 */
package com.selbero.azimov.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.MessageDuration;
import com.selbero.azimov.answers.AnswerTracker;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.contracts.FeedbackHost;
import com.selbero.azimov.game.AnalyticsEvent;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.Event;
import com.selbero.azimov.model.FeedbackQuestion;
import com.selbero.azimov.model.QuestionSet;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.DataExtensions;
import com.selbero.azimov.model.userdata.FavoriteSync;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.FeedbackSyncApi;

import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.component.shortcut.ProductManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A feedback view group
 */
public class FeedbackViewGroup extends LinearLayout implements
		FeedbackHost.FeedbackListener {

	/**
	 * Questions for the current position; rebuilt on each load.
	 */
	private QuestionSet questionSet;

	private LinearLayout questionsContainer;
	/**
	 * Question views keyed by question id, used for dependency linking and validation; a question
	 * whose view could not be built has no entry.
	 */
	private Map<Long, FeedbackHost> questionViews = new HashMap<Long, FeedbackHost>();
	/**
	 * Answer records for the questions shown; when multi-set validation is on, the controller's
	 * collection replaces this list before sync.
	 */
	private ArrayList<FavoriteSync> answers = new ArrayList<FavoriteSync>();
	/**
	 * Set when a required question already has a stored answer or when feedback is locked; the
	 * submit button is then hidden unless the tracker is retryable.
	 */
	private boolean hideSubmit;

	/**
	 * Filter JSON for this event, compared as literal strings: ["0"] offers the did-not-attend
	 * button and causes a skipped record on submit, and ["-1"] is set by that button.
	 */
	private String answerJson;
	private Button submitButton;
	private AzimovButton skipButton;
	private FragmentActivity activity;
	private DataObject event;
	private String eventId;
	private String sessionKey;
	/**
	 * Question set position, also reported to the tracker through onProgress.
	 */
	private int position;

	private LinearLayout contentContainer;

	/**
	 * Makes load run once; it is cleared after a successful submit that cannot be retried, so the
	 * next set can load.
	 */
	private boolean loaded;
	private final AnswerTracker controller;
	private JSONObject config;

	/**
	 * Set by the first login prompt that a user edit triggers and never cleared, so later edits do
	 * not prompt again.
	 */
	private boolean feedbackRequested;

	/**
	 * Create a feedback view group
	 * 
	 * @param activity
	 *            The activity the view group is in
	 * @param controller
	 *            Answer tracker
	 * @param config
	 *            Config
	 * 
	 */
	public FeedbackViewGroup(FragmentActivity activity, AnswerTracker controller,
			JSONObject config) {
		super(activity);

		this.activity = activity;
		this.config = config;
		this.controller = controller;

		setOrientation(VERTICAL);
		// Creates the two containers before any load. Questions and buttons go into
		// contentContainer, while the legend is added to the group itself after it.
		resetLayout();
	}

	private void addSubmitButton() {

		if (questionSet.getQuestions().size() <= 0) {
			// no need for a submit if no questions
			return;
		}

		submitButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);
		submitButton.setBackgroundResource(ResourceIds.buttonBackground);
		submitButton.setTextColor(ContextCompat.getColor(getContext(),
				StringIds.buttonText));
		submitButton.setTextSize(16.0f);

		setSubmitButton(submitButton);

		// lp carries 8dp side margins plus centred gravity and is reused for either the single
		// button or the two-button row.
		LinearLayout.LayoutParams lp = getChildLayoutParams();

		lp.gravity = Gravity.CENTER_HORIZONTAL;

		submitButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {

				// clear focus from the answer inputs before validating
				for (int i = 0; i < questionsContainer.getChildCount(); i++) {
					View v = questionsContainer.getChildAt(i)
							.findViewById(ResourceIds2.answerInput);
					if (v != null) {
						v.clearFocus();
					}
				}
				UiUtils.hideSoftInput(activity, view.getWindowToken());

				// With multi-set validation the AnswerTracker judges completeness across sets
				// through updateCompletion; otherwise only this group's question views are
				// checked.
				if (SettingsKt.isFeedbackMultiSetValidationEnabled()) {
					updateCompletion();
				} else {
					handleSubmit(areAllAnswersValid());
				}

			}
		});

		// The did-not-attend button appears only when the filter JSON is exactly ["0"] and the
		// setting allows it. The two buttons then share the row with zero width and weight 1, so
		// each takes half.
		if (answerJson != null && answerJson.equals("[\"0\"]")
				&& SettingsKt.isDidNotAttendButtonEnabled()) {
			LinearLayout buttonContainer = new LinearLayout(activity);
			buttonContainer.setOrientation(LinearLayout.HORIZONTAL);

			LinearLayout.LayoutParams buttonLp = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f);

			skipButton = new AzimovButton(activity, Typeface.DEFAULT_BOLD);

			skipButton.setText(StringIds2.didNotAttend);

			skipButton.setBackgroundResource(ResourceIds.buttonBackground);
			skipButton.setTextColor(ContextCompat.getColor(getContext(),
					StringIds.buttonText));
			skipButton.setTextSize(16.0f);

			skipButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View view) {
					// Saves a declined record with question id -1 for this position and sets
					// answerJson to ["-1"] before submitting, so submitFeedback disables and
					// relabels this button instead of the submit button.
					FavoriteSync answer = new FavoriteSync(eventId, sessionKey,
							position, -1);
					answerJson = "[\"-1\"]";

					answer.markDeclined();

					answer.save();

					submitFeedback();

					MainThreadBus.post(new DataExtensions.RefreshListener());

				}
			});

			buttonContainer.addView(skipButton, buttonLp);
			buttonContainer.addView(submitButton, buttonLp);

			contentContainer.addView(buttonContainer, lp);
		} else {
			contentContainer.addView(submitButton, lp);
		}

		// hide the button unless a retry is possible
		if (shouldHideSubmit()
				&& !ProductManager.getInstance().getDefaultTracker()
						.isRetryable()) {
			submitButton.setVisibility(View.GONE);
		}
	}

	protected boolean shouldHideSubmit() {
		return hideSubmit;
	}

	protected LinearLayout.LayoutParams getChildLayoutParams() {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		// The new params start with zero margins, so this gives exactly 8dp on the left and right.
		final int margin8 = UiUtils.dp(8);

		lp.setMargins(lp.leftMargin + margin8, lp.topMargin, lp.rightMargin
				+ margin8, lp.bottomMargin);

		return lp;
	}

	/**
	 * Runs in two passes: the first creates each view and records previous answers, and the second
	 * wires dependencies, which needs every view to exist first.
	 */
	protected void buildQuestions() {

		questionsContainer = new LinearLayout(activity);
		questionsContainer.setOrientation(LinearLayout.VERTICAL);

		Map<Long, JSONArray> prevAnswers = new HashMap<Long, JSONArray>();

		// populate each question
		for (FeedbackQuestion question : questionSet.getQuestions()) {

			FavoriteSync answer = new FavoriteSync(eventId, sessionKey,
					questionSet.getPosition(), question.getId());

			// A required answer while the tracker is cancelled locks the set. A locked banner
			// replaces the question and the loop breaks, so no later question is built.
			if (!(answer.isRequired() && ProductManager.getInstance()
					.getDefaultTracker().isCancelled())) {

				answers.add(answer);

				// get initial json
				JSONArray answerArray = new JSONArray();
				String json = answer.getAnswerJson();
				if (!TextUtils.isEmpty(json)) {
					try {
						answerArray = new JSONArray(json);
						// Only previous answers that parse are kept for the dependency pass; on
						// bad JSON the view still gets an empty array.
						prevAnswers.put(question.getId(), answerArray);
					} catch (JSONException e) {
						LogUtil.logVerbose("FeedbackViewGroup",
								e.getMessage());
					}

					// Any required question that already has a stored answer hides the submit
					// button.
					hideSubmit = hideSubmit | answer.isRequired();
				}

				// add to the question list
				FeedbackHost questionView = null;

				// A null or unlisted type adds no view and no map entry, so the question is left
				// out of validation and dependency linking.
				if (question.getType() != null) {
					switch (question.getType()) {
						case SINGLE:
							questionView = addSingleQuestion(answer, question,
									answerArray);
							break;
						case MULTI:
							questionView = addMultiQuestion(answer, question,
									answerArray);
							break;
						case EVENT_TYPE_LINK:
							questionView = addEventLinkQuestion(answer,
									question, answerArray);
							break;
						case YESNO:
							questionView = addYesNoQuestion(answer, question,
									answerArray);
							break;
						case SLIDER:
							questionView = addSliderQuestion(answer, question,
									answerArray);
							break;
						case DROPDOWN:
							questionView = addDropdownQuestion(answer,
									question, answerArray);
							break;
						case NUMBER:
							// With the scale-rating setting on, NUMBER questions go through
							// addRatingQuestion, which builds a NumericRatingFeedbackView;
							// otherwise addNumberQuestion builds a ScaleRatingFeedbackView.
							if (SettingsKt.isFeedbackScaleRatingUsed()) {
								questionView = addRatingQuestion(answer,
										question, answerArray);
							} else {
								questionView = addNumberQuestion(answer,
										question, answerArray);
							}
							break;
						case DESCRIPTION:
							questionView = addDescriptionQuestion(answer,
									question, answerArray);
							break;
						case BUTTON:
							questionView = addButtonQuestion(answer, question,
									answerArray);
							break;
						default:
							break;
					}
				}

				// add to map for dependency checks
				if (questionView != null) {
					questionViews.put(question.getId(), questionView);
				}

				// Subclass hook, called after each unlocked question with the container, even when
				// the question's type produced no view.
				onAddQuestion(questionsContainer);
			} else {
				hideSubmit = true;
				// add banner to state feedback is locked

				View statusView = View.inflate(activity,
						ResourceIds3.feedbackQuestionTitle, null);

				TextView titleView = statusView
						.findViewById(ResourceIds2.questionTitle);
				titleView.setText(StringIds2.feedbackLocked);

				questionsContainer.addView(statusView,
						new LinearLayout.LayoutParams(
								LinearLayout.LayoutParams.MATCH_PARENT,
								LinearLayout.LayoutParams.WRAP_CONTENT));

				break;

			}
		}

		// go back through and add dependencies
		for (FeedbackQuestion question : questionSet.getQuestions()) {

			// For each dependent question whose two views both exist, the dependent's listener is
			// registered on the host view and then seeded with the host's stored answers. The map
			// lookup yields null when the host had no stored answer.
			if (question != null && question.getDependsOnId() > 0) {
				FeedbackHost respondTo = questionViews.get((long) question
						.getDependsOnId());

				// found the question they are dependent on
				if (respondTo != null) {
					FeedbackHost dependent = questionViews.get(question.getId());

					if (dependent != null) {
						// link to the host's feedback listener
						respondTo
								.setFeedbackChangeListener(dependent.getFeedbackChangeListener());

						// and set the initial state
						JSONArray tempArray = prevAnswers.get((long) question
								.getDependsOnId());
						dependent.getFeedbackChangeListener().onFeedbackChanged(
								false, tempArray);
					}
				}
			}
		}

		// Added to contentContainer before the submit row, so the questions sit above the buttons.
		contentContainer.addView(questionsContainer, getChildLayoutParams());

	}

	private FeedbackHost addSingleQuestion(FavoriteSync answer,
			FeedbackQuestion question, JSONArray answers) {
		RadioFeedbackView questionView;

		questionView = new RadioFeedbackView(activity);
		questionView.bind(question, answer, answers);
		questionView.setFeedbackChangeListener(this);

		questionsContainer.addView(questionView, getChildLayoutParams());
		return questionView;
	}

	private FeedbackHost addMultiQuestion(FavoriteSync answer,
			FeedbackQuestion question, JSONArray answers) {
		MultiFeedbackView questionView;

		questionView = new MultiFeedbackView(activity);
		questionView.bind(question, answer, answers);
		questionView.setFeedbackChangeListener(this);

		questionsContainer.addView(questionView, getChildLayoutParams());
		return questionView;
	}

	private FeedbackHost addEventLinkQuestion(FavoriteSync answer,
			FeedbackQuestion question, JSONArray answers) {
		EventTypeLinkFeedbackView questionView;

		Cursor cursor = null;

		// Event-type questions need an Event whose event-type cursor is non-empty. Otherwise any
		// cursor is closed and null is returned, so no view is mapped.
		if (this.event instanceof Event) {
			cursor = ((Event) event).loadEventTypes(getContext()).getCursor();
		}

		if ((cursor != null) && (cursor.getCount() != 0)) {
			questionView = new EventTypeLinkFeedbackView(activity);
			questionView.setCursor(cursor);
			questionView.bind(question, answer, answers);
			questionView.setFeedbackChangeListener(this);

			questionsContainer.addView(questionView, getChildLayoutParams());

			return questionView;
		} else if (cursor != null) {
			cursor.close();
			return null;
		}

		return null;
	}

	private FeedbackHost addYesNoQuestion(FavoriteSync answer,
			FeedbackQuestion question, JSONArray answers) {
		YesNoFeedbackView questionView = new YesNoFeedbackView(activity);
		questionView.bind(question, answer, answers);
		questionView.setFeedbackChangeListener(this);

		questionsContainer.addView(questionView, getChildLayoutParams());
		return questionView;
	}

	private FeedbackHost addSliderQuestion(FavoriteSync answer,
			FeedbackQuestion question, JSONArray answers) {
		SliderFeedbackView questionView;

		questionView = new SliderFeedbackView(activity);

		// The slider is given the event before bind, but only when the event is an Event.
		if (event instanceof Event) {
			questionView.setEvent((Event) event);
		}

		questionView.bind(question, answer, answers);
		questionView.setFeedbackChangeListener(this);

		questionsContainer.addView(questionView, getChildLayoutParams());
		return questionView;
	}

	private FeedbackHost addDropdownQuestion(FavoriteSync answer,
			FeedbackQuestion question, JSONArray answers) {
		DropdownFeedbackView questionView;

		questionView = new DropdownFeedbackView(getContext());
		questionView.bind(question, answer, answers);
		questionView.setFeedbackChangeListener(this);

		questionsContainer.addView(questionView, getChildLayoutParams());
		return questionView;
	}

	private FeedbackHost addNumberQuestion(FavoriteSync answer,
			FeedbackQuestion question, JSONArray answers) {
		ScaleRatingFeedbackView questionView;

		questionView = new ScaleRatingFeedbackView(activity);
		questionView.bind(question, answer, answers);
		questionView.setFeedbackChangeListener(this);

		questionsContainer.addView(questionView, getChildLayoutParams());
		return questionView;
	}

	private FeedbackHost addRatingQuestion(FavoriteSync answer,
			FeedbackQuestion question, JSONArray answers) {
		NumericRatingFeedbackView questionView;

		questionView = new NumericRatingFeedbackView(activity);
		questionView.bind(question, answer, answers);
		questionView.setFeedbackChangeListener(this);

		questionsContainer.addView(questionView, getChildLayoutParams());
		return questionView;
	}

	private FeedbackHost addDescriptionQuestion(FavoriteSync answer,
			FeedbackQuestion question, JSONArray answers) {
		DescriptionFeedbackView questionView;

		questionView = new DescriptionFeedbackView(activity);
		// Unlike the other builders, this sets the listener before bind and adds the view without
		// the 8dp margins.
		questionView.setFeedbackChangeListener(this);
		questionView.bind(question, answer, answers);

		questionsContainer.addView(questionView);
		return questionView;
	}

	private FeedbackHost addButtonQuestion(final FavoriteSync answer,
			final FeedbackQuestion question, final JSONArray answers) {
		FeedbackCellView questionView;

		questionView = new FeedbackCellView(activity);
		questionView.bind(question, answer, answers);
		questionView.setFeedbackChangeListener(this);

		// Full width without the side margins the other question views get.
		questionsContainer.addView(questionView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		return questionView;
	}

	protected void setSubmitButton(Button button) {
		button.setText(getResources().getString(StringIds2.submit));

	}

	private void addInfoText() {
		// The legend goes into the group itself, after contentContainer, rather than inside it.
		if (SettingsKt.isFeedbackRequiredLegendShown()) {
			TextView textView = new AzimovTextView(activity);
			textView.setText(SemanticStrings.feedbackRequiredLegend());
			textView.setPadding(UiUtils.dp(5), 0, 0, 0);
			addView(textView, getChildLayoutParams());
		}
	}

	public void setEvent(DataObject event, int position) {
		this.event = event;
		// The event serial becomes the id and its type code the session key; load ignores the call
		// once the group has loaded.
		load(Long.toString(event.getSerial()), this.event.getTypeCode(), position);
	}

	public void load(String eventId2, String sessionKey2, int position2) {
		if (!loaded) {
			eventId = eventId2;
			sessionKey = sessionKey2;

			// Computed before addSubmitButton, which reads it to decide on the did-not-attend
			// button.
			answerJson = DataExtensions.buildFilterJson(eventId, sessionKey);

			position = position2;
			questionSet = new QuestionSet(position);

			buildQuestions();

			// no legend when the feedback is locked
			if (!hideSubmit
					|| !ProductManager.getInstance().getDefaultTracker()
							.isCancelled()) {
				boolean answerRequired = false;

				for (FeedbackQuestion question : questionSet.getQuestions()) {
					if (question.isRequired()) {
						answerRequired = true;
						break;
					}
				}

				if (answerRequired) {
					addInfoText();
				}
			}

			if (shouldShowSubmit()) {
				addSubmitButton();
			}

			// Set last; clearing it after a submit lets load run again for the next set.
			loaded = true;
		}
	}

	protected boolean shouldShowSubmit() {
		// The submit button shows when sync is not allowed, the set overrides it, or the setting
		// is on, and the config does not give hide_submit_btn a nonzero value. For example,
		// hide_submit_btn 1 hides the button in every case.
		return (!ProductManager.getInstance().getDefaultTracker()
				.isSyncAllowed() || questionSet.hasSubmitOverride()
				|| SettingsKt.isFeedbackSubmitButtonShown())
				&& (config == null || config.optInt("hide_submit_btn", 0) == 0);
	}

	protected void onAddQuestion(ViewGroup viewWrapper) {
		// optional sub class to add views
	}

	/**
	 * valid comes from validation; an invalid result only shows the required-answers message. A
	 * valid one first needs a network, then an attendee. With no attendee a login starts: success
	 * continues on the UI thread, while none or cancel just stop.
	 */
	public void handleSubmit(boolean valid) {
		if (valid) {
			if (!NetworkUtils.isNetworkAvailable()) {
				MessageBuilder snackbarBuilder = MessageBuilder
						.forView(this);
				snackbarBuilder.setTextRes(StringIds2.noNetwork);
				snackbarBuilder.setDuration(MessageDuration.SnackbarDuration.SHORT);
				snackbarBuilder.show();

				return;
			} else if (AttendeeApi.getInstance().hasAttendee()) {
				submitOrConfirm();
			} else {
				AttendeeApi.getInstance().login(activity,
						new AttendeeApi.ResultCallback() {

							@Override
							public void onSuccess(boolean newUser) {
								UiUtils.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										submitOrConfirm();
									}
								});
							}

							@Override
							public void onNone() {
							}

							@Override
							public void onCancel() {
							}
						});

			}
		} else {
			MessageBuilder snackbarBuilder = MessageBuilder
					.forView(this);
			snackbarBuilder
					.setText(SemanticStrings.feedbackRequiredAlertMessage());
			snackbarBuilder.setDuration(MessageDuration.SnackbarDuration.SHORT);
			snackbarBuilder.show();
		}
	}

	public boolean areAllAnswersValid() {
		return validateQuestions(questionViews);
	}

	public void updateCompletion() {
		controller.updateCompletion(this);
	}

	/**
	 * Only hosts whose isFeedbackEnabled is true are checked. Each of them whose isFeedbackEmpty
	 * returns false makes the result false and shows its error, and the loop goes on so all such
	 * hosts are flagged at once.
	 */
	private boolean validateQuestions(Map<Long, FeedbackHost> questionViews) {
		boolean allRequiredAnswered = true;

		// check all questions are valid
		for (FeedbackHost feedbackHost : questionViews.values()) {
			if (feedbackHost.isFeedbackEnabled()) {
				if (!feedbackHost.isFeedbackEmpty()) {
					allRequiredAnswered = false;
					feedbackHost.setFeedbackVisible(true);
				}
			}
		}

		return allRequiredAnswered;
	}

	private void submitOrConfirm() {
		// A paused tracker asks for confirmation first; the dialog's confirm button calls
		// submitFeedback, and cancel does nothing.
		if (ProductManager.getInstance().getDefaultTracker().isPaused()) {
			showConfirmDialog();
		} else {
			submitFeedback();
		}
	}

	private void showConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity)
				.setTitle(StringIds2.confirmTitle).setMessage(StringIds2.confirmMessage)
				.setNegativeButton(StringIds2.cancel, null)
				.setPositiveButton(StringIds2.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								submitFeedback();
							}
						});

		builder.create().show();
	}

	private void resetLayout() {
		// Clears all earlier questions, legend and buttons and creates fresh containers;
		// contentContainer must exist before buildQuestions and addSubmitButton add to it.
		removeAllViews();
		LinearLayout sectionContainer = new LinearLayout(getContext());
		sectionContainer.setId(ResourceIds2.sectionContainer);
		addView(sectionContainer);

		contentContainer = new LinearLayout(getContext());
		contentContainer.setId(ResourceIds2.contentContainer);

		contentContainer.setOrientation(LinearLayout.VERTICAL);

		addView(contentContainer);
	}

	private void submitFeedback() {
		// With no filter JSON, or a filter JSON of ["0"], a skipped record with position and
		// question id -1 is saved before the sync.
		if ((answerJson == null) || (answerJson.equals("[\"0\"]"))) {
			FavoriteSync answer = new FavoriteSync(eventId, sessionKey, -1, -1);
			answer.markSkipped();
			answer.save();
			MainThreadBus.post(new DataExtensions.RefreshListener());
		}

		Button submitButton;
		// The did-not-attend button is the one disabled only after its own click has set
		// answerJson to ["-1"].
		if (answerJson != null && answerJson.equals("[\"-1\"]")) {
			submitButton = skipButton;
		} else {
			submitButton = this.submitButton;
		}

		submitButton.setEnabled(false);
		submitButton.setText(StringIds2.submitting);

		if (SettingsKt.isActionsFeedbackActionEnabled()) {
			GameApi.getInstance()
					.sendPlayerAction(AnalyticsEvent.ADD_FEEDBACK, event);
		}

		// process answers
		final FeedbackSyncApi feedbackApi = ProductManager.getInstance()
				.getDefaultTracker();

		// With multi-set validation, the controller's collected answers replace this group's list
		// before it reaches the tracker.
		if (SettingsKt.isFeedbackMultiSetValidationEnabled()) {
			answers = controller.collectAnswers();
		}

		// The tracker receives the event id, position and answer list and has pending sync cleared
		// before syncFeedback starts.
		feedbackApi.onError(eventId);
		feedbackApi.onProgress(position);
		feedbackApi.setFeedbackList(answers);

		feedbackApi.setPendingSync(false);
		feedbackApi.syncFeedback(new BooleanCallback() {

			@Override
			public void onResult(final Boolean success) {

				// Both outcomes are handled on the UI thread because they touch views.
				if (success) {
					UiUtils.runOnUiThread(new Runnable() {

						@Override
						public void run() {

							// A non-empty submitted_confirmation_text in config replaces the
							// default success text.
							String confirmationText = null;
							if (config != null) {
								confirmationText = config
										.optString("submitted_confirmation_text");
							}
							if (TextUtils.isEmpty(confirmationText)) {
								confirmationText = SemanticStrings
										.feedbackSubmitSuccessBody();
							}

							MessageBuilder messageBuilder = MessageBuilder
									.forView(FeedbackViewGroup.this);

							// forView may return null; a plain message builder is used in that
							// case.
							if (messageBuilder == null) {
								messageBuilder = MessageBuilder.create();
							}

							messageBuilder.setText(confirmationText).setDuration(
									MessageDuration.SnackbarDuration.SHORT).show();

							if ((activity != null) && (!activity.isFinishing())) {
								// When the tracker cannot retry, the group hides its questions,
								// rebuilds the layout and loads again with the event's serial and
								// type code, showing whatever set now applies. When it can retry,
								// the submit button is restored.
								if (!feedbackApi.isRetryable()) {
									// hide submit
									FeedbackViewGroup.this.submitButton.setVisibility(View.GONE);

									// hide the container too
									questionsContainer.setVisibility(View.GONE);

									// reset the layout so we can push in
									// different question set
									resetLayout();

									// reset the view group
									loaded = false;

									// relaunch the load
									load(Long.toString(event.getSerial()),
											event.getTypeCode(), position);
								} else {
									FeedbackViewGroup.this.submitButton.setEnabled(true);
									FeedbackViewGroup.this.submitButton
											.setText(StringIds2.submit);
								}

								if (skipButton != null) {
									skipButton.setVisibility(View.GONE);
								}

							}

							// Posted after every successful sync, even when the activity is
							// finishing.
							MainThreadBus.post(new FeedbackSyncApi.FeedbackSyncEvent());

						}

					});
				} else {
					UiUtils.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The error message shows only when the tracker has no sync pending.
							if (!ProductManager.getInstance()
									.getDefaultTracker().getPendingSync()) {
								String message = SemanticStrings
										.feedbackFavsSyncErrorMessage();

								MessageBuilder messageBuilder = MessageBuilder
										.forView(FeedbackViewGroup.this);

								if (messageBuilder == null) {
									messageBuilder = MessageBuilder.create();
								}

								messageBuilder.setText(message).setDuration(
										MessageDuration.SnackbarDuration.SHORT).show();
							}

							if ((activity != null) && (!activity.isFinishing())) {

								Button submitButton;
								// The button chosen before the sync is enabled again with its
								// original label.
								if (answerJson != null && answerJson.equals("[\"-1\"]")) {
									submitButton = skipButton;
									submitButton.setText(StringIds2.didNotAttend);
								} else {
									submitButton = FeedbackViewGroup.this.submitButton;
									submitButton.setText(StringIds2.submit);
								}

								submitButton.setEnabled(true);
							}
						}
					});
				}
			}
		});
	}

	@Override
	public void onFeedbackChanged(boolean fromUser, JSONArray newAnswers) {
		// Only user edits start a sync; calls with fromUser false are ignored.
		if (fromUser) {
			if (AttendeeApi.getInstance().hasAttendee()) {
				resumePendingFeedback();
			} else if (!feedbackRequested) {
				// Prompts for login only once per group; a successful login resumes the sync
				// straight from the callback.
				feedbackRequested = true;
				AttendeeApi.getInstance().login(activity,
						new AttendeeApi.ResultCallback() {

							@Override
							public void onSuccess(boolean newUser) {
								resumePendingFeedback();
							}

							@Override
							public void onNone() {
							}

							@Override
							public void onCancel() {
							}
						});

			}
		}
	}

	/**
	 * Resume any pending feedback
	 */
	private void resumePendingFeedback() {
		// Does nothing unless the tracker allows sync and an attendee is signed in. The sync then
		// runs without a callback, and a change event is posted.
		if (!ProductManager.getInstance().getDefaultTracker()
				.isSyncAllowed()) {
			return;
		}

		if (AttendeeApi.getInstance().hasAttendee()) {
			ProductManager.getInstance().getDefaultTracker()
					.syncFeedback(null);

			MainThreadBus.post(new DataExtensions.ChangeListener());
		}
	}

	public ArrayList<FavoriteSync> getAnswers() {
		// Returns the field itself, so callers see and can change this group's answer list.
		return answers;
	}
}
