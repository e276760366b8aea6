/*
 * Lets the user write and post a message to a session's live stream. onViewCreated wires up the
 * input, the optional anonymous checkbox, the close button and the send button. The send button
 * stays disabled until the input has text. Posting sends the trimmed text with the anonymous flag
 * for the session from the presenter, then syncs the stream. onStart and onStop show and release
 * the keyboard around the fragment's visible lifetime.
 */
package com.selbero.azimov.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.userdata.AttendeeRole;
import com.selbero.azimov.events.stream.MessagePostedEvent;
import com.selbero.azimov.services.SessionLiveService;
import com.selbero.azimov.agenda.ActivityUtils;
import com.selbero.azimov.agenda.UiUtils;
import app.config.SemanticStrings;
import app.config.SettingsKt;

/**
 * Fragment to send a new message in session stream
 */
public class SendMessageFragment extends BaseFragment {

    /**
     * Looked up in onViewCreated; onStart and the click handlers use it, so they depend on the
     * view having been created first.
     */
    private EditText messageInput;
    private CheckBox anonymousBox;
    private TextView sendButton;

    /**
     * Cached after the first lookup so that both uses in the send handler get the same id.
     */
    private String sessionId;

    private void hideKeyboard() {
        ActivityUtils.close(getActivity());
    }

    //region PROPERTIES

    /**
     * Get current session ID
     */
    private String getSessionId() {
        if (sessionId == null) {
            // The id is read from the presenter on first use, so getPresenter must be non-null by
            // the time a message is sent.
            sessionId = getPresenter().getEntityId();
        }

        return sessionId;
    }

    //endregion

    //region FRAGMENT OVERRIDES
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.fragment_send_message, container, false);
    }

    @Override
    public void onStart() {
        // Input is prepared and the field focused before the keyboard is requested, so the
        // keyboard opens on the message field. ADJUST_PAN keeps the field visible above the
        // keyboard.
        UiUtils.prepareInput(getActivity());
        messageInput.requestFocus();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        UiUtils.showKeyboard(getActivity(), messageInput);

        super.onStart();
    }

    @Override
    public void onStop() {
        // super runs first here, while in onStart it runs last; keyboard release happens after the base
        // stop handling.
        super.onStop();

        // Input release and keyboard hiding mirror the preparation done in onStart.
        UiUtils.releaseInput(this);
        UiUtils.hideKeyboard(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        messageInput = (EditText) getView().findViewById(ResourceIds2.message_input);
        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The check uses the untrimmed length, so whitespace alone enables the button, for
                // example "   ". The send handler then rejects it with an error.
                sendButton.setEnabled(s.length() > 0);
            }
        });

        anonymousBox = (CheckBox) getView().findViewById(ResourceIds2.anonymous_checkbox);
        if (SettingsKt.isAnonymousStreamMessagingCheckBoxHidden()) {
            // INVISIBLE hides the box but keeps its layout space, and its checked state is still
            // read when sending.
            anonymousBox.setVisibility(View.INVISIBLE);
        }

        View close = view.findViewById(ResourceIds2.close_button);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed text decides whether a discard confirmation is needed, so a
                // whitespace-only draft closes without asking.
                String message = messageInput.getText().toString().trim();

                if (!TextUtils.isEmpty(message)) {
                    // show confirmation
                    new AlertDialog.Builder(getActivity())
                            .setTitle(StringIds2.stream_discard_title)
                            .setMessage(StringIds2.stream_discard_message)
                            .setPositiveButton(StringIds2.stream_discard_confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Confirming discard runs hideKeyboard, which passes the
                                    // activity to ActivityUtils.close.
                                    hideKeyboard();
                                }
                            })
                            .setNegativeButton(StringIds2.stream_discard_cancel, null)
                            .create()
                            .show();
                } else {
                    // empty message  -> close keyboard
                    hideKeyboard();
                }
            }
        });

        sendButton = (TextView) view.findViewById(ResourceIds2.send_button);
        sendButton.setText(SemanticStrings.sessionLiveStreamComposerPost());
        // Disabled initially because the field starts empty; the text watcher above enables it
        // after the first input.
        sendButton.setEnabled(false);
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(messageInput.getText().toString().trim())) {
                    // Reached when the text is only whitespace; the error is shown on the input
                    // and nothing is posted.
                    messageInput.setError(getString(StringIds2.stream_message_empty));
                } else {
                    // The event goes onto the main thread bus before the message is posted,
                    // followed by a stream sync for the same session and hideKeyboard.
                    MainThreadBus.post(new MessagePostedEvent());
                    AttendeeRole.postStreamMessage(
                            getSessionId(),
                            messageInput.getText().toString().trim(),
                            AttendeeRole.StreamType.MESSAGE,
                            null,
                            anonymousBox.isChecked());
                    SessionLiveService.getInstance().syncStreamMessages(getActivity(), getSessionId());
                    hideKeyboard();
                }
            }
        });
    }

    @Override
    public AppSettings getCallback() {
        // Reports this screen as the SLAVE settings callback, unlike BaseCursorFragment's MASTER.
        return AppSettings.SLAVE;
    }

    //endregion
}
