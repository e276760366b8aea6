/*
 * Base for a screen that shows messages from cursor loader 0 above an input field and a send
 * button. onViewCreated binds the views. onActivityCreated then creates the subclass adapter,
 * wires the send button, pins the list to its bottom, hides the soft keyboard and starts the
 * loader; onLoadFinished and bindSendButton depend on that order. Sending trims the text, clears
 * the field, may show an instant-message warning, then passes the text to the subclass, reloads
 * the cursor and runs the subclass menu action. One always-shown menu item also runs that action.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.Controller;
import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.CursorAdapter2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.services.AttendeeMessagingApi;

/**
 * Generic comment input fragments
 */
public abstract class CommentInputFragment extends ListFragmentBase implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Created in onActivityCreated. It stays null until then, hence the check in onLoaderReset.
     */
    private CursorAdapter2 messageAdapter;

    // views
    private EditText inputField;
    /**
     * Found in onViewCreated.
     */
    private Button sendButton;

    /**
     * Send message
     */
    private void onSendClicked(View v) {
        // Text is trimmed, so input made only of spaces counts as empty and shows the subclass's
        // hint as an error.
        String message = inputField.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            inputField.setError(getString(getEmptyHint()));
        } else {

            // close keyboard
            UiUtils.hideKeyboardIfNeeded(getActivity(), v.getWindowToken());

            // clear message
            inputField.setText("");

            // show prompt
            if (!AttendeeMessagingApi.canReadInstantPref()) {
                // The warning does not block sending; the message still goes out.
                showWarningDialog();
            }

            sendMessage(message);
        }
    }

    /**
     * Triggers the menu action
     */
    private boolean onMenuItemClicked(MenuItem item) {
        onMenuAction();
        // Returning true marks the menu click as handled.
        return true;
    }

    /**
     * Shows warning dialog to enable instant messages
     */
    private void showWarningDialog() {
        // Not cancelable, so only OK closes the dialog.
        new AlertDialog.Builder(getActivity())
                .setTitle(StringIds2.instant_message_warning_title)
                .setMessage(StringIds2.instant_message_warning_message)
                .setCancelable(false)
                .setPositiveButton(StringIds2.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (messageAdapter != null) {
            messageAdapter.setCursor(null);
        }
    }

    /**
     * Binds send button
     */
    protected void bindSendButton() {

        // get views
        View v = getView();

        // get send view
        if (v == null) {
            // Without a view, the button is left unbound.
            return;
        }

        // bind
        sendButton.setOnClickListener(v1 -> {
            onSendClicked(v1);
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu would not be called.
        setHasOptionsMenu(true);
    }

    protected void startLoader() {
        // Restarting instead of initializing makes every call, including the one after sending,
        // run a fresh query.
        LoaderManager.getInstance(this).restartLoader(0, null, this);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        // The icon is loaded from the app context and tinted before being set on the
        // always-visible item.
        Drawable actionRefresh = ContextCompat.getDrawable(Controller.getAppContext(), ResourceIds.ic_menu_action);
        ThemeUtils.tintDrawable(getContext(), actionRefresh, StringIds.menu_icon_tint);
        MenuItem item = menu.add(StringIds2.menu_action_title);
        item.setIcon(actionRefresh)
                .setOnMenuItemClickListener((item1) -> {
                    return onMenuItemClicked(item1);
                })
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // Assumes onActivityCreated already created messageAdapter.
        messageAdapter.setCursor(data);
        // show the list
        setListShown(true);
    }

    /**
     * Send message and reload
     */
    protected void sendMessage(String message) {
        // send
        submitMessage(message);

        // reload cursor
        startLoader();

        // trigger
        onMenuAction();
    }

    /**
     * Send message
     */
    protected abstract void submitMessage(String message);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // binding
        inputField = ((EditText) view.findViewById(ResourceIds2.message_input));
        sendButton = (Button) view.findViewById(ResourceIds2.send_button);
    }

    /**
     * Setup list view
     */
    public void onActivityCreated(Bundle savedInstanceState) {

        // The adapter is created before the send button is bound and before the loader starts,
        // because onLoadFinished writes its cursor into it.
        super.onActivityCreated(savedInstanceState);

        // setup list adapter
        messageAdapter = createAdapter();

        // bind send button
        bindSendButton();

        // get list view
        ListView listView = getListView();

        // set adapter
        listView.setAdapter(messageAdapter);

        // bottom mode
        listView.setStackFromBottom(true);

        // prevent scrolling away
        listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);

        // listen to data set changes
        listView.getAdapter().registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                // On every content change the last row is selected; with an empty list the index
                // is -1.
                super.onChanged();
                // scroll to bottom on updated content
                getListView().setSelection(getListView().getAdapter().getCount() - 1);
            }
        });

        // fix soft input
        Dialog d = getDialog();
        // The dialog's window is used when shown as a dialog, and the activity's window otherwise.
        Window w = (d != null ? d.getWindow() : getActivity().getWindow());
        if (w != null) {
            w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }

        // start the loader
        startLoader();

        // trigger menu action
        onMenuAction();
    }

    /**
     * The host activity's action bar, or null when shown as a dialog or without one
     */
    protected ActionBar getToolbar() {
        return !getShowsDialog() && getActivity() instanceof AppCompatActivity
                ? ((AppCompatActivity) getActivity()).getSupportActionBar() : null;
    }

    protected boolean hasToolbar() {
        return getToolbar() != null;
    }

    /**
     * Puts a message waiting to be sent into the input field
     */
    protected void applyPendingMessage(String message) {
        inputField.setText(message);
    }

    /**
     * Callback from menu action
     */
    protected abstract void onMenuAction();

    /**
     * Called once, in onActivityCreated.
     */
    protected abstract CursorAdapter2 createAdapter();

    /**
     * String resource id used as the error when an empty message is sent.
     */
    protected abstract int getEmptyHint();
}
