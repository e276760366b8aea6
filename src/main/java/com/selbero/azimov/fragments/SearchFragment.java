package com.selbero.azimov.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.adapter.SearchResultAdapter;
import com.selbero.azimov.agenda.ActivityUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.answers.TagsControllerImpl;
import app.config.SemanticStrings;
import com.selbero.azimov.contracts.SelectableItem;
import com.selbero.azimov.contracts.SelectionConsumer;
import com.selbero.azimov.contracts.SelectionManager;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.view.MaxHeightScrollView;
import com.selbero.azimov.view.TagView;

import java.util.Collection;

/**
 * Fragment for searching items and showing the selected ones as chips.
 */
public class SearchFragment extends BaseFragment implements SelectionConsumer,
        LoaderManager.LoaderCallbacks<Cursor> {
    private SelectionManager selectionManager;
    private ViewGroup chipContainer;
    private ListView resultList;
    private EditText searchBox;
    /**
     * volatile so the flag set here is visible to other threads. It blocks a second refresh while
     * one is running.
     */
    private volatile boolean loadingResults;
    private CursorAdapter resultAdapter;

    private void startRefresh(View button) {
        final TextView buttonView = (TextView)button;
        // The label and keyboard change before the checks below, so they happen even when no
        // refresh starts.
        buttonView.setText(getString(StringIds2.refreshing).toUpperCase());
        UiUtils.hideKeyboard(this);
        if (loadingResults) {
            return;
        }
        if (getRequest() == null) {
            return;
        }
        loadingResults = true;
        // clear() runs on the disk executor; the UI update is posted back through runOnUiThread.
        AppExecutors.getDisk().execute(() -> refreshCategories(button));
    }

    /**
     * Run a query on the selection manager via a loader.
     *
     * @param text the search text.
     */
    private void runSearch(String text) {
        Bundle args = new Bundle();
        args.putString("args_search", text);
        // Every query uses the same loader id, so each new text replaces the previous search in
        // that slot. onCreateLoader reads the text back from args_search.
        LoaderManager.getInstance(this).restartLoader(123542, args, this);
    }

    /**
     * Create a clickable chip from a specific selection item.
     *
     * @param item the item representing the chip.
     * @return the chip view
     */
    private TagView createChip(final SelectableItem item) {
        // Needs chipContainer, which findViews sets before populateChips runs in onActivityCreated.
        TagView tag = new TagView(item, getRequest(), chipContainer);
        tag.addIcon();
        tag.setOnClickListener(view -> onChipClicked(item, view));
        return tag;
    }

    /**
     * Custom search setup. Creates a custom adapter and wires up the UI for
     * searching based on a query.
     */
    private void setupSearch() {
        // Every text change starts a new search, including changes to empty text.
        searchBox.addTextChangedListener(new TextWatcher() {
            @Override public void afterTextChanged(Editable s) {
            }

            @Override public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
            }

            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                runSearch(s.toString());
            }
        });
        searchBox.setHint(SemanticStrings.tagSelectionSearchPlaceholderText());
        // The adapter must exist before the first runSearch, because onLoadFinished swaps the
        // cursor into it.
        this.resultAdapter = new SearchResultAdapter(getAppContext(), null);
        // The empty query fills the results before the user types anything.
        runSearch("");
        resultList.setAdapter(resultAdapter);
        resultList.setOnItemClickListener((parent, view, position, id) ->
                onResultClicked(parent, view, position, id));
    }

    /**
     * Find the views for this instance.
     */
    private void findViews() {
        View root = getView();
        if (root == null) {
            return;
        }

        this.chipContainer = (ViewGroup)root.findViewById(ResourceIds2.chipContainer);
        this.resultList = (ListView)root.findViewById(ResourceIds2.resultList);
        this.searchBox = (EditText)root.findViewById(ResourceIds2.searchBox);
    }

    /**
     * Setup the scroll view for the chips.
     */
    private void setupChipScroll() {
        View root = getView();
        if (root == null) {
            return;
        }
        final MaxHeightScrollView chipView = (MaxHeightScrollView)root.findViewById(ResourceIds2.chipScroll);
        // Caps the chip area at 80 as MaxHeightScrollView measures it; more chips scroll.
        chipView.setMaxHeight(80);
        // addView appends chips at the end, so scrolling to the bottom on every layout change
        // keeps the newest chip in view.
        chipContainer.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) ->
                chipView.fullScroll(View.FOCUS_DOWN));
    }

    /**
     * Populate the chip container with newly created chips based on the
     * selection manager.
     */
    private void populateChips() {
        for (SelectableItem item : selectionManager.getItems()) {
            TagView chip = createChip(item);
            chipContainer.addView(chip);
        }
    }

    /**
     * Handle clicks on the chips.
     *
     * @param item the item represented by the chip clicked.
     * @param view the chips view.
     */
    private void onChipClicked(SelectableItem item, View view) {
        // The chip is not removed here; update() rebuilds the chips when the manager notifies its
        // listeners.
        selectionManager.removeItem(item);
    }

    /**
     * Handle clicks on search results. Marks the result as selected and
     * hands it to the selection manager.
     *
     * @param parent The AdapterView where the click happened
     * @param view The view within the AdapterView that was clicked
     * @param position The position of the view in the list
     * @param id The row id of the item that was clicked
     */
    private void onResultClicked(AdapterView parent, View view, int position, long id) {
        // Items in the result adapter must be SelectableItem, or this cast fails.
        SelectableItem item = (SelectableItem)parent.getItemAtPosition(position);
        item.setSelected(true);
        selectionManager.addItem(item);
    }

    /**
     * Called when the update of the selection manager got refreshed in a
     * background thread.
     */
    private void onRefreshDone(View button) {
        ((TextView)button).setText(StringIds2.refresh);
        ActivityUtils.finish(getActivity());
    }

    /**
     * Executed on a background thread. Updates the selection manager.
     */
    private void refreshCategories(View button) {
        selectionManager.clear();
        UiUtils.runOnUiThread(() -> onRefreshDone(button));
    }

    /**
     * Called when the user pushes the search menu action.
     *
     * @param button the search button from the menu.
     */
    private void onSearchMenuClicked(View button) {
        UiUtils.hideKeyboard(this);
        ActivityUtils.finish(getActivity());
    }

    /**
     * Reset the results in the cursor adapter.
     *
     * @param loader the loader in question.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (resultAdapter != null) {
            resultAdapter.swapCursor(null);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final NavigationRequest request = getRequest();
        String scopeRef = request != null ? request.getScopeRef() : null;
        // A missing request also ends up here, because scopeRef stays null.
        if (TextUtils.isEmpty(scopeRef)) {
            // default to -1 if no scope ref exists
            scopeRef = "-1";
        }
        // Order matters: populateChips needs the manager and chipContainer, and setupSearch needs
        // the manager, searchBox and resultList.
        this.selectionManager = new TagsControllerImpl(scopeRef);
        findViews();
        setupChipScroll();
        populateChips();
        setupSearch();
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        resultAdapter.swapCursor(data);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        // Missing text falls back to "", the same query as the first search.
        return selectionManager.createLoader(bundle.getString("args_search", ""));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        ViewUtil.addMenuTextAction(menu, getString(StringIds2.search).toUpperCase(), view1 -> onSearchMenuClicked(view1));
        ViewUtil.addMenuTextAction(menu, getString(StringIds2.refresh).toUpperCase(), view -> startRefresh(view));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.searchFragment, container, false);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (selectionManager != null) {
            selectionManager.removeListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (selectionManager != null) {
            // Listening while resumed: chips are rebuilt in update() as the selection changes.
            selectionManager.addListener(this);
        }
    }

    @Override
    public void onStop() {
        // The keyboard is hidden before super.onStop runs.
        UiUtils.hideKeyboard(this);
        super.onStop();
    }

    @Override
    public void update(Collection<SelectableItem> data) {
        // The data argument is not read; all chips are rebuilt from selectionManager.getItems().
        chipContainer.removeAllViews();
        populateChips();
    }
}
