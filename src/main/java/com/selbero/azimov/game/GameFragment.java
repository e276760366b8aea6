/*
 * Builds the game home screen from the sections returned by GameApi: a tab pager, a child
 * GameStatsFragment, a floating code-entry menu and a bottom bar. When GameApi throws
 * GameActionsNoPermissionException, an error text is shown instead and the superclass pager setup
 * is skipped. Login and profile events from the bus rebuild everything through refreshGameViews,
 * while tab events swap the tab list in the existing adapter. Whether an attendee is present
 * decides whether the floating menu and bottom bar are shown at all.
 */
package com.selbero.azimov.game;

import android.Manifest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;
import com.selbero.azimov.R;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.BottomBarFinder;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.ProfileSettingsFragment;
import com.selbero.azimov.fragments.TabbedPagerFragment;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.permission.PermissionRationaleHelper;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionChecker;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.view.AzimovTextView;
import com.selbero.azimov.view.BottomBarView;

import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.component.shortcut.ProductManager;
import app.beacon.BeaconServiceConfig;
import com.squareup.otto.Subscribe;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;

/**
 * Game screen: a pager of game sections from GameApi, a floating scan and manual-entry menu, and a
 * bottom bar. It is registered on MainThreadBus at the end of onViewCreated and unregistered in onDestroyView.
 */
public class GameFragment extends TabbedPagerFragment {

	private final PermissionManager cameraPermission = new PermissionManager(Manifest.permission.CAMERA);

	private final BarcodeDialogHelper scanner = new BarcodeDialogHelper();

	/**
	 * Sections last loaded from GameApi. createPagerAdapter reads this field, and a reload that
	 * fails with the permission exception leaves it unchanged.
	 */
	private ArrayList<GameTab> tabs;

	/**
	 * Null until createPagerAdapter runs; onGameTabsUpdated ignores events while it is null.
	 */
	private GameTabPagerAdapter tabsAdapter;

	private void onManualFabClicked(FloatingActionsMenu menu, View v) {
		// Collapsing first closes the expanded menu before the code entry dialog opens.
		menu.collapse();
		scanner.showCodeEntryDialog(getContext());
	}

	private void onCameraAccessClicked(View v){
		scanner.showScanOptions(requireContext(), cameraPermission, this);
	}

	private void onLeaderboardClicked(View v){
		// Navigates directly when the leaderboard is forced or the attendee list is enabled;
		// otherwise the user is first asked to opt in.
		if(SettingsKt.isActionsLeaderboardForced() || AttendeeApi.getInstance().isAttendeeListEnabled()){
			ActionDispatcher.post(new NavigationRequest("/leaderboard"));
		} else {
			requestLeaderboardLogin();
		}
	}

	private void refreshGameViews() {
		// Returns early when there is no view, since every view used below is found inside it.
		View v = getView();
		if (v == null) {
			return;
		}

		AzimovTextView error = v.findViewById(R.id.error);
		// Follows the same order as onViewCreated: sections are reloaded before setupPager, then
		// the floating menu and bottom bar are rebuilt for the current attendee state.
		try {
			tabs = GameApi.getInstance().getSections();
			error.setVisibility(View.GONE);
		} catch (GameActionsNoPermissionException e) {
			error.setVisibility(View.VISIBLE);
			error.setText(getString(StringIds2.game_no_permission));
		}

		setupPager(v);
		setupFloatingMenu(v);
		setupBottomBar(v);
	}

	private void requestLeaderboardLogin() {
		new PermissionRationaleHelper().showSnackbar(SemanticStrings.actionNoPermissionMessage(), this, optedIn -> {
			// The stored opt-out is the inverse of the user's choice. The leaderboard opens only
			// if the attendee list is enabled once the sync toggle completes.
			SyncPrefs.setAttendeeListOptOut(!optedIn);
			ProfileSettingsFragment.toggleSyncWithConfirm(optedIn, () -> {
				if (AttendeeApi.getInstance().isAttendeeListEnabled()) {
					ActionDispatcher.post(NavigationRequest.fromPath("/leaderboard"));
				}
			});
		});
	}

	private void styleFloatingButton(View button) {
		if (button instanceof FloatingActionButton) {
			FloatingActionButton fab = (FloatingActionButton) button;

			ThemeUtils.ColorBuilder fabColorNormal = ThemeUtils.ColorBuilder.from(getActivity());
			fabColorNormal.setKey(StringIds.fab_color_normal);

			// find returns null when no theme color is configured, and the library's own color is
			// then kept.
			Integer fabColorNormalValue = fabColorNormal.find();
			if (fabColorNormalValue != null) {
				fab.setColorNormal(fabColorNormalValue);
			}

			ThemeUtils.ColorBuilder fabColorPressed = ThemeUtils.ColorBuilder.from(getActivity());
			fabColorPressed.setKey(StringIds.fab_color_pressed);

			Integer fabColorPressedValue = fabColorPressed.find();
			if (fabColorPressedValue != null) {
				fab.setColorPressed(fabColorPressedValue);
			}
		}
	}

	// The menu's add button colors are private fields, so they are set by reflection.
	private void styleFloatingMenu(FloatingActionsMenu menu) {
		ThemeUtils.ColorBuilder fabColorNormal = ThemeUtils.ColorBuilder.from(getActivity());
		fabColorNormal.setKey(StringIds.fab_color_normal);

		Integer fabColorNormalValue = fabColorNormal.find();

		// Each color is applied independently; a failed field lookup or write is logged and leaves
		// that color as it was.
		if (fabColorNormalValue != null) {
			try {
				Field f_fabColorNormal = menu.getClass().getDeclaredField("mAddButtonColorNormal");
				f_fabColorNormal.setAccessible(true);
				f_fabColorNormal.setInt(menu, fabColorNormalValue);
			} catch (Exception e) {
				LogUtil.logDebugWithError("Game_Fragment", "styleFloatingMenu", e);
			}
		}

		ThemeUtils.ColorBuilder fabColorPressed = ThemeUtils.ColorBuilder.from(getActivity());
		fabColorPressed.setKey(StringIds.fab_color_pressed);

		Integer fabColorPressedValue = fabColorPressed.find();

		if (fabColorPressedValue != null) {
			try {
				Field f_fabColorPressed = menu.getClass().getDeclaredField("mAddButtonColorPressed");
				f_fabColorPressed.setAccessible(true);
				f_fabColorPressed.setInt(menu, fabColorPressedValue);
			} catch (Exception e) {
				LogUtil.logDebugWithError("Game_Fragment", "styleFloatingMenu", e);
			}
		}
	}

	private boolean canViewLeaderboard() {
		// True only when the leaderboard is enabled and is either forced or the attendee_list
		// restriction check returns true.
		return SettingsKt.isActionsLeaderboardEnabled() &&
				(SettingsKt.isActionsLeaderboardForced() || RestrictionChecker.getInstance().isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_list));
	}

	private void setupFloatingMenu(View v) {
		// Shows the menu only when scanning belongs on the main screen, is not moved to the bottom
		// bar, and an attendee is present. Scanning therefore appears in one place at most.
		boolean showMenu = SettingsKt.isActionsScanButtonOnMainShown()
				&& !(SettingsKt.isActionsScanButtonInBottomBarShown())
				&& isGameEnabled();

		final FloatingActionsMenu menu = v.findViewById(R.id.gameMenuFAB);
		menu.setVisibility(showMenu ? View.VISIBLE : View.GONE);
		// Styling and click wiring run even when the menu is hidden.
		styleFloatingMenu(menu);

		View addButton = menu.findViewById(R.id.action_add);
		styleFloatingButton(addButton);

		JSONArray methods = SettingsKt.getGameCodeInputMethods();
		// With exactly one input method, the add button performs it directly: ["scan"] opens the
		// scanner, ["manual"] opens the entry dialog, and any other value shows an unavailable
		// message. A null list or any other length falls to the branch below.
		if (methods != null && methods.length() == 1) {
			String method = methods.optString(0);
			if ("manual".equals(method)) {
				addButton.setOnClickListener(viewClicked -> onManualClicked(viewClicked));
			} else if ("scan".equals(method)) {
				addButton.setOnClickListener(viewClicked -> onScanClicked(viewClicked));
			} else {
				addButton.setOnClickListener(viewClicked ->
						MessageBuilder.create()
								.setText(StringIds2.game_code_input_unavailable)
								.show()
				);
			}
		} else {
			// Here the menu expands to separate scan and manual buttons, and each collapses the
			// menu before acting.
			View scanButton = v.findViewById(R.id.game_scan_fab);
			styleFloatingButton(scanButton);
			scanButton.setOnClickListener(viewClicked -> onScanFabClicked(menu, viewClicked));

			FloatingActionButton manualButton = v.findViewById(R.id.action_manual_game);
			styleFloatingButton(manualButton);
			manualButton.setOnClickListener(viewClicked -> onManualFabClicked(menu, viewClicked));
		}
	}

	private void setupBottomBar(View v) {
		BottomBarView bottomBar = BottomBarFinder.findBottomBarView(v, R.id.bottom_bar);
		if (bottomBar == null) {
			return;
		}
		// Items from an earlier call are cleared first, since refreshGameViews runs this again on
		// each login or profile event.
		bottomBar.clearItems();

		if (!isGameEnabled()) {
			bottomBar.setVisibility(View.GONE);
		} else {
			bottomBar.setVisibility(View.VISIBLE);
			bottomBar.reset();

			if (SettingsKt.isActionsRulesEnabled()) {
				BarItem.BarItemBuilder bib = new BarItem.BarItemBuilder(getString(StringIds2.game_rules), null);
				bib.setClickListener(vClicked -> ActionDispatcher.post(new NavigationRequest("/game_rules")));
				bib.setBar(bottomBar);
				bib.build();
			}

			// The scan item needs both the bottom-bar and main-screen scan settings, which is
			// exactly the case in which the floating menu stays hidden.
			if (SettingsKt.isActionsScanButtonInBottomBarShown() && SettingsKt.isActionsScanButtonOnMainShown()) {
				BarItem.BarItemBuilder bib = new BarItem.BarItemBuilder(getString(StringIds2.game_scan), requireContext().getDrawable(R.drawable.ic_camera_24));
				bib.setClickListener(vClicked -> onCameraAccessClicked(vClicked));
                bib.hide();
                bib.setBar(bottomBar);
                bib.build();
			}

			if (canViewLeaderboard()) {
				BarItem.BarItemBuilder bib = new BarItem.BarItemBuilder(getString(StringIds2.game_leaderboard), null);
				bib.setClickListener(vClicked -> onLeaderboardClicked(vClicked));
				bib.setBar(bottomBar);
				bib.build();

			}
		}
	}

	private boolean isGameEnabled() {
		// The game counts as enabled only while AttendeeApi has an attendee.
		return AttendeeApi.getInstance().hasAttendee();
	}

	private void onManualClicked(View v) {
		scanner.showCodeEntryDialog(getContext());
	}

	private void onScanClicked(View v) {
		scanner.openBarcodeScanner();
	}

	private void onScanFabClicked(FloatingActionsMenu menu, View v) {
		menu.collapse();
		scanner.openBarcodeScanner();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	               Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game, container, false);
	}

    @Override
    public void onDestroyView() {
    	// Unregistering before the superclass tears down the view stops bus events from reaching
    	// this fragment as its views go away.
    	MainThreadBus.unregister(this);
        super.onDestroyView();
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		if (requestCode == 8) {
			if (cameraPermission.hasAllGranted(grantResults)) {
				scanner.openBarcodeScanner();
			} else {
				cameraPermission.showDeniedResults(grantResults, getActivity());
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A pending code from pref_scanner_code is submitted with a new CodeSubmitter. The key is
		// removed in every case, so the same code is not submitted again on a later resume.
		String code = UserPreferences.getDefault().getString("pref_scanner_code", "");
		if (UiUtils.isNotEmpty(code)) {
			CodeSubmitter scanHandler = new CodeSubmitter();
			scanHandler.submitCode(code);
		}
		UserPreferences.getDefault().remove("pref_scanner_code");
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		AzimovTextView error = v.findViewById(R.id.error);
		// tabs is assigned before super.onViewCreated runs, and createPagerAdapter passes this field to the
		// adapter.
		try {
			tabs = GameApi.getInstance().getSections();
			error.setVisibility(View.GONE);
			// super.onViewCreated runs only when the sections loaded.
			super.onViewCreated(v, savedInstanceState);
		} catch (GameActionsNoPermissionException e) {
			error.setVisibility(View.VISIBLE);
			error.setText(getString(StringIds2.game_no_permission));
		}

		// replace puts a fresh stats fragment in its container each time the view is created,
		// rather than adding another one.
		GameStatsFragment stats = new GameStatsFragment();
		androidx.fragment.app.FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
		transaction.replace(R.id.game_stats_container, stats);
		transaction.commit();

		setupFloatingMenu(v);
		setupBottomBar(v);
		// When an attendee exists and the beacon component is enabled, ENABLE_BLUETOOTH is sent on
		// every view creation.
		if (isGameEnabled()
				&& ProductManager.getInstance().getComponent(BeaconServiceConfig.class).getSettings().isEnabled()) {
			GameApi.getInstance().sendAction(AnalyticsEvent.ENABLE_BLUETOOTH);
		}

		// Registering last means bus handlers run only after the pager, menu and bottom bar are
		// set up.
		MainThreadBus.register(this);
	}

	@Override
	protected androidx.viewpager.widget.PagerAdapter createPagerAdapter() {
		// Passes the tabs field loaded in onViewCreated and keeps the adapter so that tab events
		// can update it in place.
		tabsAdapter = new GameTabPagerAdapter(getChildFragmentManager(), tabs);
		return tabsAdapter;
	}

	@Subscribe
	public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
		refreshGameViews();
	}

	@Subscribe
	public void onAttendeeProfileUpdated(AttendeeApi.ProfileChangedEvent event) {
		refreshGameViews();
	}

	@Subscribe
	public void onGameTabsUpdated(GameTabsEvent event) {
		ArrayList<GameTab> newTabs = event.getTabs();
		if (tabsAdapter == null) {
			return;
		}

		tabsAdapter.setTabs(newTabs);
		// The tab strip is shown only for more than one tab: one tab hides it, three show it. Both
		// the strip and the adapter are notified so that titles and pages match the new list.
		tabStrip.setVisibility(newTabs.size() > 1 ? View.VISIBLE : View.GONE);
		tabStrip.notifyDataSetChanged();
		tabsAdapter.notifyDataSetChanged();
	}
}
