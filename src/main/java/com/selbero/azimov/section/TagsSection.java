/*
 * Shows an item's tags as a flow of tag views, with buttons that open tag screens by route. The
 * tag source is rebuilt from the item serial when the section is created and again on collapse,
 * and collapse clears and refills the flow so changes made elsewhere appear. Only the item's own
 * attendee gets the add and edit actions, and viewers who are not that attendee see no section
 * when there are no tags.
 */
package com.selbero.azimov.section;

import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.EventUtil;
import com.selbero.azimov.answers.TagsControllerImpl;
import com.selbero.azimov.contracts.SelectableItem;
import com.selbero.azimov.contracts.SelectionManager;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.view.FlowLayout;
import com.selbero.azimov.view.TagView;

import app.config.SemanticStrings;

import java.util.Collection;

/**
 * Tag selection section
 */
public class TagsSection extends DetailsSection {

    /**
     * These views are set in createContent, and collapse and updateTagsVisibility use them after
     * that.
     */
    private ViewGroup tagsContainer;
    private View addTagButton;
    private View editTagsButton;
    private SelectionManager tagSource;
    private Collection<SelectableItem> tags;
    private TextView tagsTitle;

    /**
     * The tag source holds the tags chosen for the item (kept under its serial).
     */
    public TagsSection(Cursor c, TabHost host, DataObject item) {
        // The source is created before any view exists, because getStatus queries it.
        super(c, host, item);

        // load the tag source manager reference
        loadTagSource();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected View createContent(ViewGroup container) {

        // create the view from the provided container
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(ResourceIds3.sectionTags, container, false);
        tagsContainer = (FlowLayout) view.findViewById(ResourceIds2.tagsFlow);
        final TextView manageTagTitle = view.findViewById(ResourceIds2.manageTagsTitle);
        final TextView addTagTitle = view.findViewById(ResourceIds2.addTagTitle);
        tagsTitle = view.findViewById(ResourceIds2.tagsDescription);
        tagsTitle.setText(SemanticStrings.sectionAddTagDescription());
        addTagButton = view.findViewById(ResourceIds2.addTagButton);
        editTagsButton = view.findViewById(ResourceIds2.editTagsButton);

        // Only the item's own attendee gets labels and handlers for add and edit; the manage
        // button below is wired for every viewer.
        if (EventUtil.isCurrentAttendee(item)) {
            manageTagTitle.setText(SemanticStrings.sectionEditTags());
            addTagTitle.setText(SemanticStrings.sectionAddTagButton());
            addTagButton.setOnClickListener(v -> onAddTagClicked(v));
            editTagsButton.setOnClickListener(v -> onEditTagsClicked(v));
        }

        (view.findViewById(ResourceIds2.manageTagsButton)).setOnClickListener(v -> onManageTagsClicked(v));

        // reload the tag selections
        loadTags();

        updateTagsVisibility();

        return view;
    }

    private void addTagViews() {
        for (SelectableItem tag : tags) {
            // Tags are display-only here, so clicks are turned off and changes go through the tag
            // screens.
            TagView tagView = new TagView(tag, route, tagsContainer);
            tagView.setClickable(false);
            tagsContainer.addView(tagView);
        }
    }

    /**
     * Load the tag source reference
     */
    private void loadTagSource() {
        // A new controller keyed by the item serial, so creating it again picks up the current
        // selection.
        tagSource = new TagsControllerImpl(String.valueOf(item.getSerial()));
    }

    /**
     * Load the list of tags
     */
    private void loadTags() {
        if (tagSource != null) {
            tags = tagSource.getItems();

            addTagViews();
        }
    }

    private void onAddTagClicked(View v) {
        openTagsScreen(true);
    }

    private void onEditTagsClicked(View v) {
        openTagsScreen(true);
    }

    private void onManageTagsClicked(View v) {
        openTagsScreen(false);
    }

    private void openTagsScreen(boolean isAddingTag) {
        // Add and edit both open the selection screen; manage opens the plain tags screen. Each
        // passes the item serial.
        String nextRoute = isAddingTag ? "/tags_selection" : "/tags";

        NavigationRequest request = new NavigationRequest(nextRoute);
        request.setSerial(String.valueOf(item.getSerial()));
        ActionDispatcher.post(request);
    }

    /**
     * Get the view status
     */
    @Override
    public Visibility getStatus() {
        // Show section or not
        return (!EventUtil.isCurrentAttendee(item) && (tagSource == null || !tagSource.hasItems()))
                ? Visibility.HIDDEN
                : Visibility.VISIBLE;
    }

    /**
     * For the attendee, existing tags show the add button and hide the edit button and
     * description; no tags give the reverse. The description always copies the edit button's
     * visibility.
     */
    private void updateTagsVisibility() {
        if (EventUtil.isCurrentAttendee(item)) {
            boolean hasTags = tagSource != null && tagSource.hasItems();
            addTagButton.setVisibility(hasTags ? View.VISIBLE : View.GONE);
            editTagsButton.setVisibility(hasTags ? View.GONE : View.VISIBLE);
            tagsTitle.setVisibility(editTagsButton.getVisibility());
        } else {
            addTagButton.setVisibility(View.GONE);
            editTagsButton.setVisibility(View.GONE);
            tagsTitle.setVisibility(View.GONE);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void collapse() {

        // refresh the tag source
        if (tagsContainer != null && getStatus() == Visibility.VISIBLE) {
            // The flow is emptied first because loadTags appends, and refilling without clearing
            // would duplicate every tag.
            tagsContainer.removeAllViews();
            loadTagSource();
            loadTags();
        }

        // The buttons exist only after createContent, so the update waits for a root view.
        if (rootView != null) {
            updateTagsVisibility();
        }

        super.collapse();
    }
}
