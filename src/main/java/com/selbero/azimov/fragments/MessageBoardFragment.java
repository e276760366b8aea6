/*
 * Shows one message thread and lets the user add comments and delete the thread. onCreate looks
 * the thread up in the local SocialMessageStore by the uuid in the navigation arguments, then asks
 * MessageSyncManager for its detail; that result is applied on the UI thread, replacing the thread
 * and rebinding the adapter. onViewCreated finds the views, and onActivityCreated then either
 * wires the list and send button or, when no thread was found locally, hides them and shows an
 * empty view. Sending saves the new comment into the stored thread and requests a comment sync.
 * Deleting goes through a confirmation dialog that marks the thread deleted and finishes the
 * activity.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.adapter.MessageListAdapter;
import com.selbero.azimov.agenda.ActivityUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.database.SocialMessageStore;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.ContentItem;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.FragmentTag;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.MessageSyncManager;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.view.emptyview.EmptyView;

import java.util.Date;
import java.util.List;
import java.util.UUID;

/**
 * Fragment to show a message board
 */
public class MessageBoardFragment extends BaseFragment {

  private MessageListAdapter adapter;
  private RecyclerView messageList;
  private EditText messageInput;
  private ImageView sendButton;
  private EmptyView emptyView;
  // The message sync service
  private MessageSyncManager dataService;
  /**
   * Created in loadThreadFromArgs; it serves both the lookup there and every send.
   */
  private SocialMessageStore repository;
  // The thread for the fragment
  private Message2 thread;

  /**
   * Only a thread found locally is fetched, so a uuid missing from the store never reaches the
   * sync service and the screen stays empty.
   */
  private void loadThread() {
    // Get the message
    if (thread != null) {
      dataService
        .fetchMessageDetail(thread.getUuid(), result -> onThreadsLoaded(result));
    }
  }

  private void setupSendButton() {

    // Configure the listener
    if (thread != null) {
      sendButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          onSendClicked(v);
        }
      });
    }

  }

  private void loadThreadFromArgs() {

    // Get the thread
    repository = new SocialMessageStore();
    NavigationRequest navArgs = getPresenter();
    if (navArgs != null) {
      String uuid = navArgs.getItemId();
      if (UiUtils.hasText(uuid)) {
        thread = repository.findByUuid(uuid);
      }
    }
  }

  /**
   * Hands the result to the UI thread before applyLoadedThread swaps the thread and touches the
   * adapter.
   */
  private void onThreadsLoaded(final List result) {
    UiUtils.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        applyLoadedThread(result);
      }
    });
  }

  private void onSendClicked(View v) {
    // Check we have something to send
    String nextMessage = messageInput.getText().toString();
    // An empty input only shows a message anchored to the tapped view. Text of spaces alone has
    // nonzero length, so it is sent.
    if (TextUtils.isEmpty(nextMessage)) {
      MessageBuilder builder = MessageBuilder.forView(v);
      builder.setMessage(R.string.message_empty);
      builder.show();
    } else {

      // Send the message
      ContentItem newMessage =
        new ContentItem(
          UUID.randomUUID().toString(),
          nextMessage,
          "allowed",
          AttendeeApi.getInstance().getAttendee(),
          false,
          new Date(),
          false,
          thread.getUuid(),
          true);
      // The sync marks a sent comment synced in its row alone, so the thread is taken as stored:
      // saved from the one held here, the comments sent before would be unsynced and sent again.
      Message2 stored = repository.findByUuid(thread.getUuid());
      // If the thread is no longer in the store, the instance held here gets the comment instead.
      if (stored != null) {
        thread = stored;
        adapter.setThread(thread);
      }
      thread.addMessage(newMessage);

      // Clear the text
      messageInput.setText("");

      // Save the message
      repository.saveMessage(thread, true, false);

      // Refresh and scroll to the end
      adapter.notifyDataSetChanged();
      messageList.smoothScrollToPosition(adapter.getItemCount() - 1);

      // Hide the keyboard
      UiUtils.hideKeyboard(this);

      // Trigger a sync of the comments asap
      MessageSyncManager.getInstance().refreshComments();
    }
  }

  private void applyLoadedThread(List result) {

    // An empty result keeps the thread found locally. Only the first element is used, and it is
    // cast to Message2.
    if (result.isEmpty()) {
      return;
    }

    // Find the thread
    Message2 target = (Message2) result.get(0);
    if (target != null) {
      // Set the thread
      thread = target;

      // Set the thread on adapter and rebind
      if (adapter != null) {

        // The adapter may still be null if the fetch answers before onActivityCreated;
        // onActivityCreated then builds the adapter from the already-replaced thread.
        adapter.setThread(thread);
        adapter.notifyDataSetChanged();
      }
    }

  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // At this point thread comes from the local lookup in onCreate or from a fetched result, so
    // this decides between the list and the empty state.
    if (thread != null) {

      // Set the data of the list view
      LinearLayoutManager manager =
        new LinearLayoutManager(getAppContext());
      manager.setOrientation(LinearLayoutManager.VERTICAL);
      messageList.setLayoutManager(manager);
      messageList.setHasFixedSize(true);

      // Create the adapter
      adapter = new MessageListAdapter(thread, getActivity());
      messageList.setAdapter(adapter);

      // Send button
      setupSendButton();
    } else {
      // Hide the list
      messageList.setVisibility(View.GONE);
      // Hide the send box
      sendButton.setVisibility(View.GONE);
      messageInput.setVisibility(View.GONE);

      EmptyView.Builder emptyBuilder = EmptyView.Builder.forView(emptyView);
      emptyBuilder.setTitleRes(R.string.title_message_not_found);
      emptyBuilder.build();
      emptyView.setVisibility(View.VISIBLE);
      // The empty view is set up only in this branch, after the list and send box are hidden.
      emptyView.setState(0);

    }

  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setHasOptionsMenu(true);

    // Load the thread using the NavArgs
    loadThreadFromArgs();
    dataService = MessageSyncManager.getInstance();
    loadThread();
  }

  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    // Clearing first drops any items already in the menu, so only the delete item added below can
    // remain.
    menu.clear();
    super.onCreateOptionsMenu(menu, inflater);

    // Add the delete option
    if (thread != null &&
      thread.getOwnerId() == AttendeeApi.getInstance().getAttendeeId()) {

      // Id 13 must match the check in onOptionsItemSelected. The item only appears when the current attendee owns the
      // thread.
      MenuItem deleteItem =
        menu.add(
          Menu.NONE,
          13,
          Menu.NONE,
          R.string.delete);
      deleteItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    return inflater.inflate(R.layout.fragment_message_board, container, false);
  }

  @Override
  public void onDestroy() {
    dataService = null;
    super.onDestroy();
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {

    // Delete the thread
    if (item.getItemId() == 13) {

      // The uuid travels in the dialog arguments under "arg_uuid", the key onDeleteConfirmed reads
      // back. The dialog is shown by posting a FragmentTag on MainThreadBus rather than by this
      // fragment directly.
      if (thread != null) {
        // Show the confirmation dialog before deleting
        DeleteMessageDialog deleteMessageDialog =
          new DeleteMessageDialog();
        Bundle args = new Bundle();
        args.putString("arg_uuid", thread.getUuid());
        deleteMessageDialog.setArguments(args);
        MainThreadBus.post(
          new FragmentTag(deleteMessageDialog, "delete_message"));
      }
    }

    // The delete case also returns the superclass result, whatever it is.
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // Find the views
    messageList = (RecyclerView) view.findViewById(R.id.messages_list_view);
    sendButton = (ImageView) view.findViewById(R.id.messageboard_chat_send_button);
    messageInput = (EditText) view.findViewById(R.id.messageboard_chat_input);
    emptyView = (EmptyView) view.findViewById(R.id.emptyView);
  }

  @Nullable
  @Override
  public AppSettings getCallback() {
    return AppSettings.SLAVE;
  }

  /**
   * Static, so it holds no reference to the board fragment; everything it needs comes from its
   * arguments.
   */
  public static class DeleteMessageDialog extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
      // Do the alert
      AlertDialog.Builder alertDialogBuilder =
        new AlertDialog.Builder(requireActivity());
      alertDialogBuilder
        .setMessage(R.string.delete_message_confirmation);

      alertDialogBuilder.setPositiveButton(
        android.R.string.ok,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            onDeleteConfirmed(dialog, which);
          }
        });
      alertDialogBuilder.setNegativeButton(
        android.R.string.cancel,
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        });

      return alertDialogBuilder.create();
    }

    private void onDeleteConfirmed(DialogInterface dialog, int which) {

      // Without arguments nothing is marked, but the activity is still finished and pending
      // deletes are still refreshed.
      Bundle args = getArguments();
      if (args != null) {
        String uuid = args.getString("arg_uuid");
        SocialMessageStore msgStore = new SocialMessageStore();
        // The row is only marked here; sending the delete is left to refreshPendingDeletes below.
        msgStore.markDeleted(uuid);
      }

      ActivityUtils.finishActivity(getActivity());

      MessageSyncManager.getInstance().refreshPendingDeletes();

    }

  }
}
