package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.model.ContentItem;
import com.selbero.azimov.model.Message2;

/**
 * A message-board thread: the post's text, then its comments, one row each: the author's name
 * (none when posted anonymously) and the text.
 */
public class MessageListAdapter extends RecyclerView.Adapter<MessageListAdapter.Holder> {

    private Message2 thread;
    private final LayoutInflater inflater;

    public MessageListAdapter(Message2 thread, FragmentActivity activity) {
        this.thread = thread;
        this.inflater = LayoutInflater.from(activity);
    }

    public void setThread(Message2 thread) {
        this.thread = thread;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(inflater.inflate(ResourceIds3.layoutConversationOther, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // The first row is the post's own text, as the board's list shows it.
        if (position == 0) {
            holder.name.setText(null);
            holder.text.setText(thread.getName());
            return;
        }
        // Comment items carry the text in url, the author in kind and the anonymous flag in starred.
        ContentItem comment = thread.get(position - 1);
        holder.name.setText(comment.isStarred() ? null : comment.getTypeTitle());
        holder.text.setText(comment.getUrl());
    }

    @Override
    public int getItemCount() {
        return thread == null ? 0 : thread.size() + 1;
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name, text;

        Holder(View view) {
            super(view);
            name = view.findViewById(ResourceIds2.senderName);
            text = view.findViewById(ResourceIds2.rowSubtitle);
        }
    }
}
