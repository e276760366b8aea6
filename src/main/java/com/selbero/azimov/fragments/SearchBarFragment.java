package com.selbero.azimov.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.config.SettingsKt;

import com.selbero.azimov.Ids;
import com.selbero.azimov.Layouts;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.model.mainthread.MainThreadBus;

/**
 * A fragment that simply has an {@link EditText} for searching
 */
public class SearchBarFragment extends Fragment {
    /**
     * Constants for the search hint.
     */
    public static String searchHintExtra = "com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_HINT";
    /**
     * The current search text.
     */
    public EditText searchEditText;
    /**
     * The current search hint.
     */
    private String searchHint = "";
    /***
     * Determine if the search should be executed while the text changes.
     */
    private boolean searchOnTextChange = true;
    /**
     * Debounce search so we don't search too fast in the background.
     */
    private final long debounceDelayMs = (long) (SettingsKt.getSearchAutomaticExecutionDelay() * 1000f);

    /**
     * Whether or not focus has been requested.
     */
    private boolean hasFocusRequested;

    /**
     * Handler that posts the debounced search.
     */
    @SuppressLint("HandlerLeak")
    private final Handler searchHandler = new Handler(Looper.myLooper()) {
        // The Looper is taken from the constructing thread, so this field must be created on a
        // thread with a Looper, and messages are handled there.
        @Override
        public void handleMessage(Message msg) {
            Activity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                // Only message code 0 is handled, the same code scheduleSearch sends and clears.
                // No search is posted once the activity is gone or finishing, so a late debounced
                // message is dropped.
                if (msg.what == 0) {
                    String searchValue = (String) msg.obj;

                    MainThreadBus.post(new SearchableListFragment.SearchQuery(searchValue));
                }
            }
        }
    };

    /**
     * The navigation item backing this fragment.
     */
    private NavigationRequest navigationItem;

    /**
     * The current search text.
     */
    private String searchText = "";

    public static SearchBarFragment newInstance(String hint) {

        // get the frag
        SearchBarFragment fragment = new SearchBarFragment();
        // the arguments
        Bundle args = new Bundle();
        args.putString(SearchBarFragment.searchHintExtra, hint);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Method called whenever an editor action is performed.
     *
     * @param textView the view which called this method.
     * @param actionId the action id that triggered this event.
     * @param event    the event.
     * @return whether we handled the action successfully.
     */
    private boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {

        // The search action hides the keyboard and is consumed. Any other action returns false and
        // falls through to default handling. In live-search mode the watcher has already scheduled
        // the search, so none is scheduled here.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            //Important: |close| the keyboard after a user performed a search.
            UiUtils.hideKeyboard(this);

            // If we're not searching while the search text changes.
            if (!searchOnTextChange) {

                scheduleSearch();
            }

            return true;
        }

        return false;
    }

    /**
     * Called when clear button is clicked.
     *
     * @param view the view which triggered this method.
     */
    private void onClearClicked(View view) {

        // check if
        if (searchEditText != null && searchEditText.getText().toString().equals("")) {
            // on escape pressed
            getParentFragmentManager().popBackStack();
        } else {
            // clear view
            searchEditText.setText("");
        }
    }

    /**
     * Restore the previous state of the search bar.
     */
    private void restoreSearchText() {
        NavigationRequest navigationRequest = loadNavigationItem();

        // if the search strings is not set, take it from the navigation item.
        if (TextUtils.isEmpty(searchText) && navigationRequest != null) {
            // Text already in searchText takes precedence; the navigation request fills it only
            // when it is empty.
            searchText = navigationRequest.getSearchText();
        }

        // Restore the search text.
        searchEditText.setText(searchText);
        // In live-search mode, setText above also fires the watcher. Both calls collapse into one
        // pending message, because scheduleSearch clears earlier ones.
        scheduleSearch();
    }

    /***
     * Schedule the search with a specific delay so we don't search too fast.
     */
    private void scheduleSearch() {

        // search text
        String txt = searchEditText.getText().toString();

        // remove all messages in queue
        searchHandler.removeMessages(0);

        // post in new delay
        Message msg = Message.obtain(searchHandler, 0, txt);
        // The delay is the configured seconds times 1000; for example, 0.5 gives 500 ms. Only the
        // last text entered within that window is searched.
        searchHandler.sendMessageDelayed(msg, debounceDelayMs);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // find the edit item
        searchEditText = getView().findViewById(Ids.search_text);

        // Set the font styling.
        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);

        // the hint
        searchEditText.setHint(searchHint);

        // Set focus on load.
        searchEditText.requestFocus();

        // Without the watcher, a search runs only on the keyboard search action and on restore.
        if (searchOnTextChange) {
            // text change
            searchEditText.addTextChangedListener(new TextWatcher() {
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Set the styling of the edit text when the text is changed. This text sizing is very specific to
                    // avoid showing the cursor from the TextEdit while the hint is still present.
                    if (s.length() == 0) {
                        // 15 sp while empty and 18 sp with text. Clearing the field leaves
                        // searchText at its last non-empty value.
                        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                    } else {
                        searchEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
                        searchText = s.toString();
                    }

                    scheduleSearch();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    // Ignore
                }

                public void afterTextChanged(Editable s) {
                    // Ignore.
                }
            });
        }

        // Ensure that when a user clicks on the perform search, search is launched immediately.
        searchEditText.setOnEditorActionListener((v, actionId, event) -> onEditorAction(v, actionId, event));

        // Setup clear button.
        ImageButton clearButton = getView().findViewById(Ids.search_clear);

        // the clear action
        clearButton.setOnClickListener(v -> onClearClicked(v));

        // Runs after the watcher is attached so that the restored text also goes through it.
        restoreSearchText();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Retrieve the arguments and setup the searched text and state of the bar.
        Bundle arguments = getArguments();
        if (arguments != null) {
            // This literal must match what callers put in the arguments. Searching on text change
            // defaults to true.
            if (arguments.containsKey("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE")) {
                searchOnTextChange = arguments.getBoolean("com.selbero.azimov.fragments.Search_Bar_F.EXTRA_SEARCH_ON_TEXT_CHANGE");
            }

            if (arguments.containsKey(SearchBarFragment.searchHintExtra)) {
                searchHint = arguments.getString(SearchBarFragment.searchHintExtra);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(Layouts.search_bar, container, false);
    }

    @Override
    public void onPause() {
        //Important: |close| the keyboard after a user quits the search view.
        UiUtils.hideKeyboard(this);

        // Clears any pending debounced search, so none is posted after this point.
        searchHandler.removeMessages(0);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Focus and the keyboard are requested only the first time per instance, not on every
        // later onResume.
        if (!hasFocusRequested) {
            hasFocusRequested = true;
            searchEditText.requestFocus();
            UiUtils.showKeyboard(getActivity(), searchEditText);
        }
    }

    /**
     * Loads the navigation item from the bundle.
     *
     * @return the navigation item.
     */
    protected NavigationRequest loadNavigationItem() {
        // Read once from the "navigation" Uri argument and then cached. It stays null if the
        // argument is absent.
        if (navigationItem == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                //Important: Key for navigation items.
                Uri uri = arguments.getParcelable("navigation");
                if (uri != null) {
                    navigationItem = new NavigationRequest(uri);
                }
            }
        }
        return navigationItem;
    }
}
