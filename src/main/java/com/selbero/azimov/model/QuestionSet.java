package com.selbero.azimov.model;

import android.database.Cursor;

import com.selbero.azimov.agenda.Database;

import java.util.ArrayList;
import java.util.List;

/**
 * The questions of one feedback set (feedback_question rows of the set, in sort order); the set's
 * row in feedback_set says whether it always shows a submit button.
 */
public class QuestionSet {

	private final int position;
	private final List<FeedbackQuestion> questions = new ArrayList<FeedbackQuestion>();
	private boolean submitOverride;

	public QuestionSet(int position) {
		this.position = position;
		Database db = DatabaseProvider.getDatabase();
		if (db == null) {
			return;
		}
		String[] args = { String.valueOf(position) };
		if (Database.hasTable(db, "feedback_question")) {
			try (Cursor cursor = db.rawQuery("SELECT * FROM feedback_question WHERE set_id = ? ORDER BY sort_order, serial", args)) {
				while (cursor.moveToNext()) {
					questions.add(new FeedbackQuestion(cursor));
				}
			}
		}
		if (Database.hasTable(db, "feedback_set")) {
			submitOverride = db.queryInt("feedback_set", "submit_override", "serial = ?", args, null, null, null, 0) != 0;
		}
	}

	public int getPosition() {
		return position;
	}

	public List<FeedbackQuestion> getQuestions() {
		return questions;
	}

	public boolean hasSubmitOverride() {
		return submitOverride;
	}
}
