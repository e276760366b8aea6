/*
 * Lets the user keep a note text and star rating on an item. The note is loaded when the view is
 * built and written back when the screen pauses or from an export dialog. noteEntry holds the last
 * loaded or saved values, and saveIfChanged compares the views against it so that only real edits
 * are written and synced. An optional export button opens a dialog that saves first and then
 * exports.
 */
package com.selbero.azimov.section;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;

import androidx.fragment.app.FragmentActivity;

import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.Lifecycle;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.Attendee;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.userdata.NoteTable;
import com.selbero.azimov.model.userdata.NoteTable.Note;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.NoteSyncApi;

public class NoteCell extends DetailsSection implements Lifecycle {
    /**
     * Baseline for change detection: it is replaced by the stored note in bindNote and updated
     * after each write in saveIfChanged.
     */
    private Note noteEntry = new Note();

    public NoteCell(Cursor cursor, TabHost tabHost, DataObject dataObject) {
        super(cursor, tabHost, dataObject);
    }

    private void showOptionsDialog(View view) {
        final FragmentActivity activity = getActivity();

        if (activity != null) {
            // The keyboard is hidden before the dialog opens; with no activity, nothing happens.
            UiUtils.hideKeyboardIfNeeded(activity, view.getWindowToken());

            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(StringIds2.notesDialogTitle);
            builder.setCancelable(true);
            builder.setPositiveButton(StringIds2.notesDialogPositive, this::onPositiveClicked);
            // Positive saves the note as shown. Neutral saves only if something changed and then
            // exports, so the export includes unsaved edits.
            builder.setNeutralButton(StringIds2.notesDialogNeutral, (dialog, id) -> onNeutralClicked(activity, dialog, id));

            builder.show();
        }
    }

    private void onPositiveClicked(DialogInterface dialogInterface, int i) {
        saveNote();
    }

    private void onNeutralClicked(FragmentActivity activity, DialogInterface dialogInterface, int i) {
        saveIfChanged();
        NoteTable.exportNotes(activity);
    }

    @Override
    protected View createContent(ViewGroup container) {
        // build layout
        final View result = LayoutInflater.from(activityRef.get()).inflate(ResourceIds3.layoutNote, container, false);

        final RatingBar rating = (RatingBar) result.findViewById(ResourceIds2.resRatingBar);
        final EditText note = (EditText) result.findViewById(ResourceIds2.resNoteText);
        final Button exportNoteButton = (Button) result.findViewById(ResourceIds2.resNoteExportButton);

        // saveNote later reads this visibility to decide whether to store a rating.
        if (!SettingsKt.isNotesStarRatingDisabled()) {
            rating.setVisibility(View.VISIBLE);
        } else {
            rating.setVisibility(View.GONE);
        }

        bindNote(note, rating);

        // Both colors come from named theme settings and are applied even when the button is then
        // hidden.
        Integer notesExportbtnBgcolor = ThemeUtils.getColorSetting(Controller.getAppContext(), "notes_export_btn_bg_color", true);
        Integer notesExportbtnTxtColor = ThemeUtils.getColorSetting(Controller.getAppContext(), "notes_export_btn_textColor", true);
        exportNoteButton.setBackgroundColor(notesExportbtnBgcolor);
        exportNoteButton.setTextColor(notesExportbtnTxtColor);
        if (SettingsKt.isExportNoteDetailEnabled()) {
            exportNoteButton.setText(SemanticStrings.notesEditExportButtonTitle());
            exportNoteButton.setOnClickListener(this::showOptionsDialog);
        } else {
            exportNoteButton.setVisibility(View.GONE);
        }
        return result;
    }

    protected void saveNote() {
        final Note n = new Note();

        final RatingBar bar = (RatingBar) rootView.findViewById(ResourceIds2.resRatingBar);
        // A hidden bar stores -1 as the rating instead of whatever value the bar holds.
        if (bar.getVisibility() == View.VISIBLE) {
            n.rating = bar.getRating();
        } else {
            n.rating = -1;
        }

        final EditText text = (EditText) rootView.findViewById(ResourceIds2.resNoteText);
        // Here the text is saved untrimmed and noteEntry is left unchanged, so a later
        // saveIfChanged still compares against the older baseline.
        n.text = text.getText().toString();
        n.serial = item.getSerial();
        n.typeName = item.getTypeName();

        NoteTable.saveNote(getActivity(), n);
    }

    @Override
    public CursorItem.Visibility getStatus() {
        CursorItem.Visibility status = CursorItem.Visibility.VISIBLE;
        // hide when this is the actual attendee

        if (item instanceof Attendee) {
            // If AttendeeApi reports no attendee, the section stays VISIBLE.
            final DataObject attendee = AttendeeApi.getInstance().getAttendee();
            if (attendee != null && attendee.getSerial() == item.getSerial()) {
                status = CursorItem.Visibility.NOT_ATTACHED;
            }
        }

        return status;
    }

    @Override
    public void onPause() {
        // Pausing the screen saves edits that never went through the dialog.
        saveIfChanged();
    }

    protected void saveIfChanged() {
        // rootView is null until the content view exists, and then there is nothing to compare.
        if (rootView == null) {
            return;
        }

        final EditText noteText = (EditText) rootView.findViewById(ResourceIds2.resNoteText);
        final float rating = ((RatingBar) rootView.findViewById(ResourceIds2.resRatingBar)).getRating();

        // Only the text is trimmed before comparing. With a stored note "hi" and rating 3, typing
        // "hi  " without touching the stars writes nothing.
        final String newNote = noteText.getText().toString().trim();
        if (!noteEntry.text.equals(newNote) || noteEntry.rating != rating) {
            NoteTable.updateNote(item.getTypeName(), item.getSerial(), newNote, rating);

            final NoteSyncApi noteSyncApi = ProductManager.getInstance().getComponent(NoteSyncApi.class);
            // Sync starts only when the NoteSyncApi component is enabled and an attendee is known;
            // the local write happens either way.
            if (noteSyncApi.isEnabled() && AttendeeApi.getInstance().hasAttendee()) {
                noteSyncApi.startSync();
            }

            // Moving the baseline forward means a second call with no further edits writes and
            // syncs nothing.
            noteEntry.text = newNote;
            noteEntry.rating = rating;
        }
    }

    protected void bindNote(EditText noteText, RatingBar rate) {
        noteText.setHint(SemanticStrings.notesEditPlaceholderText());

        final Note n = NoteTable.findNote(item.getTypeName(), item.getSerial());
        // With no stored note, the views keep their hint and default rating, and noteEntry keeps
        // its initial Note.
        if (n != null) {
            noteText.setText(n.text);
            rate.setRating(n.rating);
            noteEntry = n;
        }
    }
}
