/*
 * Maps one row of the polls table to read-only fields and derives what a poll screen needs from
 * them. That covers option labels and vote counts parsed from JSON text, the open and closed state
 * from ISO 8601 times, and a poll's place among the polls of its group. Static methods write the
 * table: savePoll stores the server's data without touching the answer, saveAnswers records the
 * attendee's choice, and queryPendingAnswers with markSynced drive the upload. Every database
 * access goes through db(), which registers the table with DatabaseHolder first.
 */
package com.selbero.azimov.model.userdata;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.selbero.azimov.agenda.DateUtil;
import com.selbero.azimov.agenda.SqlCursorLoader;

import net.sqlcipher.database.SQLiteDatabase;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * A session's live poll in the user database (table polls): question, options, results as the
 * server sends them (poll_sync), and the attendee's answer, pending until synced. Polls of one group
 * are the same question asked again (before/after); getRelatedPolls lists them for a comparison.
 */
public class Poll {

    public enum PollType { SINGLE, MULTIPLE }

    public enum PollLayout { DEFAULT, COMPARISON }

    static final TableSchema TABLE = new TableSchema() {
        public int version() {
            return 1;
        }

        public String createSql() {
            // _id holds the server's poll id, which savePoll supplies explicitly instead of
            // letting the database generate one. answers_synced defaults to 1, so a poll inserted
            // without an answer never counts as pending.
            return "CREATE TABLE polls (_id INTEGER PRIMARY KEY, session TEXT, question TEXT, type TEXT, options TEXT,"
                    + " added TEXT, results TEXT, num_users INTEGER, open TEXT, closed TEXT, active INTEGER,"
                    + " group_id INTEGER, layout TEXT, pvalue TEXT, answers TEXT, answers_synced INTEGER DEFAULT 1)";
        }

        public List<String> upgradeSql(int fromVersion) {
            return null;
        }

        public String tableName() {
            return "polls";
        }
    };

    private final int pollId;
    private final String session, question, type, options, results, open, closed, pvalue, answers;
    private final int numUsers;
    private final Integer active, groupId;

    public Poll(Cursor c) {
        // Columns are looked up by name, so the cursor must carry all of them; the queries in this
        // class use SELECT *.
        pollId = c.getInt(c.getColumnIndexOrThrow("_id"));
        session = c.getString(c.getColumnIndexOrThrow("session"));
        question = c.getString(c.getColumnIndexOrThrow("question"));
        type = c.getString(c.getColumnIndexOrThrow("type"));
        options = c.getString(c.getColumnIndexOrThrow("options"));
        results = c.getString(c.getColumnIndexOrThrow("results"));
        open = c.getString(c.getColumnIndexOrThrow("open"));
        closed = c.getString(c.getColumnIndexOrThrow("closed"));
        pvalue = c.getString(c.getColumnIndexOrThrow("pvalue"));
        answers = c.getString(c.getColumnIndexOrThrow("answers"));
        numUsers = c.getInt(c.getColumnIndexOrThrow("num_users"));
        int a = c.getColumnIndexOrThrow("active"), g = c.getColumnIndexOrThrow("group_id");
        // Stays null when the column is null, and isLocked and getPollIndex treat null differently
        // from 0.
        active = c.isNull(a) ? null : c.getInt(a);
        groupId = c.isNull(g) ? null : c.getInt(g);
    }

    private static SQLiteDatabase db() {
        DatabaseHolder holder = DatabaseHolder.getInstance();
        holder.registerTable(TABLE);
        return holder.getDatabase();
    }

    public int getPollId() {
        return pollId;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isMultipleChoice() {
        // savePoll stores the enum's name, so only "MULTIPLE" counts as multiple choice; any other
        // type, or null, is single choice.
        return PollType.MULTIPLE.name().equals(type);
    }

    public List<String> getOptions() {
        List<String> list = new ArrayList<>();
        JSONArray array = parse(options);
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }

    /** Votes per option, in the options' order (0 where the server gave none). */
    public List<Integer> getOptionVotes() {
        JSONArray array = parse(results);
        List<Integer> list = new ArrayList<>();
        // Sized by the options, not by the results. Options A, B and C with results [5,2] give
        // [5,2,0], since optInt returns 0 for a missing index.
        for (int i = 0, n = getOptions().size(); i < n; i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    /** The number of voters; without it from the server, the sum of the option votes. */
    public int getVoteCount() {
        // A negative num_users means the server gave no count; with votes [5,2,0] this returns 7.
        if (numUsers >= 0) {
            return numUsers;
        }
        int sum = 0;
        for (int v : getOptionVotes()) {
            sum += v;
        }
        return sum;
    }

    /** The option indices the attendee chose; empty before voting. */
    public List<Integer> getSelectedOptions() {
        JSONArray array = parse(answers);
        List<Integer> list = new ArrayList<>();
        // optInt gives 0 for entries that are not numbers.
        for (int i = 0; i < array.length(); i++) {
            list.add(array.optInt(i));
        }
        return list;
    }

    /** The opening time as the poll sync gives it (ISO 8601, UTC). */
    public Date getStartDate() {
        return open == null ? null : DateUtil.parseIso8601(open);
    }

    public Date getEndDate() {
        Date end = closed == null ? null : DateUtil.parseIso8601(closed);
        // Without a parsable closing time, the end lies at the largest possible date, so the poll
        // never counts as ended.
        return end == null ? new Date(Long.MAX_VALUE) : end;
    }

    public boolean isClosed() {
        // True only when a closing time is stored and has passed.
        return closed != null && new Date().after(getEndDate());
    }

    /** A poll the moderator has made inactive takes no votes. */
    public boolean isLocked() {
        // Only an explicit 0 locks the poll; a null active value leaves it open to votes.
        return active != null && active == 0;
    }

    public String getPValue() {
        return pvalue;
    }

    /** This poll's 1-based place in its group, by opening time; null outside a group. */
    public Integer getPollIndex() {
        if (groupId == null) {
            return null;
        }
        List<Poll> polls = getRelatedPolls();
        // The position follows getRelatedPolls' order, so the later-opened of two grouped polls
        // gets 2. The result is null if this poll is not found in its group.
        for (int i = 0; i < polls.size(); i++) {
            if (polls.get(i).pollId == pollId) {
                return i + 1;
            }
        }
        return null;
    }

    /** The polls of this poll's group by opening time, or this poll alone. */
    public List<Poll> getRelatedPolls() {
        List<Poll> polls = new ArrayList<>();
        if (groupId == null) {
            polls.add(this);
            return polls;
        }
        // Sorting the open text orders polls by time as long as all values share the same ISO 8601
        // UTC form; _id breaks ties.
        Cursor c = db().rawQuery("SELECT * FROM polls WHERE session = ? AND group_id = ? ORDER BY open, _id",
                new String[] { session, String.valueOf(groupId) });
        while (c.moveToNext()) {
            polls.add(new Poll(c));
        }
        c.close();
        return polls;
    }

    private static JSONArray parse(String json) {
        try {
            // Null, empty or malformed JSON becomes an empty array, so the list getters return
            // empty lists instead of throwing.
            return TextUtils.isEmpty(json) ? new JSONArray() : new JSONArray(json);
        } catch (org.json.JSONException e) {
            return new JSONArray();
        }
    }

    public static Loader<Cursor> createSessionPollsLoader(Context context, String session) {
        // Lists polls that are active or have no active value, plus inactive ones the attendee has
        // answered, with the latest opening first.
        return new SqlCursorLoader(context, db(), "SELECT * FROM polls WHERE session = ? AND (active IS NULL OR active = 1"
                + " OR answers IS NOT NULL) ORDER BY open DESC, _id DESC", new String[] { session });
    }

    public static Loader<Cursor> createPollLoader(Context context, int pollId) {
        return new SqlCursorLoader(context, db(), "SELECT * FROM polls WHERE _id = ?", new String[] { String.valueOf(pollId) });
    }

    /** Stores a poll from the server, keeping the attendee's answer. */
    public static void savePoll(String session, int pollId, String question, PollType type, String options, String added,
            String results, int numUsers, String open, String closed, Boolean active, Integer groupId, PollLayout layout,
            String pvalue) {
        ContentValues values = new ContentValues();
        values.put("session", session);
        values.put("question", question);
        values.put("type", type == null ? null : type.name());
        values.put("options", options);
        values.put("added", added);
        values.put("results", results);
        values.put("num_users", numUsers);
        values.put("open", open);
        values.put("closed", closed);
        // The Boolean maps to 1, 0 or null.
        values.put("active", active == null ? null : (active ? 1 : 0));
        values.put("group_id", groupId);
        values.put("layout", layout == null ? null : layout.name());
        values.put("pvalue", pvalue);
        // Tries an update first, so an existing row keeps its answers and answers_synced, which
        // are not among these values. Only when no row matched is a row inserted, with the server
        // id as _id.
        if (db().update("polls", values, "_id = ?", new String[] { String.valueOf(pollId) }) == 0) {
            values.put("_id", pollId);
            db().insert("polls", null, values);
        }
    }

    /** Stores the attendee's answer: unsynced when given here, synced when it came from the server. */
    public static void saveAnswers(String session, int pollId, JSONArray answers, boolean synced) {
        ContentValues values = new ContentValues();
        values.put("answers", answers.toString());
        values.put("answers_synced", synced ? 1 : 0);
        // Only updates: nothing is stored if the poll has not been saved yet or belongs to another
        // session.
        db().update("polls", values, "_id = ? AND session = ?", new String[] { String.valueOf(pollId), session });
    }

    /** Column 0 the poll id, column 1 the answers as JSON array text. */
    public static Cursor queryPendingAnswers(String session) {
        // The caller owns the cursor and must close it.
        return db().rawQuery("SELECT _id, answers FROM polls WHERE session = ? AND answers_synced = 0", new String[] { session });
    }

    public static void markSynced(List<Integer> pollIds) {
        // One placeholder per id, so ids 4 and 9 give IN (?,?) with the arguments "4" and "9".
        String marks = TextUtils.join(",", Collections.nCopies(pollIds.size(), "?"));
        String[] args = new String[pollIds.size()];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(pollIds.get(i));
        }
        db().execSQL("UPDATE polls SET answers_synced = 1 WHERE _id IN (" + marks + ")", args);
    }
}
