/*
 * Shows one game action, looked up in GameApi by the action key from the navigation request, and
 * keeps it current when a GameTabEvent delivers a refreshed ActionsTab. bindAction is the single
 * path that fills the views and stores the shown action. It calls invalidateOptionsMenu so that
 * onCreateOptionsMenu can add a share item for actions with a user. Tapping a visible child posts
 * a navigation request that opens this same screen for the child's key. Camera scans go through
 * BarcodeDialogHelper, and a code stored in preferences is submitted by CodeSubmitter on resume.
 */
package com.selbero.azimov.game;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.view.ActionProvider;
import androidx.core.view.MenuItemCompat;

import app.config.InfoConfig;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import com.selbero.azimov.MenuResourceIds;
import com.selbero.azimov.PluralIds;
import com.selbero.azimov.R;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.agenda.BottomBarFinder;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.ViewUtil;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.fragments.NavigationFragment2;
import com.selbero.azimov.model.BarItem;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.UserPreferences;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.view.BottomBarView;

import java.util.ArrayList;

public class GameActionFragment extends NavigationFragment2 {
	private final PermissionManager cameraPermission = new PermissionManager(Manifest.permission.CAMERA);

	private final BarcodeDialogHelper scanner = new BarcodeDialogHelper();
	private final CodeSubmitter scanHandler = new CodeSubmitter();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_game_action, container, false);
	}

	public boolean hasBottomBar() {
		return true;
	}

	protected boolean isDetailScreen() {
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The share menu exists only while a bound action has a user. The placeholder action has
		// none, so nothing is inflated until a real action with a user arrives.
		if (action != null && action.hasUser()) {
			inflater.inflate(MenuResourceIds.game_action, menu);
			ActionProvider shareItem = MenuItemCompat.getActionProvider(menu.findItem(R.id.action_share));

			// Fills the two placeholders of the configured share text with the action label and
			// the event name.
			String shareMessage = SemanticStrings.gameActionShareMessage()
					.replace("{:label:}", action.getLabel())
					.replace("{:INFO_event_name:}", InfoConfig.getEventName());

			// The share intent is attached only when the menu item's provider is the AndroidX
			// ShareActionProvider.
			if (shareItem instanceof androidx.appcompat.widget.ShareActionProvider) {
				Intent shareIntent = new Intent();
				shareIntent.setAction(Intent.ACTION_SEND);
				shareIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, action.getLabel());
				shareIntent.setType("text/plain");
				((androidx.appcompat.widget.ShareActionProvider) shareItem).setShareIntent(shareIntent);
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Only request code 8 is handled: if all permissions are granted the scanner opens,
		// otherwise the denial is shown.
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

		// A code saved under pref_scanner_code is submitted once. The key is removed even when
		// empty, so the same code is not sent again on the next resume.
		String code = UserPreferences.getDefault().getString("pref_scanner_code", "");
		if (UiUtils.isNotEmpty(code)) {
			scanHandler.submitCode(code);
		}
		UserPreferences.getDefault().remove("pref_scanner_code");
	}

	@Override
	public void onViewCreated(View v, Bundle savedInstanceState) {
		super.onViewCreated(v, savedInstanceState);
		logoView = (ImageView) v.findViewById(R.id.picture_url);
		seatsText = (TextView) v.findViewById(R.id.seats_text);
		titleView = (TextView) v.findViewById(R.id.action_title);
		bannerView = (TextView) v.findViewById(R.id.description);
		childrenList = (RecyclerView) v.findViewById(R.id.button_list);
		infoView = (TextView) v.findViewById(R.id.user_label);
		bottomBar = BottomBarFinder.findBottomBarView(v, R.id.bottom_bar);

		childrenAdapter = new GameActionAdapter(new ArrayList<>());
		// The column count is fixed here, when the view is created.
		childrenList.setLayoutManager(new GridLayoutManager(getContext(), getColumnCount()));
		childrenList.setAdapter(childrenAdapter);
		// Selecting a child navigates to /game_action with the child's key, reusing this screen
		// for it.
		childrenAdapter.setOnActionClickListener(clickedAction -> {
			NavigationRequest nr = new NavigationRequest("/game_action");
			nr.setActionKey(clickedAction.getKey());
			ActionDispatcher.post(nr);
		});
		ThemeUtils.ColorBuilder textColorBuilder = ThemeUtils.ColorBuilder.from(getActivity());
		textColorBuilder.setKey(StringIds.game_points_text_color);
		int textColor = textColorBuilder.get();

		ThemeUtils.ColorBuilder cardBackgroundBuilder = ThemeUtils.ColorBuilder.from(getContext());
		cardBackgroundBuilder.setKey(StringIds.card_background_color);
		int cardBackground = cardBackgroundBuilder.get();

		ThemeUtils.ColorBuilder cardTextBuilder = ThemeUtils.ColorBuilder.from(getContext());
		cardTextBuilder.setKey(StringIds.card_text_color);
		int cardTextColor = cardTextBuilder.get();

		// Apply text and card colors
		seatsText.setTextColor(textColor);
		infoView.setBackgroundColor(cardBackground);
		infoView.setTextColor(cardTextColor);

		String key = getNavigation().getActionKey();
		GameAction found = GameApi.getInstance().getAction(key);

		// An unknown key binds an empty placeholder instead, so the views are still cleared and
		// hidden. bindAction accepts it because the stored action is still null.
		bindAction((found == null) ? new GameAction() : found);
		setupBottomBar();
	}

	@com.squareup.otto.Subscribe
	public void onGameTabUpdated(GameTabEvent event) {
		// Acts only once an action is bound. Tabs other than ActionsTab are ignored, and a key
		// missing from the refreshed map yields null, which bindAction skips.
		if (action != null) {
			GameTab newTab = event.getTab();
			if (newTab instanceof ActionsTab) {
				ActionsTab actionsTab = (ActionsTab) newTab;
				GameAction newAction = actionsTab.getActionsByKey().get(action.getKey());
				bindAction(newAction);
			}
		}
	}

	private void bindAction(GameAction action) {
		Activity activity = getActivity();

		// Skips binding when the fragment is detached, the action is null, or the action equals
		// the one already shown in every field, so repeated identical events leave the views
		// alone.
		if (activity != null && action != null && !action.equals(this.action)) {
			this.action = action;
			activity.invalidateOptionsMenu();
			ImageUtil.ImageLoader il = ImageUtil.ImageLoader.createFromString(logoView, action.getPictureUrl());
			il.setPlaceholderFromStyle(ViewUtil.PlaceholderType.GENERIC);
			il.load();

			Integer value = action.getValue();
			// Points show only for a positive value with the setting on. The value picks the
			// plural form and fills it, so 1 and 5 can use different wording.
			if (value != null && value > 0 && SettingsKt.isActionsPointsOnDetailShown()) {
				seatsText.setText(requireContext().getResources().getQuantityString(PluralIds.game_points, value, value));
				seatsText.setVisibility(View.VISIBLE);
			} else {
				seatsText.setVisibility(View.GONE);
			}

			titleView.setText(action.getLabel());
			ViewUtil.setHtmlText(action.getDescription(), bannerView);

			ArrayList<GameAction> children = action.getVisibleChildren();
			// Only visible children go to the grid. With none, the grid is hidden and the adapter
			// keeps its previous list.
			if (children != null && !children.isEmpty()) {
				childrenAdapter.setActions(children);
				childrenList.setVisibility(View.VISIBLE);
			} else {
				childrenList.setVisibility(View.GONE);
			}

			// An empty or null user label, as for actions without a user or with maxUses 1, hides
			// the info view.
			String infoText = action.getUserLabel();
			if (UiUtils.isNotEmpty(infoText)) {
				infoView.setText(infoText);
				infoView.setVisibility(View.VISIBLE);
			} else {
				infoView.setVisibility(View.GONE);
			}
		}
	}

	private int getColumnCount() {
		// Two columns normally, four when UiUtils.isTabletNonSlave returns true.
		if (!UiUtils.isTabletNonSlave(getActivity(), getCallback())) {
			return 2;
		} else {
			return 4;
		}
	}

	private void setupBottomBar() {
		bottomBar.setVisibility(View.VISIBLE);
		// Up to three items are added after reset, each behind its own setting. The scan item
		// needs both the bottom-bar and the detail-screen scan settings.
		bottomBar.reset();

		if (SettingsKt.isActionsRulesEnabled()) {
			BarItem.BarItemBuilder bib = new BarItem.BarItemBuilder(getString(StringIds2.game_rules), null);
			bib.setClickListener(vClicked -> ActionDispatcher.post(new NavigationRequest("/game_rules")));
			bib.setBar(bottomBar);
			bib.build();
		}

		if (SettingsKt.isActionsScanButtonInBottomBarShown() && SettingsKt.isActionsScanButtonOnDetailShown()) {
			BarItem.BarItemBuilder bib = new BarItem.BarItemBuilder(getString(StringIds2.game_scan), requireContext().getDrawable(R.drawable.ic_camera_24));
			bib.setClickListener(vClicked -> onCameraAccessClicked(vClicked));
			bib.setBar(bottomBar);
			bib.hide();
			bib.build();
		}
		if (SettingsKt.isActionsLeaderboardEnabled()) {

			BarItem.BarItemBuilder bib = new BarItem.BarItemBuilder(getString(StringIds2.game_leaderboard), null);
			bib.setClickListener(vClicked -> ActionDispatcher.post(new NavigationRequest("/leaderboard")));
			bib.setBar(bottomBar);
			bib.build();
		}
	}

	private void onCameraAccessClicked(View v){
		scanner.showScanOptions(requireContext(), cameraPermission, this);
	}

	/**
	 * The action currently shown; null until the first bindAction, which compares against it to
	 * skip unchanged updates.
	 */
	private GameAction action;
	private ImageView logoView;
	private TextView seatsText;
	private TextView titleView;
	private TextView bannerView;
	private RecyclerView childrenList;
	private GameActionAdapter childrenAdapter;
	private TextView infoView;
	private BottomBarView bottomBar;
}
