package com.selbero.azimov.multievent;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.pritelor.core.user.UserManager;
import com.pritelor.multievent.data.EventDTO;
import com.selbero.azimov.Loader;
import com.selbero.azimov.MessageIds;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.pending.PendingTracker;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.BaseExternalAuthService;
import com.selbero.azimov.services.FavoriteSyncApi;
import com.selbero.azimov.services.SyncPrefs;

import app.component2.AppComponentImpl;
import app.catalog.CatalogProvider;
import app.component.shortcut.AppInfoProvider;
import app.component.shortcut.DebugSettings;
import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;
import app.core.repository.ConfigRepository;

import java.time.ZonedDateTime;

/**
 * listens to clicks for an event and attempts to open the corresponding database
 */
public class MultiEventSelector
{
	private final Context context;
	private final FragmentActivity activity;

	public MultiEventSelector(FragmentActivity activity)
	{
		this.activity = activity;
		this.context = activity.getApplicationContext();
	}

	/**
	 * Ran on click of the event, tries to load the database and transfer
	 *
	 * @param event
	 * 		the clicked event
	 */
	public void onEventClicked(EventDTO event)
	{
		// Inactive events open only when the debug setting shows coming-soon events. Otherwise the
		// selection is cleared and a dialog says whether the event is past or upcoming.
		if( !event.isActive() && !DebugSettings.getInstance().getShowComingSoonEvents() )
		{
			// clear the selected database
			ProductManager.getInstance().getComponent(AppInfoProvider.class).setDbName(null);

			// An inactive event whose end time is already before now counts as past. Any other
			// inactive event is shown as upcoming.
			boolean eventHasEnded = event.getEndDateTime().isBefore(ZonedDateTime.now());
			String messageText = eventHasEnded ? SemanticStrings.pastEventInactiveTitle() : SemanticStrings.upcomingEventInactiveTitle();

			AlertDialog.Builder mBuilder = new AlertDialog.Builder(activity);
			mBuilder.setTitle(messageText);
			mBuilder.setPositiveButton(MessageIds.ok, (dialog, which) ->
			{
			});
			mBuilder.create().show();
		}
		else if( event.isLoginRequired() && !SyncPrefs.hasToken(event.getId()) )
		{
			// Login is required and no token is stored for this event id, so the login prompt
			// comes first. The database loads only after a successful login.
			selectAndOpen(event, activity, () -> reloadMultiEvent(event));
		}
		else
		{
			loadDatabaseFile(event);
		}
	}

	private void loadDatabaseFile(EventDTO event)
	{
		ProductManager.getInstance().getComponent(CatalogProvider.class).createRepository().markEventAccessed(event).onErrorComplete().blockingAwait();
		// The repository gets the event before the database name is switched to the event id.
		ProductManager.getInstance().getComponent(AppInfoProvider.class).setDbName(event.getId());
		// clear away prior data
		PendingTracker.getInstance().reset();
		// check if a schedule exists, if not make sure we are online before proceeding
		if( ProductManager.getInstance().getComponent(AppComponentImpl.class).createScheduleStore().getCurrentDatabase() == null && !NetworkUtils.isOnline() )
		{
			// cannot proceed!
			MessageBuilder.builder().messageRes(MessageIds.noConnection).show();
			// Undo the database selection so that a failed open leaves no event chosen.
			ProductManager.getInstance().getComponent(AppInfoProvider.class).setDbName(null);
			return;
		}
		// pass the current user state to the config repository
		ConfigRepository configRepository = ProductManager.getInstance().getComponent(ConfigRepository.class);
		// The user state is pushed into the config repository before the API instances are reset.
		configRepository.getUserStateHolder().update(ProductManager.getInstance().getComponent(UserManager.class).getState());
		// purge caches should the event context be changing out
		AttendeeApi.clearInstances();
		FavoriteSyncApi.resetInstance();
		// The instance is read after the reset, so the external-auth check below runs on the API
		// of the event being opened.
		AttendeeApi attendeeApi = AttendeeApi.getInstance();
		// verify account access when authenticated externally and no attendee data exists as yet
		if( attendeeApi instanceof BaseExternalAuthService && !attendeeApi.hasAttendee() )
		{
			BaseExternalAuthService externalAuth = (BaseExternalAuthService) attendeeApi;
			if( externalAuth.isAuthenticated() )
			{
				// Opening the main activity is left to handleLoginResult, which opens it whatever
				// the verification result is.
				externalAuth.verifyAccountAccess(this::handleLoginResult);
				return;
			}
		}
		// open main activity
		openMainActivity();
	}

	private void handleLoginResult(Boolean success)
	{
		// Only an explicit false logs out and informs the user. A null result goes straight on to
		// opening the main activity.
		if( success != null && !success )
		{
			// invalidate session
			AttendeeApi.getInstance().logout();
			// tell the user
			MessageBuilder.builder().message(SettingsKt.getFavoriteSyncNewAccount()).show();
		}
		// The activity is started on the UI thread whatever the result was.
		UiUtils.runOnUiThread(this::openMainActivity);
	}

	public void openMainActivity()
	{
		// the launcher started below runs its set-up and opens the chosen event's database, also in an app already started
		MultiEventMode.enableMultiEventMode();
		Intent intent = new Intent(context, Loader.getMainActivityClass());
		// NEW_TASK is required because an application context starts the activity. CLEAR_TASK
		// drops the screens beneath it.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
		activity.finish();
	}

	private void reloadMultiEvent(EventDTO event)
	{
		loadDatabaseFile(event);
	}

	public static void selectAndOpen(EventDTO event, FragmentActivity activity, Runnable action)
	{
		// finishAfter is false, so the action runs only after a successful login.
		selectEvent(event, activity, false, action);
	}

	/**
	 * Switches to the event's database, waits for its app info and prompts a login
	 *
	 * @param event
	 * 		the event object
	 * @param activity
	 * 		the activity
	 * @param finishAfter
	 * 		if the action should also run when no login result was received
	 * @param postOpenAction
	 * 		the postOpenAction
	 */
	public static void selectEvent(EventDTO event, FragmentActivity activity, boolean finishAfter, Runnable postOpenAction)
	{
		// switch to the event's database
		AppInfoProvider appInfoProvider = ProductManager.getInstance().getComponent(AppInfoProvider.class);
		// The database name is set first. The filter below then skips app info until it matches
		// this event.
		appInfoProvider.setDbName(event.getId());
		// Emissions pass only when the event and details are present and the event id equals the
		// chosen one. An empty id never matches.
		appInfoProvider.getAppInfoStream()
			.filter(appInfo ->
			{
				EventDTO eventEntity = appInfo.getEvent();
				return eventEntity != null
					&& appInfo.getEventDb() != null
					&& !TextUtils.isEmpty(eventEntity.getId())
					&& eventEntity.getId().equals(event.getId());
			})
			.take(1L)
			.subscribe(
				appInfo -> AttendeeApi.getInstance().promptLogin(
					activity,
					result ->
					{
						// True runs the action, false shows a dialog, and null logs out and
						// releases the database.
						if( result != null )
						{
							if( result )
							{
								// user logged in and now on a different dbName, so reload
								postOpenAction.run();
							}
							else
							{
								// the login was refused, tell the user
								UiUtils.runOnUiThread(() ->
								{
									AlertDialog.Builder builder = new AlertDialog.Builder(activity);
									builder.setTitle(SettingsKt.getFavoriteSyncNewAccount());
									builder.setPositiveButton(MessageIds.ok, (dialog, which) ->
									{
									});
									builder.create().show();
								});
							}
						}
						else
						{
							// no result: log out and release the database
							AttendeeApi.getInstance().logout();
							// Undoes the database switch made at the start of this method.
							appInfoProvider.setDbName(null);
							// With finishAfter false, a missing result leaves the action unrun.
							if( finishAfter )
							{
								postOpenAction.run();
							}
						}
					}
				), throwable -> LogUtil.logVerbose("MultiEventSelectedListener", throwable.getMessage())
			);
	}
}
