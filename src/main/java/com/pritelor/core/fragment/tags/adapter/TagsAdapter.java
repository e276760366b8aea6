/*
 * Backs the tags RecyclerView: it holds the current list, inflates a tagItem row per holder, and
 * binds each Tag together with the TagsView listener so row taps reach the fragment.
 */
package com.pritelor.core.fragment.tags.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.tags.Tag;
import com.pritelor.core.fragment.tags.TagsView;
import com.selbero.azimov.LayoutIds;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class TagsAdapter extends RecyclerView.Adapter<TagViewHolder> {

    /**
     * The list starts empty, so getItemCount is 0 until setTags is called.
     */
    private List<Tag> tags = Collections.emptyList();
    private TagsView listener;

    public TagsAdapter(TagsView listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, int position) {
        final Tag tag = tags.get(position);
        // position indexes the current list, which setTags replaces as a whole.
        holder.bind(tag, listener);
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row view itself.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(LayoutIds.tagItem, parent, false);
        return new TagViewHolder(view);
    }

    public void setTags(Collection<Tag> list) {
        // The collection is copied, so later changes to the caller's collection don't affect the
        // rows. The caller must still notify the adapter.
        tags = new ArrayList<>(list);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }
}
