/*
 * Sends each navigation request to a screen or an action. postAction is the hub: it first
 * registers any comma-separated push tags, then picks exactly one branch by path, link and login
 * state. Requests that no branch claims, plus the /video cases, go to dispatchAction.
 * dispatchAction either posts a fragment replacement on the main-thread bus or hands a query
 * string to the ResultEvent router. post, dispatch(DataObject) and the instance dispatch all
 * funnel into postAction.
 */
package com.selbero.azimov.agenda;

import android.content.Context;
import android.text.TextUtils;

import com.selbero.azimov.Controller;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.MessageDuration;
import com.selbero.azimov.events.EventScheduler;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo;
import com.selbero.azimov.navigation.replace.NavigationHolder;
import com.selbero.azimov.fragments.AboutFragment;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.services.AttendeeApi;

import app.core.integration.legacy.LegacyActionHandler;
import app.component.shortcut.ProductManager;
import app.notifications.AppComponent;
import app.push.favtags.PushTagService;
import app.router.scope.ResultEvent;
import com.pritelor.router.data.RoutingState;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Dispatches navigation requests to the matching screen or action.
 */
public class ActionDispatcher {
	
	/**
	 * A fragment request becomes a FragmentReplaceInfo posted on the main-thread bus. Any other
	 * request is turned into a query by buildQuery(true) and routed with an empty data map. The
	 * long route_message snackbar appears only when the router reports FinishedState; other states
	 * show nothing, and the callback always returns null.
	 */
	private static void dispatchAction(final NavigationRequest request, final boolean forceFirstPage) {
		
		if(request.isFragmentRequest()) {
			final FragmentReplaceInfo replaceInfo = new FragmentReplaceInfo(request);
			
			if(forceFirstPage) {
				replaceInfo.requestRefresh();
			}
			
			if("/interstitial_image".equals(request.getPath()) 
					|| "/interstitial_video".equals(request.getPath())) {
				// interstitial image/video screens are not interceptable
				replaceInfo.disableInterceptable();
			}
			
			MainThreadBus.post(replaceInfo);
		} else {
			final HashMap data = new HashMap<>();
			final ResultEvent component = ProductManager.getInstance().getComponent(ResultEvent.class);
			final String route = request.buildQuery(true);
			component.route(route, data, routingContext -> {
				if (routingContext.getState() == RoutingState.FinishedState.INSTANCE) {
					MessageBuilder.getInstance()
						.setMessage(StringIds.route_message)
						.setDuration(MessageDuration.SnackbarDuration.LONG)
						.show();
				}
				return null;
			});
		}
	}
	
	public static void post(final NavigationRequest request) {
		postAction(request, false);
	}
	
	public static void loadAsync(final DataObject dataObject) { dataObject.loadAsync(); }

	/** Puts the event on the schedule (a favourite record, active 1), or takes it off when it is one. */
	public static void toggleFavorite(final com.selbero.azimov.model.Event event) {
		if (com.selbero.azimov.model.userdata.EventFavorites.isFavorite(event.getSerial())) {
			event.onShow(Controller.getAppContext());
		} else {
			event.onHide(Controller.getAppContext());
		}
	}
	
	public static void dispatch(final DataObject object) {
		post(new NavigationRequest(object));
	}
	
	/**
	 * Tags are registered before any path check, so even requests that are later dropped still add
	 * their tags. The branch order matters: the link branch comes before the login check, so a
	 * request with a non-empty link is never redirected to login.
	 */
	public static void postAction(final NavigationRequest request, final boolean forceFirstPage) {
		LogUtil.logInfo("ReplaceInfoUtil","Posting "+request.toString());
		
		final String tags = request.getTags(); 
		if (! TextUtils.isEmpty(tags)) {
			final PushTagService pushTagService 
				= ProductManager.getInstance().getComponent(AppComponent.class).getPushTagService();
			if (pushTagService != null) {
				// Splitting into a set removes duplicates, so "a,b,a" becomes {a, b}. A string of
				// only commas such as "," splits to an empty array, which leaves the set empty,
				// and addTags is skipped.
				final Set<String> tagSet 
					= new HashSet<>(Arrays.asList(tags.split(",")));
				if (! tagSet.isEmpty()) {
					pushTagService.addTags(tagSet);
				}
			}
		}
		
		// This branch is empty on purpose. Requests on the tag path, requests whose previous
		// request was on it, and alerts with no link end here and are not dispatched.
		if("/tag_urban_airship".equals(request.getPath())
				|| (request.getPrevious() != null && "/tag_urban_airship".equals(request.getPrevious().getPath()))
				|| ("/alert".equals(request.getPath()) && TextUtils.isEmpty(request.getLink()))) {
	        // tag requests and alerts without a link are not dispatched
		} else if ("/email".equals(request.getPath())) {
			final Context context = Controller.getAppContext();
			UiUtils.sendEmail(
            		context, 
            		new String[] {request.getEmailTo()}, 
            		request.getEmailSubject(), 
            		request.getEmailBody(), 
            		null, 
            		context.getString(StringIds.email_chooser_title));  
        } else if ("/feedback_eventbase".equals(request.getPath())) {
            AboutFragment.sendFeedback(Controller.getAppContext());
		} else if ("/favorite".equals(request.getPath())) {
			new EventScheduler().addToSchedule(request);
        } else if (! TextUtils.isEmpty(request.getLink())) {
            // A linked request goes either onto the main-thread bus as a NavigationHolder or
            // straight to LegacyActionHandler, depending on UiUtils.useMessageBus().
            final NavigationHolder navigation = new NavigationHolder(request);
			if (UiUtils.useMessageBus()) {
				MainThreadBus.post(navigation);
			} else {
				new LegacyActionHandler().handle(request);
			}
        } else if(request.requiresLogin() && !AttendeeApi.getInstance().hasAttendee() ) {
        	// The login screen is shown instead and carries the original extras. The original
        	// request itself is not dispatched.
        	final NavigationRequest loginRequest = new NavigationRequest("/login");
        	loginRequest.setExtras(request.getExtras());
        	MainThreadBus.post(new FragmentReplaceInfo(loginRequest));
        } else if("/tabs".equals(request.getPath())) {
        	final FragmentReplaceInfo replaceInfo = new FragmentReplaceInfo(request);
        	replaceInfo.setAnimated(false);
        	
        	if(forceFirstPage) {
				replaceInfo.requestRefresh();
			}
        	
        	MainThreadBus.post(replaceInfo);
        } else if("/video".equals(request.getPath()) && !TextUtils.isEmpty(request.getVideoPath())) {
        	    final String path = request.getVideoPath();
        	    // The video plays from the app's raw resources when a raw resource exists for it. If
        	    // none exists, the path is opened as a web URL.
        	    if(Controller.getAppContext().getResources().getIdentifier(path, "raw", Controller.getAppContext().getPackageName()) != 0) {
        	    		// VideoFragment plays a "resource" from the raw resources
        	    		request.setParam("resource", path);
        	    		dispatchAction(request, forceFirstPage);
        	    } else {
        	    		// The fallback /web request carries only the path as its URL. The video
        	    		// request's other params and extras are not copied to it.
        	    		NavigationRequest webRequest = new NavigationRequest("/web");
				webRequest.setUrl(path);
				dispatchAction(webRequest, forceFirstPage);
			} 
        } else {
        	dispatchAction(request, forceFirstPage);
        }
    }

	/**
	 * Instance form of postAction, where first is passed on as forceFirstPage.
	 */
	public void dispatch(final NavigationRequest request, boolean first) {
		ActionDispatcher.postAction(request, first);
	}
	
}
