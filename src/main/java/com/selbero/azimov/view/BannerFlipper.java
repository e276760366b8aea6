package com.selbero.azimov.view;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.answers.AdBannerImpressionEvent;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.model.Listing;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.settings.AppSettings;

import app.analytics.AnalyticsComponent;
import app.analytics.AnalyticsTrackUseCase;
import app.config.SettingsKt;
import app.component.shortcut.ProductManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class for animating the ad gallery.
 */
public class BannerFlipper extends ViewFlipper {
	
	/**
	 * Used both to load banner images and, from the click listener, to launch the banner link.
	 */
	final FragmentActivity activity;
	
	protected long period;
	
	/**
	 * Duration in milliseconds of the slide-in and slide-out animations.
	 */
	private long intervalDelay = 500;
	
	// helper to track the previous index
	// in case we wrap around
	protected int previousIndex = -1;
    /**
     * Starts at -1 so the first advance() lands on index 0. It is also the child view index of the
     * shown banner.
     */
    protected int currentIndex = -1;
    
    // subscription for the timer for the
    // banner change
    private io.reactivex.disposables.Disposable timer = io.reactivex.disposables.Disposables.disposed();

    // the items in this gallery
	protected List<Listing> items;
	
	// the analytics tracker
	final AnalyticsTrackUseCase eventBus;
	
	// helper flags
	private final boolean canAnimate;
	private final boolean canRefresh;
	
	/**
	 * One listener is shared by every banner view. It finds the banner through the index stored in
	 * the view tag.
	 */
	private final OnClickListener clickListener = new BannerClickListener(this);
	
	private BannerListener listener;
	
	public interface BannerListener {
		/**
		 * Called with the showing banner
		 * @param bannerFlipper
		 */
		void onBannerShown(View bannerFlipper);
	}

	/**
	 * The listener is assigned after the delegated constructor has already started loading the
	 * first banner. It is read only when a loaded bitmap is shown.
	 */
	public BannerFlipper(final Fragment fragment, final List<Listing> items, final long period, 
			BannerListener listener) {
		this(fragment, items, period);
		this.listener = listener;
	}
	
	/**
	 * Create the flipper
	 * @param fragment
	 * @param items
	 * @param period in millis
	 */
	public BannerFlipper(final Fragment fragment, final List<Listing> items, final long period) {
		super(fragment.getActivity());

		// store the activity
		// our interval in millis
		activity = fragment.getActivity();
		this.items = items;
		this.period = period;
		
		// helpers
		AppSettings appSettings = AppSettings.INDEPENDENT;
		// Hosts that implement ScreenHost supply their own settings; any other fragment uses the
		// independent settings.
		if (fragment instanceof ScreenHost) {
			appSettings = ((ScreenHost) fragment).getCallback();
		}
		
		// helper flags
		this.canAnimate = UiUtils.shouldUseLandscapeLayout(activity, appSettings);
		this.canRefresh = UiUtils.isTabletLayoutNotSlave(activity, appSettings);
		
		// grab the analytics tracker
		this.eventBus = ProductManager.getInstance().getComponent(AnalyticsComponent.class)
				.getAnalyticsTrackUseCase();
		
		// advance only if there is a banner to show
		if (items.size() > 0) {
			// The first advance moves -1 to 0 and leaves previousIndex at -1, so the first banner
			// appears without a transition or impression event.
			advance();
		}
	}
	
	private Animation createInAnimation() {
		// Slides in from one parent width to the right to its resting place.
		TranslateAnimation inAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 
				1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 
				0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		
		inAnimation.setDuration(intervalDelay);
		inAnimation.setInterpolator(new AccelerateInterpolator());
        
		return inAnimation;
	}	
	
	private Animation createOutAnimation() {
		// Slides out from its resting place to one parent width to the left.
		TranslateAnimation outAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_PARENT, 
				0.0f, TranslateAnimation.RELATIVE_TO_PARENT, -1.0f, TranslateAnimation.RELATIVE_TO_PARENT, 
				0.0f, TranslateAnimation.RELATIVE_TO_PARENT, 0.0f);
		
		outAnimation.setDuration(intervalDelay);
		outAnimation.setInterpolator(new AccelerateInterpolator());

		return outAnimation;
	}
	
	protected ImageView getCurrentBannerImageView() {
		// Views are created lazily, one per loaded banner, and tagged with their index. The click
		// listener reads that tag to pick the banner from items.
		if (currentIndex >= getChildCount()) {
			// create the view
			final ImageView view = new ResizableImageView(getContext(), null);

			// set the background color
			view.setBackgroundColor(ThemeUtils.getColor(getContext(), StringIds.COLOR_BLOCK_BACKGROUND));

			// add the click handler
			view.setOnClickListener(clickListener);
			
			// set the tag, we will use this
			// as the view index
			view.setTag(currentIndex);

			// add the view to the root
			addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			return view;
		} else {
			return (ImageView) getChildAt(currentIndex);
		}
	}

	/**
	 * Advance to the next banner
	 */
	protected void advance() {
		// compute the indexes
		previousIndex = currentIndex;
		// Wraps around, e.g. with 3 items the sequence is 0, 1, 2, 0, 1...
		currentIndex += 1;
		if (currentIndex >= items.size()) {
			currentIndex = 0;
		}
		
		// watch for a callback scenario here,
		// we have already loaded the image
		if (getChildCount() == items.size()) {
			// simply animate to the right page
			startTimer();
			animateTransition();
		} else {
			// create the view
			final Listing bannerModel = items.get(currentIndex);

			// load the banner image
			bannerModel.populateView(activity, canAnimate, canRefresh, (serial, 
					bitmap, isPlaceholder) -> 
				onImageLoaded(serial, bitmap, isPlaceholder));
		}
	}
	
	/**
	 * A null bitmap is dropped, so no view is created and the timer is not started on this path.
	 * isPlaceholder is ignored, so placeholder bitmaps are shown too.
	 */
	private void onImageLoaded(String serial, Bitmap bitmap, boolean isPlaceholder) {
		if (bitmap != null) {
			// View changes must happen on the UI thread, and the load callback may arrive on
			// another thread.
			UiUtils.runOnUiThread(() ->
				// update the view on the UI thread
				showBitmap(bitmap));
		}
	}
	
	// show a bitmap
	private void showBitmap(Bitmap bitmap) {
		// get the current view
		final ImageView currentView = getCurrentBannerImageView();

		// set the bitmap
		currentView.setImageBitmap(bitmap);
		
		// and animate
		animateTransition();
		// Showing the first image starts the periodic cycle. Later calls do nothing while a timer
		// is still live.
		startTimer();
		
		// Fires only when the banner at index 0 is shown.
		if (listener != null && currentIndex == 0) {
			listener.onBannerShown(this);
		}
	}
	
	// stop the timer
	public void dispose() {
		timer.dispose();
	}
	
	protected void startTimer() {
		// manage chaining the timer for future
		// images
		scheduleTimer();
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Fewer than two banners leaves nothing to rotate, so no timer is started on attach.
		if (items.size() < 2) {
			return;	
		}
		startTimer();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Disposed before detaching so that ticks cannot keep advancing a view that is off the
		// window.
		timer.dispose();
		
		try {
			// Exceptions from the parent detach are swallowed, and flipping is stopped instead.
			super.onDetachedFromWindow();
		} catch (Exception e) {
			// stop flipping if detaching fails
			stopFlipping();
		}
	}

	protected void animateTransition() {
		// nothing to transition 
		if (previousIndex == -1 || previousIndex == currentIndex) {
			return;
		}

		// Slide animations are set only when the config enables them; otherwise the flipper keeps
		// whatever in/out animations it already has.
		if (SettingsKt.isWhatsonBannerSliding()) {
			final Animation inAnimation = createInAnimation();
			setInAnimation(inAnimation);
			
			final Animation outAnimation = createOutAnimation();
			setOutAnimation(outAnimation);
		}
		
		// A forward step shows the next child. A wrap back to 0 jumps straight to the first child.
		if (previousIndex < currentIndex) {
			// normal case where we show the next item
			showNext();
		} else {
			// we have roundtripped back to the original
			// index, show back
			setDisplayedChild(0);
		}
		
		// track the banner view
		trackBannerView();		
	}
	
	
	// start the periodic banner timer
	public void scheduleTimer() {
		// only allow a single timer
		if (timer.isDisposed()) {
			// create the timer
			timer = io.reactivex.Observable
					.interval(period, period, TimeUnit.MILLISECONDS)
					.subscribeOn(io.reactivex.schedulers.Schedulers.computation())
					.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
					.subscribe(tick -> onTimerTick(tick),
							t -> LogUtil.logVerbose("AdGallery", t.getMessage()));
		}
	}
	
	// when the animation timer ticks
	private void onTimerTick(final Long tick) throws Exception {
		// wait until the image for the current banner has been loaded
		if (currentIndex >= getChildCount()) {
			return;
		}
		// advance the view
		advance();
	}

	public void trackBannerView() {
		// currentIndex must be a valid index into items when this is called.
		final Listing banner = items.get(currentIndex);
		final AdBannerImpressionEvent impressionEvent = new AdBannerImpressionEvent(banner);
		eventBus.track(impressionEvent, TicketRefreshFunction.INSTANCE);				
	}

	
}
