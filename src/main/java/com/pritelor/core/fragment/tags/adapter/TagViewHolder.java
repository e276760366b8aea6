package com.pritelor.core.fragment.tags.adapter;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.fragment.tags.Tag;
import com.pritelor.core.fragment.tags.TagsView;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.view.AzimovTextView;

public class TagViewHolder extends RecyclerView.ViewHolder {

    private AzimovTextView titleView;

    public TagViewHolder(View view) {
        super(view);
        // The item layout must contain tagTitle.
        titleView = view.findViewById(ViewIds.tagTitle);
    }

    /**
     * Bind the {@link Tag} in this holder and enable selection listener.
     * @param tag the tag
     * @param listener the selection listener
     */
    public void bind(final Tag tag,final TagsView listener){
        // The click listener is set again on every bind, so a recycled holder reports the tag it
        // now shows.
        titleView.setText(tag.getTagName());
        titleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Notifying the listener
                listener.showTagList(tag.getTagId());
            }
        });
    }

}
