/*
 * Lists the tags for the id carried by the navigation request. onViewCreated reads that id and
 * sets up a RecyclerView with TagsAdapter and the divider decoration. onActivityCreated and
 * onStart ask TagsPresenter to load the tags in the background, and the presenter hands the
 * collection to onNext, which replaces the adapter's rows. Row taps come back through showTagList,
 * which posts a "/tags_list" request. The options menu offers "/tags_selection" only when the id
 * equals the logged-in attendee's id.
 */
package com.pritelor.core.fragment.tags;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callback.CallbackBase;
import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.fragment.tags.adapter.TagsAdapter;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.services.AttendeeApi;

import java.util.Collection;

public class TagsFragment extends MVPAzimovFragmentImpl implements TagsView {

    private TagsAdapter adapter;
    private String tagId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(LayoutIds.tagsFragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        NavigationRequest request = getRequest();
        if (request != null) {
            // Without a request tagId stays null, so no tags are loaded and no menu action is
            // added.
            tagId = request.getParameter();
        }

        RecyclerView recyclerView = view.findViewById(ViewIds.tagsList);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // false means no divider is drawn under the last row.
        recyclerView.addItemDecoration(new TagDividerDecoration(requireContext(), false));
        // The fragment is passed as the TagsView listener, so taps on a row reach showTagList.
        adapter = new TagsAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    protected TagsView asView() {
        return this;
    }

    @Override
    protected TagsPresenter createPresenter() {
        return new TagsPresenter();
    }

    @Override
    protected CallbackBase createCallback() {
        return asView();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // On first display both this method and onStart run, so tags are requested twice; each
        // result replaces the adapter's contents.
        super.onActivityCreated(savedInstanceState);
        // Both this and onStart request with false, so onSubscribe is never triggered from this
        // fragment.
        if (tagId != null) {
            ((TagsPresenter) presenter).requestTags(tagId, false);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        //Only when the id is the logged in attendee's
        if (tagId != null
                && String.valueOf(AttendeeApi.getInstance().getAttendeeId()).equals(tagId)) {
            // The label is upper-cased. The lambda's clicked view is passed along but
            // openTagSelection does not read it.
            ViewUtil.addMenuTextAction(menu,
                    getString(StringIds.selectTags).toUpperCase(),
                    v -> openTagSelection(v));
        }
    }

    private void openTagSelection(View view) {
        // The current tagId travels as the request parameter, so the selection screen works on the
        // same id.
        NavigationRequest request = new NavigationRequest("/tags_selection");
        request.setParameter(tagId);
        ActionDispatcher.post(request);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Requesting here reloads the tags each time the fragment starts again, for example on
        // return from another screen.
        if (tagId != null) {
            ((TagsPresenter) presenter).requestTags(tagId, false);
        }
    }

    @Override
    public void showTagList(String tagId) {
        NavigationRequest request = new NavigationRequest("/tags_list");
        request.setParameter(tagId);
        ActionDispatcher.post(request);
    }

    @Override
    public void onSubscribe() {
    }

    /**
     * Errors from the presenter, such as a blank id, are ignored, and the list keeps its previous
     * rows.
     */
    @Override
    public void onError(Throwable e) {

    }

    @Override
    public void onComplete() {

    }

    @Override
    public void onNext(Collection<Tag> tags) {
        // setTags only swaps the list, so notifyDataSetChanged is needed to redraw the rows.
        adapter.setTags(tags);
        adapter.notifyDataSetChanged();
    }
}
