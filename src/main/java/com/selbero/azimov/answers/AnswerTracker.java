package com.selbero.azimov.answers;

import com.selbero.azimov.model.userdata.FavoriteSync;
import com.selbero.azimov.view.FeedbackViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks the feedback view groups of one page, so that with multi-set validation a submit checks
 * every set and sends the answers of all of them.
 */
public class AnswerTracker {

	private final List<FeedbackViewGroup> views = new ArrayList<FeedbackViewGroup>();

	public void registerView(FeedbackViewGroup view) {
		if (!views.contains(view)) {
			views.add(view);
		}
	}

	/** Validates every registered set (all of them, so each failing question is marked) and submits from the given one. */
	public void updateCompletion(FeedbackViewGroup source) {
		boolean valid = true;
		for (FeedbackViewGroup view : views) {
			valid &= view.areAllAnswersValid();
		}
		source.handleSubmit(valid);
	}

	public ArrayList<FavoriteSync> collectAnswers() {
		ArrayList<FavoriteSync> answers = new ArrayList<FavoriteSync>();
		for (FeedbackViewGroup view : views) {
			answers.addAll(view.getAnswers());
		}
		return answers;
	}
}
