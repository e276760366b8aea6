/*
 * Shows one navigation request inside a WebView, or in a VideoView for stream and video links.
 * loadContent turns the request into a single source and loads it: an external app intent, a
 * bundled asset page, a resolved URL (with PDF, Twitter and video handling), inline HTML, or
 * stored content by id. NavigationWebViewClient then routes each tapped link to mail, the dialer,
 * the browser launcher, another app or back into the page. WebProgressChromeClient drives the
 * progress bar and starts a camera/gallery chooser for file inputs; the picked file returns
 * through the permission callbacks and onActivityResult to the pending ValueCallback. url,
 * landscapeRequested and scrollY carry state across the lifecycle, and webView must be bound in
 * onViewCreated before onResume, onPause and onSaveInstanceState use it.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.selbero.azimov.Controller;
import com.selbero.azimov.R;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.agenda.updates.ContentPageScreenView;
import com.selbero.azimov.agenda.updates.ExternalWebPageScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.agenda.updates.WebPageScreenView;
import com.selbero.azimov.model.DataContent;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.UrlResolver;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.view.AzimovWebView;

import app.component.shortcut.ProductManager;
import app.config.InfoConfig;
import app.config.SettingsKt;
import app.core.tracking.TrackingComponent;
import com.google.android.gms.tasks.TaskExecutors;
import com.squareup.otto.Subscribe;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

/**
 * A fragment used to handle WebView Contents
 */
public class WebContentFragment extends NavigationFragment {

	/**
	 * Bound in onViewCreated and again in onRestoreState; onPause, onResume and
	 * onSaveInstanceState use it without a null check, so the view must exist by then.
	 */
	protected AzimovWebView webView;

	private ProgressBar progressBar;
    /**
     * Hidden until playVideo swaps it in for the WebView; onVideoError swaps them back.
     */
    private VideoView videoView;

    /**
     * Vertical offset in pixels taken in onStop and reapplied by onPageFinished; 0 means there is
     * nothing to restore.
     */
    private int scrollY = 0;

	/**
	 * True while this fragment has forced sensor landscape; it stops loadContent and onResume from
	 * asking twice, is kept in the saved state and is cleared in onStop.
	 */
	private boolean landscapeRequested;

    /**
     * Bundle keys written in onSaveInstanceState and read back in onViewCreated.
     */
    private final String landscapeKey = "LANDSCAPE_REQUESTED_KEY";
	private final String urlKey = "URL_KEY";

	/**
	 * The final URL being shown, after asset lookup, config fallbacks and resolution; the browser
	 * menu item appears only when it is non-empty.
	 */
	protected String url;

    /**
     * Checks if is a video composite function
     * @param requestedUrl url
     * @return true if video, else to load as a web page
     */
    protected boolean isVideoUrl(String requestedUrl) {
        return requestedUrl.endsWith(".m3u8") || requestedUrl.startsWith("rtsp://") || requestedUrl.endsWith(".mp4");
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is never called and the browser item never appears.
        setHasOptionsMenu(true);
    }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);

        // The item is added only when the setting allows it and url is already known; before
        // loadContent has set url, there is no item.
        if (SettingsKt.isOpenInBrowserMenuOptionShown() && !TextUtils.isEmpty(url)) {
            final MenuItem openInBrowserMenuItem = menu.add("View in Browser");
            openInBrowserMenuItem.setOnMenuItemClickListener(this::openInBrowser)
                    .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
	}

	private boolean openInBrowser(MenuItem item) {
        // Applies the same normalizeUrl as loadPage, so the browser opens the address the WebView
        // would load; returning true consumes the click.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(UiUtils.normalizeUrl(url))));
        return true;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout must provide the web, videoView and progressBarMain ids that onViewCreated
		// looks up.
		final View fragmentView = inflater.inflate(R.layout.fragment_web_view, container, false);

		return fragmentView;
	}

    /**
     * Loads the fragment content based on navigation details
     */
    protected void loadContent() {
        // With no navigation request there is nothing to load, and the view stays empty.
        NavigationRequest navigationObject = getNavigationTarget();
        if (navigationObject == null) {
            return;
        }

        // Check activity
        final Activity parentActivity = getActivity();
        // Intents, the action bar and the orientation all need the activity, so nothing happens
        // while detached.
        if (parentActivity == null) {
            return;
        }

        // handle external link
        if (navigationObject.isExternal()) {
            // Records the navigation once the tracking component is ready; the continuation runs
            // on the main thread.
            ProductManager.getInstance().getComponent(TrackingComponent.class).whenReady()
                    .continueWith(TaskExecutors.MAIN_THREAD, new NavigationRecorder(navigationObject));

            // resolve the navigation
            Context ctx = Controller.getContext();
            UrlResolver urlResolver = ProductManager.getInstance().createUrlResolver();
            // The URL is resolved through the app-wide resolver before it is handed to other apps.
            String resolvedUrl = urlResolver.resolve(ctx, navigationObject.getUrl());

            // set to external
            Intent mainIntent = new Intent(Intent.ACTION_VIEW);
            mainIntent.setData(Uri.parse(resolvedUrl));
            // The handler is launched in its own task.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // check which apps handle the intent
            final PackageManager packageManager = ctx.getPackageManager();
            // Counts the activities that can open the resolved URL.
            List<ResolveInfo> apps = packageManager.queryIntentActivities(mainIntent, 0);

            // no handler: try the fallback url
            final String fallbackUrl = navigationObject.getFallbackUrl();
            // The fallback applies only when nothing handles the main URL and the fallback is an
            // http URL; otherwise the intent keeps its data and the second query below returns the
            // same result.
            if (apps.size() == 0 && UiUtils.isHttpUrl(fallbackUrl)) {
                // has http fall back URL
                mainIntent.setData(Uri.parse(urlResolver.resolve(ctx, fallbackUrl)));
            }

            // check intents
            apps = packageManager.queryIntentActivities(mainIntent, 0);
            // Queried again because the intent's data may now be the resolved fallback.
            if (apps.size() > 0) {
                // Hands the link to the other app, then finishes this host so the user returns to
                // the screen below rather than to an empty page.
                startActivity(mainIntent);

                // finish activity
                UiUtils.runOnMainThread(() -> finishHost());
                // Stops here, so the web view loads nothing after a successful external launch.
                return;
            }

            // no application error
            MessageBuilder.create().textRes(R.string.noAppError).show();
        }

        // hide the action bar and toolbar
        if (navigationObject.hidesActionBar()) {
            // Only AppCompat hosts have a support action bar to hide; other activities keep their
            // bars.
            if (parentActivity instanceof androidx.appcompat.app.AppCompatActivity) {
                final androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) parentActivity).getSupportActionBar();
                if (actionBar != null) {
                    actionBar.hide();
                }

                // ensure toolbar hidden
                final View toolbar = parentActivity.findViewById(R.id.mainToolbar);
                if (toolbar != null) {
                    toolbar.setVisibility(View.GONE);
                }
            }
        }

        // Forces landscape once; landscapeRequested keeps onResume from requesting it again.
        if (navigationObject.isLandscape()) {
            if (!landscapeRequested) {
                // Set orientation
                parentActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                // onStop reads this flag to hand orientation back to the sensor.
                landscapeRequested = true;
            }
        }

        // Set the URL
        url = navigationObject.getUrl();

        // Set the requested html page
        String html = navigationObject.getHtmlPageName();
        if (!TextUtils.isEmpty(html)) {
            try {
                // Lists the files in the assets html folder, so a name is matched as the exact
                // file name plus ".html".
                String[] availableHtmlList = getResources().getAssets().list("html");
                if (availableHtmlList != null) {
                    // found files
                    if (Arrays.asList(availableHtmlList).contains(html + ".html")) {
                        // File exists load it
                        url = "file:///android_asset/html/" + html + ".html";
                    }
                }
            } catch (IOException e) {
                // A listing failure is only logged, and url keeps the navigation URL.
                LogUtil.logVerbose("WebView_F", e.getMessage());
            }
        }

        // When the request has no URL and no matching asset, the configured website URL is used
        // instead.
        if (TextUtils.isEmpty(url)) {
            // check for website URL setup
            url = InfoConfig.getWebsiteUrl();
        }

        // Second fallback, tried only when the website URL is empty too.
        if (TextUtils.isEmpty(url)) {
            // check for website URL for vcWebsite
            url = InfoConfig.getWebvcWebsiteUrl();
        }

        // Branch order: a URL wins over inline HTML, which wins over a content id.
        if (!TextUtils.isEmpty(url)) {
            // url has been supplied
            UrlResolver urlResolver = ProductManager.getInstance().createUrlResolver();

            // resolve url
            url = urlResolver.resolve(getAppContext(), url);

            if (url.contains(".pdf") && SettingsKt.isWebviewOpenPdfInGoogleDriveEnabled()) {
                // view the pdf through the Google Drive viewer
                url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url);
            }
            if (url.contains("twitter.com")) {
                String useUrl = navigationObject.getUrl();
                // When only the resolved URL mentions twitter.com, the original navigation URL is
                // loaded unchanged and the user agent is left as it was.
                if (useUrl.contains("twitter.com")) {
                    // full url
                    final String tag = "twitter.com";
                    useUrl = "https://mobile.twitter.com/" + useUrl.substring(useUrl.indexOf(tag) + tag.length());
                    if (useUrl.contains("//#!/")) {
                        useUrl = useUrl.replace("//#!/", "/");
                    }

                    // set user agent
                    webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; U; Android 2.0; en-us; Droid Build/ESD20) AppleWebKit/530.17 (KHTML, like Gecko) Version/4.0 Mobile Safari/530.17");
                }
                // This path sends no post data and sets no referrer.
                loadPage(useUrl, null);
            } else {
                // The video test runs on the resolved URL, so a resolver that rewrites the
                // extension also changes this choice.
                if (isVideoUrl(url)) {
                    playVideo(Uri.parse(url));
                } else {
                    // set referrer
                    webView.referrer = navigationObject.getReferrer();
                    String postData = navigationObject.getPostData();
                    // load the page
                    loadPage(url, postData);
                }
            }
        } else if (!TextUtils.isEmpty(navigationObject.getInlineHtml())) {
            String inlineHtml = navigationObject.getInlineHtml();
            // The assets base lets relative links and images in the inline HTML resolve to bundled
            // files.
            webView.loadDataWithBaseURL("file:///android_asset/", inlineHtml, "text/html", "utf-8", null);
        } else if (navigationObject.getContentId() > -1) {
            // load using an ID
            String html64 = Base64.encodeToString(new DataContent(navigationObject.getContentId()).getHtml().replaceAll("\"\\/\\/\\/", "\"" + getString(R.string.appScheme) + ":///").getBytes(), Base64.NO_PADDING);
            // Content ids start at 0. Quoted links starting with /// get the app scheme, so
            // href="///page" becomes href="<appScheme>:///page", which shouldOverrideUrlLoading
            // hands to the browser launcher; the HTML is then base64-encoded for loadData.
            webView.loadData(html64, "text/html", "base64");
        }
    }

    private void startCameraCapture() {
        // The helper supplies the capture intent and the file it writes to, or a message
        // explaining why capture is unavailable.
        ImageUtil.CameraIntent cameraIntent = ImageUtil.createCameraIntent(requireContext(),
                getString(R.string.cameraTitle));
        // Both parts are needed: cameraUri is revoked in onActivityResult, and cameraFilePath is
        // returned to the page when the capture result carries no data.
        if (cameraIntent.intent != null && cameraIntent.file != null) {
            cameraUri = UiUtils.getFileUri(Controller.getContext(),
                    cameraIntent.file);
            cameraFilePath = "file:" + cameraIntent.file.getAbsolutePath();
            // onActivityResult matches this request code to treat the result as a camera capture.
            startActivityForResult(cameraIntent.intent, 13242);
        } else {
            // Only the message is shown; the pending file callback is left waiting.
            MessageBuilder.create().text(cameraIntent.message).show();
        }
    }

    /**
     * play the video URI
     *
     * @param videoUri the video to play
     */
    protected void playVideo(final Uri videoUri) {
        // Allow a landscape
        UiUtils.prepareVideo(getActivity());

        // hide WebView
        webView.setVisibility(View.GONE);
        // The WebView is hidden while the video plays; onVideoError shows it again.
        videoView.setVisibility(View.VISIBLE);

        // set the video view
        videoView.setVideoURI(videoUri);

        // Show a media controller
        MediaController mc = new MediaController(getActivity());
        // The controller is anchored to the video. The indeterminate dialog that follows is
        // dismissed by whichever listener fires first, prepared or error.
        mc.setAnchorView(videoView);

        // Attach to view
        videoView.setMediaController(mc);

        // Show dialog
        final ProgressDialog loadingDialog = ProgressDialog.show(getActivity(), getString(R.string.loadingTitle),
                getString(R.string.loadingMessage), true);

        // Set the On error listener
        videoView.setOnErrorListener((mp, what, extra) -> onVideoError(loadingDialog, mp, what, extra));

            // Set on prepared listener to start the video
        videoView.setOnPreparedListener(mp -> {

                // Dismiss the loading dialog
                loadingDialog.dismiss();

                // Start the video
                mp.start();
            });
    }

    /**
     * handles video errors
     *
     * @param loadingDialog the loading dialog to dismiss
     * @param mp the media player to error
     * @param what the error
     * @param extra any extras
     *
     * @return false, so the default error handling runs
     */
    private boolean onVideoError(final ProgressDialog loadingDialog, final MediaPlayer mp, final int what,
            final int extra) {
        // hide video view + show WebView
        webView.setVisibility(View.VISIBLE);
        // Brings the WebView back, so a failed stream leaves whatever page was loaded before.
        videoView.setVisibility(View.GONE);

        // hide dialog
        loadingDialog.dismiss();

        // Undoes the orientation change that prepareVideo allowed.
        UiUtils.resetOrientation(getActivity());

        // Returning false lets VideoView run its own error handling as well.
        return false;
    }

    /**
	 * Builds an email intent
	 *
	 * @param to      the to address
	 * @param subject the intent subject
	 * @param message the intent message
	 * @param cc      the cc address
	 * @return an intent
	 */
	protected Intent buildEmailIntent(final String to, final String subject, final String message, final String cc) {
		// ACTION_SEND with the message/rfc822 type asks for apps that take email content;
		// EXTRA_EMAIL holds a one-element array of recipients.
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
		intent.putExtra(Intent.EXTRA_TEXT, message);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		// The cc address is passed as a single String, just as it comes from the mailto link.
		intent.putExtra(Intent.EXTRA_CC, cc);
		intent.setType("message/rfc822");

		// shouldOverrideUrlLoading starts this intent directly from the activity.
		return intent;
	}

	@Override
	public void onPause() {
        // Shows the toolbar again that loadContent may have hidden; the action bar is shown again
        // in onStop.
        Activity parentActivity = getActivity();
        if (parentActivity != null) {
            final View toolbar = parentActivity.findViewById(R.id.mainToolbar);
            if (toolbar != null) {
                toolbar.setVisibility(View.VISIBLE);
            }
        }

		// Pauses the WebView; onResume resumes it.
		webView.onPause();

		super.onPause();
	}

    /**
     * Loads the page
     * @param url
     *   url to load
     * @param postData
     *   post data, if applicable, or null
     */
    public void loadPage(final String url, final String postData) {
        // postData is sent as the bytes of the string as given; null or empty postData loads by
        // GET.
        String preparedUrl = UiUtils.normalizeUrl(url);
        if (postData != null && postData.length() != 0) {
            // The body sent is the bytes of postData as given. Null or empty postData gives a
            // plain GET.
            webView.postUrl(preparedUrl, postData.getBytes());
        } else {
            // A plain GET of the normalized URL.
            webView.loadUrl(preparedUrl);
        }
    }

	/**
	 * Tracks screen view
	 */
	protected void registerNavigation() {
		// Get navigation request
		NavigationRequest nr = getPresenter();
		// The screen view type follows the request: external requests give
		// ExternalWebPageScreenView, a content id of 0 or more gives ContentPageScreenView with
		// its DataContent, and anything else gives WebPageScreenView.
		if (nr != null) {
			// Register screen view: external item, content page or web page
			ScreenViewTracker.trackScreenViewAlternate(nr.isExternal()
					? new ExternalWebPageScreenView(nr)
					: nr.getContentId() > -1
							? new ContentPageScreenView(nr, new DataContent(nr.getContentId()))
							: new WebPageScreenView(nr));
		} // end nr null compare
	}

    /**
     * One manager per permission; the request codes 7 and 8 used with them are matched in
     * onRequestPermissionsResult.
     */
    private PermissionManager cameraPermission = new PermissionManager(Manifest.permission.CAMERA),
            storagePermission = new PermissionManager(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Request codes come from onChooserOptionSelected: 7 for storage and 8 for camera. A
        // denial asks again with the rationale text instead of giving up.
        switch (requestCode) {
            // storage request
            case 7:
                // When granted, the gallery opens with request code 1, which onActivityResult
                // expects.
                if (storagePermission.hasAllGranted(grantResults)) {
                    ImageUtil.openGallery(this,
                            1);
                } else {
                    // display rationale
                    storagePermission.requestWithRationaleRes(R.string.storageRationale,
                            this, 7);
                }
                break;
            // camera request
            case 8:
                // When granted, capture starts and returns under code 13242.
                if (cameraPermission.hasAllGranted(grantResults)) {
                    startCameraCapture();
                } else {
                    // display rationale
                    cameraPermission.requestWithRationaleRes(R.string.cameraRationale,
                            this, 8);
                }
                break;
        }
    }

	@Override
	public void onResume() {
		super.onResume();

		// Pairs with webView.onPause in onPause.
		webView.onResume();

		NavigationRequest navigationObject = getNavigationTarget();
		// Requests landscape again after onStop has released it, such as when the fragment comes
		// back from the background.
		if (navigationObject != null && navigationObject.isLandscape() && !landscapeRequested) {
			requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
			landscapeRequested = true;
		}

		// A screen view is recorded on every resume, not only on the first.
		registerNavigation();
	}

	@Override
	public void onSaveInstanceState(Bundle state) {
		// The flag and url are stored beside the WebView's own state in the same bundle.
		state.putBoolean(landscapeKey, landscapeRequested);
		state.putString(urlKey, url);

		// onRestoreState reads this WebView state back through restoreState.
		webView.saveState(state);
		super.onSaveInstanceState(state);
	}

	/**
	 * Handles releasing the video view
	 */
	@Override
	public void onStop() {
        // reset video
        if (videoView != null) {
            // Stop the view before pausing
            videoView.stopPlayback();

            // Playback is stopped and orientation reset only when the video view exists.
            UiUtils.resetOrientation(getActivity());
        }

		// Save the scroll and release the view
		if (webView != null) {
			// The saved offset is reapplied once, in the next onPageFinished, and then cleared.
			scrollY = webView.getScrollY();
		}

		// Gives orientation back to the sensor and clears the flag, so onResume can force
		// landscape again later.
		if (landscapeRequested) {
			requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			landscapeRequested = false;
		}

        // Casts the host to AppCompatActivity and shows the action bar that loadContent may have
        // hidden.
        final androidx.appcompat.app.ActionBar actionBar = ((androidx.appcompat.app.AppCompatActivity) requireActivity()).getSupportActionBar();
        if (actionBar != null) {
            actionBar.show();
        }

		// The superclass onStop runs only after the fragment's own cleanup.
		super.onStop();
	}

	@Override
	public void onViewCreated(View root, Bundle savedInstanceState) {
		// Binds the views before anything else can use webView or progressBar.
		super.onViewCreated(root, savedInstanceState);

        // get video view
        videoView = root.findViewById(R.id.videoView);

        // Get the web view
        webView = root.findViewById(R.id.web);

		// Load the progress bar
		progressBar = root.findViewById(R.id.progressBarMain);

		// Black background behind the content
		root.setBackgroundColor(Color.BLACK);

		// Parse bundle
		if (savedInstanceState != null) {
			// Parse bundle
			if (savedInstanceState.containsKey(landscapeKey)) {
				// Restored so onStop still releases an orientation forced before recreation.
				landscapeRequested = savedInstanceState.getBoolean(landscapeKey);
			}

			// Parse bundle
			if (savedInstanceState.containsKey(urlKey)) {
				// Restoring url keeps the browser menu item and onSaveInstanceState working before
				// any reload.
				url = savedInstanceState.getString(urlKey);
			}
		}
	}

    /**
     * Reloads the content after a login event arrives on the bus, which completes the
     * login-required path in onRestoreState.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent loginEvent) {
        // reload web view
        loadContent();
    }

	/**
     * @param savedInstanceState *   The saved instance state
     */
    @SuppressWarnings("deprecation")
    @Override
    @SuppressLint({"SetJavaScriptEnabled", "ClickableViewAccessibility"})
    protected void onRestoreState(Bundle savedInstanceState) {
        // Get the web view
        webView = getView().findViewById(com.selbero.azimov.R.id.web);

        // Load the progress bar
        progressBar = getView().findViewById(com.selbero.azimov.R.id.progressBarMain);

        // set the user agent
        String userAgent = SettingsKt.getUserAgent();
        // The configured user agent is applied only when non-empty; otherwise the WebView default
        // stays.
        if (!TextUtils.isEmpty(userAgent)) {
            // user agent set
            webView.getSettings().setUserAgentString(userAgent);
        }

        // Navigation
        webView.setWebViewClient(new NavigationWebViewClient());

        // Set the web chrome client
        webView.setWebChromeClient(new WebProgressChromeClient());

        // Set resources
        webView.getSettings()
                .setSupportZoom(true);
        // Pinch zoom is on, while the on-screen zoom buttons stay hidden.
        webView.getSettings()
                .setBuiltInZoomControls(true);
        webView.getSettings()
                .setDisplayZoomControls(false);

        // JavaScript and DOM storage are needed by pages that script their content.
        webView.getSettings()
                .setJavaScriptEnabled(true);
        // DOM storage lets pages keep data in localStorage and sessionStorage.
        webView.getSettings()
                .setDomStorageEnabled(true);
        // Overview mode zooms out so the page fits the screen width.
        webView.getSettings()
                .setLoadWithOverviewMode(true);

        // The wide viewport setting is controlled by configuration.
        webView.getSettings().setUseWideViewPort(SettingsKt.isWebviewViewportEnabled());

        // Focus is requested so the WebView takes key input.
        webView.requestFocus(View.FOCUS_DOWN);
        webView.setHorizontalScrollBarEnabled(true);
        webView.setVerticalScrollBarEnabled(true);

        // Cache mode is chosen only when offline caching is forced: online uses the default, and
        // offline prefers cached copies even when they are stale.
        if (SettingsKt.isWebviewOfflineCachingForced()) {
            // caching
            if (NetworkUtils.isOnline()) {
                // default cache behaviour
                webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
            } else {
                // prefer the local cache
                webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
        }

        // Take focus on touch
        webView.setOnTouchListener((v, event) -> {
            // Requests focus on down or up, so text fields in the page receive keyboard input.
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
            }
            // Returning false leaves scrolling and clicks to the WebView.
            return false;
        });

        // Download Listener
        webView.setDownloadListener((url, userAgent1, contentDisposition, mimetype, contentLength) -> LogUtil
                .logVerbose("WebView_F", "url: " + url + "\nmimetype: " + mimetype));

        // If the request needs a login and no attendee is signed in, login starts and loading
        // waits for the login event; otherwise restoreState returns null when it restores nothing,
        // and the content is loaded fresh.
        NavigationRequest navigationObject = getNavigationTarget();
		if (navigationObject != null && navigationObject.requiresLogin() &&
				!AttendeeApi.getInstance().hasAttendee()) {
			// require login
            AttendeeApi.getInstance().login(getActivity(), null);
        } else if (webView.restoreState(savedInstanceState) == null) {
            // load content, if required
            loadContent();
        }
    }

	@Override
	public boolean shouldTrackResume() {
		// Always returns true.
		return true;
	}

	/**
	 * Navigation web view client
	 */
	protected class NavigationWebViewClient extends WebViewClient {

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// The saved offset is applied after the first finished page and then cleared, so later
			// pages open at the top.
			if (scrollY != 0) {
				view.scrollTo(0, scrollY);
				scrollY = 0;
			}
		}

		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
			// The tapped URL as a string; the PDF branch may replace it with the viewer address.
			String url = request.getUrl().toString();

			Activity parentActivity;

			// is email
			if (MailTo.isMailTo(url)) {
				// Construct intent from mail to
				parentActivity = getActivity();
				if (parentActivity != null) {
					// Parses the recipient, subject, body and cc from the mailto link.
					final MailTo mailTo = MailTo.parse(url);

					// Create the email compose intent
					parentActivity.startActivity(buildEmailIntent(mailTo.getTo(),
							mailTo.getSubject(), mailTo.getBody(),
							mailTo.getCc()));
					// Reload page
					view.reload();
					// Reloads the current page and consumes the mailto link; without an activity,
					// the checks below run instead.
					return true;
				}
			}

			final Uri uri = Uri.parse(url);

			parentActivity = getActivity();
			// Without a live activity it returns false, and the WebView loads the URL itself.
			if (parentActivity != null && !parentActivity.isFinishing()) {
                // Video links open through the browser launcher, with a toolbar and the page
                // title.
                if (isVideoUrl(url)) {
                    // hand video urls to the browser launcher
                    UiUtils.BrowserLauncher launcher = UiUtils.BrowserLauncher.forUrl(getActivity(),
                            url);
                    launcher.enableToolbar();
                    launcher.setShowTitle(true);
                    launcher.launch();
                    return true;
                }

				// Links in the app's own scheme, such as those rewritten from content HTML, go to
				// the browser launcher; a null scheme does not match.
				if (getString(R.string.appScheme).equalsIgnoreCase(uri.getScheme())) {
					UiUtils.BrowserLauncher.forUrl(getActivity(),
							url).launch();
					return true;
				}
				// Phone
                if (url.startsWith("tel:")) {
                    // tel: links open the dialer, using the dialPhoneTitle string.
                    UiUtils.startDialer(getActivity(), getString(R.string.dialPhoneTitle),
                            uri);
                    return true;
                }

                // Play Store app links are launched externally instead of loading in the page.
                if (url.startsWith("https://play.google.com/store/apps/details?id=")) {
                    UiUtils.BrowserLauncher customTab = UiUtils.BrowserLauncher.forUrl(getActivity(), url);
                    customTab.setExternal();
                    customTab.launch();
                    return true;
                }

                // Checks whether another app claims this exact host before it is loaded in the
                // page.
                Intent internalIntent = new Intent(Intent.ACTION_VIEW, uri);

                // open in an app whose filter handles this host
                ResolveInfo resolveInfo = parentActivity.getPackageManager().resolveActivity(internalIntent,
                        PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER);
                if (resolveInfo != null) {
                    IntentFilter intentFilter = resolveInfo.filter;
                    if (intentFilter != null && intentFilter.hasDataAuthority(uri)) {
                        parentActivity.startActivity(internalIntent);
                        return true;
                    }
                }

                // PDFs not already wrapped in the viewer are either downloaded, returning true, or
                // rewritten to the viewer URL and loaded below.
                if (url.contains(".pdf") && !url.contains("drive.google.com/viewerng/viewer?")) {
                    if (!SettingsKt.isWebviewOpenPdfInGoogleDriveEnabled()) {
                        UiUtils.downloadDocument(url, getActivity());
                        return true;
                    } else {
                        // use the Google Drive viewer
                        url = "https://drive.google.com/viewerng/viewer?embedded=true&url=" + Uri.encode(url);
                    }
                }

                // load the URL, at its top: a saved offset belongs to the page it was taken on
                scrollY = 0;
                // The page is loaded by hand after normalizing, so true is returned and the
                // WebView does not load the original URL too.
                view.loadUrl(UiUtils.normalizeUrl(url));
                return true;
			}
			// Returning false lets the WebView load the URL itself.
			return false;
		}
	}

	/**
	 * Web Progress Chrome Client
	 */
	private class WebProgressChromeClient extends WebChromeClient {

		/**
		 * The last progress value shown; 0 means the bar has not been shown yet.
		 */
		private int lastProgress = 0;

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			super.onProgressChanged(view, newProgress);

			// While the fragment's resumed flag is set, the bar is hidden and lastProgress is not
			// updated.
			if (WebContentFragment.this.resumed) {
				progressBar.setVisibility(View.GONE);
				return;
			}

			// Check last progress vs this to ensure it needs updating
			if (newProgress != lastProgress) {
				// Moving from 0 shows the bar: 0 to 35 shows it at 35, and a later 100 hides it.
				if (lastProgress == 0) {
					progressBar.setVisibility(View.VISIBLE);
				}

				// Update the progress of the Page
				if (newProgress < 100) {
					// Progress values below 100 update the bar; 100 hides it.
					progressBar.setProgress(newProgress);
				} else {
					progressBar.setVisibility(View.GONE);
				}

				// Store last progress
				lastProgress = newProgress;
			}
		}

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            // A previous request that never got a value gets null first, so the WebView is not
            // left waiting on it.
            if (WebContentFragment.this.filePathCallback != null) {
                WebContentFragment.this.filePathCallback.onReceiveValue(null);
                WebContentFragment.this.filePathCallback = null;
            }

            WebContentFragment.this.filePathCallback = filePathCallback;

            showFileChooser();
            // Returning true means the app shows the chooser itself and must answer the callback
            // later, with files or null.
            return true;
        }
    }

    /**
     * Pending file requests from the page; each is answered once, with files or null, and then
     * cleared.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private ValueCallback<Uri> fileUriCallback;

    /**
     * Gallery or camera chooser
     */
    private void showFileChooser() {
        // select camera, gallery or cancel
        final String[] fileOptions = new String[]{getString(R.string.chooserCamera),
                getString(R.string.chooserGallery), getString(R.string.chooserCancel)};

        // Items 0, 1 and 2 are camera, gallery and cancel, matched by onChooserOptionSelected.
        androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(requireActivity());
        alertDialogBuilder.setTitle(R.string.chooserTitle);
        // A tapped item goes to onChooserOptionSelected; cancelling goes to onChooserCancelled.
        alertDialogBuilder.setItems(fileOptions, (dialog, which) -> onChooserOptionSelected(dialog, which));
        alertDialogBuilder.setOnCancelListener(dialog -> onChooserCancelled(dialog));
        // The dialog is built on the activity, so this needs the fragment to be attached.
        alertDialogBuilder.show();
    }

    private void onChooserOptionSelected(DialogInterface dialog,
            int item) {
        switch (item) {
            // camera
            case 0:
                // Captures at once when the camera permission is held; otherwise it asks with code
                // 8 and onRequestPermissionsResult starts the capture.
                if (cameraPermission.hasPermissions()) {
                startCameraCapture();
            } else {
                cameraPermission.requestWithRationaleRes(
                        R.string.cameraRationale,
                        WebContentFragment.this,
                        8);
                }
                break;
            // gallery
            case 1:
                // request gallery
                if (storagePermission.hasPermissions()) {
                    // Opens the gallery with request code 1 when storage is granted; otherwise it
                    // asks with code 7.
                    ImageUtil.openGallery(WebContentFragment.this,
                            1);
                } else {
                    // display rationale
                    storagePermission.requestWithRationaleRes(
                            R.string.storageRationale,
                            WebContentFragment.this, 7);
                }
                break;
            default:
                // The cancel item cancels the dialog, which runs onChooserCancelled and answers
                // the callbacks with null.
                dialog.cancel();
                break;
        }
    }

    /**
     * Cancelled the dialog
     *
     * @param dialog the cancelled dialog
     */
    private void onChooserCancelled(DialogInterface dialog) {
        // Answers any waiting request with null, so the page can use its file input again.
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(null);
            filePathCallback = null;
        }

        if (fileUriCallback != null) {
            fileUriCallback.onReceiveValue(null);
            fileUriCallback = null;
        }
    }

    /**
     * The captured file as a "file:" URI string, returned when the capture result carries no data.
     */
    private String cameraFilePath;
    /**
     * Content URI of the capture file, used to revoke permissions once the result arrives.
     */
    private Uri cameraUri;

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // 13242: camera capture, 1: gallery pick
        if (requestCode == 13242 || requestCode == 1) {
            // A null intent, such as a cancelled capture, skips revokeUriPermissions.
            if (data != null) {
                // A null intent, such as a cancelled capture, skips revokeUriPermissions.
                UiUtils.revokeUriPermissions(data, cameraUri);
            }
            if (filePathCallback != null) {
                // RESULT_OK with a data URI returns that URI; RESULT_OK without data returns the
                // camera file, such as a capture that comes back with a null intent; any other
                // result code gives null.
                filePathCallback.onReceiveValue(resultCode == Activity.RESULT_OK
                        ? (data == null || data.getData() == null ?
                                (cameraFilePath == null ?
                                        null :
                                new Uri[]{Uri.parse(cameraFilePath)}) :
                        new Uri[]{Uri.parse(data.getDataString())})
                        : null);
                filePathCallback = null;
            } else if (fileUriCallback != null) {
                // Same mapping as above, but as a single Uri.
                Uri result = resultCode == Activity.RESULT_OK ?
                        (data == null || data.getData() == null ?
                                (cameraFilePath == null ?
                                        null :
                        Uri.parse(cameraFilePath)) :
                                Uri.parse(data.getDataString())) : null;
                // The single-file callback is answered and cleared.
                fileUriCallback.onReceiveValue(result);
                fileUriCallback = null;
            }
        }
    }

    /**
     * finish the navigation
     */
    private void finishHost() {
        // Called from the main-thread post after an external launch; it does nothing once the
        // fragment has detached.
        final Activity parentActivity = getActivity();
        if (parentActivity != null) {
            parentActivity.finish();
        }
    }
}
