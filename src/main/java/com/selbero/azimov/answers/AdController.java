/*
 * Rotates banner ads through an ImageSwitcher. The constructor starts an asynchronous query that
 * picks banner serials for a page from the database and stores them in ads. startRotation sets
 * slide animations and schedules an interval stream. On each tick, while the visibility subject
 * holds false, the stream advances currentIndex, loads that listing's bitmap off the main thread,
 * shows it on the main thread and logs an impression. Clicking a shown image opens the listing's
 * description as a link and logs a click, and the view factory reports switcher height changes to
 * the weakly held IntCallback.
 */
package com.selbero.azimov.answers;

import android.content.Context;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import androidx.core.util.Pair;

import com.selbero.azimov.AnimIds;
import com.selbero.azimov.BoolIds;
import com.selbero.azimov.Controller;
import com.selbero.azimov.contracts.IntCallback;
import com.selbero.azimov.game.AnalyticsEvent;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.AdvertisingBanner;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.Listing;
import com.selbero.azimov.view.ResizableImageView;
import com.selbero.azimov.agenda.Callbacks;
import com.selbero.azimov.agenda.DbUtil;
import com.selbero.azimov.agenda.Database;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.QueryBuilder;
import com.selbero.azimov.agenda.UiUtils;

import app.analytics.AnalyticsComponent;
import app.analytics.AnalyticsTrackUseCase;
import app.config.SettingsKt;
import app.config.InfoConfig;
import app.component.shortcut.ProductManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.SQLException;

/**
 * Displays a list of ads in a rotation.
 */
public class AdController {

    /**
     * Used directly by the constructor path and ensureViewFactory, while startRotation and
     * stopRotation check it for null first.
     */
    protected final ImageSwitcher switcher;

    /**
     * Held weakly so this controller does not keep the height listener alive; the constructor
     * replaces this empty reference.
     */
    protected WeakReference<IntCallback> adListener = new WeakReference<>(null);

    /**
     * Replaced as a whole by onAdsLoaded and empty until the first load finishes, so rotation
     * ticks are skipped before then.
     */
    public ArrayList<Listing> ads = new ArrayList<>();
    /**
     * Index of the ad last handed out by nextAd; starts at 0 unless onAdsLoaded randomizes it.
     */
    private int currentIndex = 0;

    private ViewSwitcher.ViewFactory viewFactory;
    /**
     * The current interval stream; scheduleRotation disposes and replaces it, and stopRotation
     * disposes it.
     */
    private io.reactivex.disposables.Disposable rotationSubscription = null;
    /**
     * Holds the loadAds subscriptions, so stopRotation can cancel a query still in flight.
     */
    private CompositeDisposable disposables = new CompositeDisposable();
    /**
     * startRotation and resumeRotation push false, stopRotation and pauseRotation push true;
     * scheduleRotation pairs each tick with the latest value.
     */
    private io.reactivex.subjects.BehaviorSubject<Boolean> visibilitySubject = io.reactivex.subjects.BehaviorSubject.createDefault(false);

    private final AnalyticsTrackUseCase eventBus;
    protected final Context context;
    /**
     * True between startRotation and stopRotation; it keeps the timer from being scheduled twice
     * and makes pause and resume do nothing when stopped.
     */
    private boolean running = false;

    /**
     * Initializes a new instance of {@link AdController}.
     *
     * @param page     the page key
     * @param switcher the image switcher
     */
    public AdController(String page, ImageSwitcher switcher, IntCallback listener) {
        this.context = Controller.getAppContext();
        this.switcher = switcher;
        this.adListener = new WeakReference<>(listener);
        // Resolved once here; postAdClick and postAdShown send every event through this tracker.
        this.eventBus = ProductManager.getInstance().getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase();

        // load the page
        loadAds(page);

        // create a listener for animations
        hideSwitcherOnAnimationEnd();
    }

    /**
     * Returns the normalized string
     *
     * @param input String value
     * @return lower case
     */
    public static String normalizeKey(String input) {
        // Example: "Events" gives "events"; null or "" gives "empty", which isValidLink treats as
        // no page.
        return normalizeOrDefault(input, "empty");
    }

    /**
     * Lower-cases the input; when the input is null or empty it falls back to the lower-cased
     * default, and to "" when both are empty.
     */
    public static String normalizeOrDefault(String input, String defaultIfEmpty) {
        String output = "";
        if (!TextUtils.isEmpty(input)) {
            output = input.toLowerCase();
        } else if (!TextUtils.isEmpty(defaultIfEmpty)) {
            output = defaultIfEmpty.toLowerCase();
        }
        return output;
    }

    /**
     * Creates a stream to load the banner bitmap
     *
     * @param listing the ad
     * @return stream of the ad and its bitmap
     */
    private Observable<Pair<Listing, Bitmap>> loadBannerBitmap(final Listing listing) {
        // The stream is cold: fetchBitmap runs once per subscription, that is once per ad as
        // concatMap reaches it, and emits at most one pair before completing.
        return Observable.create(emitter -> fetchBitmap(listing, emitter));
    }

    /**
     * Create a animation
     *
     * @param duration in millis
     * @return animation
     */
    private Animation createEnterAnimation(long duration) {
        // Slides the new image in from the right: x starts one parent width to the right and ends
        // at 0, and y stays fixed.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1f, Animation.RELATIVE_TO_PARENT, 0f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        return animation;
    }

    /**
     * Filters page keys in loadAds: a page passes only if UiUtils.hasText accepts it and it is not
     * "empty" in any letter case.
     */
    private boolean isValidLink(String link) {
        return UiUtils.hasText(link) && !"empty".equalsIgnoreCase(link);
    }

    /**
     * Receives the query result on the main thread. With the randomizing setting on, the start
     * index is random in [0, size), and because nextAd increments before reading, the first ad
     * shown is the one after it: a start of 2 with 3 ads shows index 0 first.
     */
    private void onAdsLoaded(ArrayList ads) throws Exception {
        this.ads = ads;

        int adSize = ads.size();
        if (adSize > 0 && SettingsKt.isAdBannerStartingPositionRandomized()) {
            currentIndex = new Random().nextInt(adSize);
        }
        // make sure the factory has been created
        ensureViewFactory();
    }

    /**
     * Builds the factory only while viewFactory is null. ImageSwitcher creates its two child views
     * through setFactory, and a second call would try to add more children than a ViewSwitcher
     * allows.
     */
    private void ensureViewFactory() {
        if (viewFactory == null) {
            viewFactory = new ViewSwitcher.ViewFactory() {

                // Cap on each image's height: 100dp, converted to pixels when the factory is
                // created.
                private int maxHeight;

                {
                    maxHeight = UiUtils.dpToPx(100);
                }

                @Override
                public View makeView() {
                    ResizableImageView image = new ResizableImageView(context, null);

                    image.setMaxHeight(maxHeight);
                    image.setLayoutParams(
                            new FrameLayout.LayoutParams(
                                    ViewGroup.LayoutParams.MATCH_PARENT,
                                    ViewGroup.LayoutParams.WRAP_CONTENT));
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tag holds the listing set by showAd; a view that has not yet
                            // shown an ad has no Listing tag, so clicking it does nothing.
                            Object target = v.getTag();

                            if (target instanceof Listing) {
                                // fire it
                                onBannerClick((Listing) target);
                            }
                        }
                    });

                    return image;
                }
            };
            switcher.setFactory(viewFactory);

            // Reports the switcher's new pixel height whenever it differs from the previous
            // layout, for example 0 to 240 when the first banner appears; layouts with bottom <= 0
            // are ignored.
            switcher.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (bottom <= 0) {
                        return;
                    }

                    int newHeight = bottom - top;
                    int oldHeight = oldBottom - oldTop;
                    // notify the listener when the height changes
                    if (newHeight != oldHeight) {
                        // The listener is held weakly and may already be gone, in which case the
                        // height change is dropped.
                        IntCallback lcl = adListener.get();
                        if (lcl != null) {
                            lcl.accept(newHeight);
                        }
                    }
                }
            });
        }
    }

    /**
     * Chooses the image variant from the current orientation and the x-large screen flag, and lets
     * listing.populateView deliver the bitmap through the callback.
     */
    private void fetchBitmap(Listing listing, ObservableEmitter emitter) throws Exception {
        Configuration config = context.getResources().getConfiguration();
        boolean isLandscape = config.orientation == Configuration.ORIENTATION_LANDSCAPE;
        boolean isXLargeScreen = context.getResources().getBoolean(BoolIds.bool_screen_x_large);
        listing.populateView(context, isLandscape, isXLargeScreen, new Callbacks.ImageCallback() {
            @Override
            public void onImageLoaded(String source, Bitmap bitmap, boolean isDefault) {
                // A null bitmap or a disposed emitter emits no item, but onComplete is always
                // called so concatMap moves on to the next ad instead of waiting forever.
                if (!emitter.isDisposed()) {
                    // return the data
                    if (bitmap != null) {
                        emitter.onNext(new Pair<>(listing, bitmap));
                    }
                }
                emitter.onComplete();
            }
        });
    }

    /**
     * Create a animation
     *
     * @param duration in millis
     * @return animation
     */
    private Animation createExitAnimation(long duration) {
        // Slides the old image out to the left, from x 0 to minus one parent width.
        Animation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, -1f,
                Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f);
        animation.setDuration(duration);
        animation.setInterpolator(new AccelerateDecelerateInterpolator());
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // After the switch, getNextView is the view that just left, so clearing it
                // releases the old bitmap until showAd reuses that view.
                View v = switcher.getNextView();
                if (v instanceof ImageView) {
                    // purge the buffered image
                    ((ImageView) v).setImageDrawable(null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        return animation;
    }

    private void hideSwitcherOnAnimationEnd() {
        // append a listener to hide the view when the outer animation has finished
        Animation outer = AnimationUtils.loadAnimation(Controller.getAppContext(), AnimIds.fade_out_up);
        outer.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switcher.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Filter step in scheduleRotation; the tick value is ignored and ticks are dropped while ads
     * is empty.
     */
    private boolean hasAds(Boolean visible) throws Exception {
        return ads.size() > 0;
    }

    /**
     * Map step in scheduleRotation; the tick value is ignored.
     */
    private Listing nextAdAfterTick(Boolean visible) throws Exception {
        // grab the next ad
        return nextAd();
    }

    /**
     * Runs on the main thread for each loaded bitmap. With fewer than two ads, rotation stops
     * during the first display, so a single banner is shown once and stays. The tag is set on the
     * next view before setImageDrawable puts the drawable there and switches to it, so the click
     * handler finds the listing being shown.
     */
    private void showAd(Pair<Listing, Bitmap> datum) throws Exception {
        if (ads.size() < 2) {
            stopRotation();
        }
        switcher.getNextView().setTag(datum.first);
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), datum.second);
        switcher.setImageDrawable(drawable);

        // log the impression
        postAdShown(datum.first);
    }

    /**
     * Schedules the rotation
     *
     * @param duration in millis
     */
    private void scheduleRotation(long duration) {

        // cancel any running rotation
        if (rotationSubscription != null) {
            rotationSubscription.dispose();
        }

        // Ticks start at once and repeat every duration ms. withLatestFrom pairs each tick with
        // the latest visibilitySubject value, and only false passes, so pausing drops ticks
        // without stopping the timer. Bitmaps load on the io scheduler, and concatMap handles one
        // ad at a time in order. An error is logged and ends the stream until scheduleRotation
        // runs again.
        rotationSubscription = Observable.interval(0L, duration, TimeUnit.MILLISECONDS)
                .withLatestFrom(visibilitySubject, (tick, isVisible) -> isVisible)
                .filter(isVisible -> !isVisible)
                .filter(this::hasAds)
                .map(this::nextAdAfterTick)
                .observeOn(io.reactivex.schedulers.Schedulers.io())
                .concatMap(this::loadBannerBitmap)
                .subscribeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::showAd, throwable -> LogUtil.logVerbose("AdController", throwable.getMessage()));
    }

    /**
     * Click handler for {@link ImageView} view objects
     *
     * @param listing the advertisement
     */
    protected final void onBannerClick(Listing listing) {

        // load the target code
        String target = listing.getDescription();

        // Only a listing with a description is opened and counted in GameApi; the click event
        // below is posted either way.
        if (UiUtils.hasText(target)) {
            UiUtils.openLink(context, target);
            GameApi.getInstance().trackEvent(AnalyticsEvent.BANNER_CLICK);
        }

        postAdClick(listing);
    }

    /**
     * Publish analytics when a banner is clicked
     *
     * @param listing banner item
     */
    private void postAdClick(Listing listing) {
        AdBannerClickEvent event = new AdBannerClickEvent(listing);
        eventBus.track(event, AdMetricsFunction.INSTANCE);
    }

    /**
     * Publish analytics when a banner is shown
     *
     * @param listing banner item
     */
    private void postAdShown(Listing listing) {
        AdBannerImpressionEvent event = new AdBannerImpressionEvent(listing);
        eventBus.track(event, AdImpressionFunction.INSTANCE);
    }

    /**
     * Reads column 0 of each row as an int serial and wraps it in an AdvertisingBanner, so the
     * query must select the serial first. A missing database yields an empty list, and a
     * SQLException is logged and the rows read so far are returned. The cursor is closed in every
     * case.
     */
    private ArrayList<Listing> queryAds(String sql, String args[]) {
        ArrayList<Listing> list = new ArrayList<>();

        Cursor cursor = null;
        try {
            Database db = DatabaseProvider.getDatabase();
            if (db != null) {
                cursor = db.rawQuery(sql, args);
            }
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    AdvertisingBanner listing = new AdvertisingBanner(cursor.getInt(0));
                    list.add(listing);
                }
            }
        } catch (SQLException e) {
            LogUtil.logTaggedError("AdController", e.toString());
        } finally {
            DbUtil.closeCursor(cursor);
        }

        return list;
    }

    /**
     * Queries <code>advertising_banners</code> and returns a list of banner ads
     *
     * @return list of banner ads
     */
    private ArrayList<Listing> queryAllBanners() {
        // query the ads
        QueryBuilder.Builder queryBuilder = new QueryBuilder.Builder();
        queryBuilder.table("advertising_banners");
        // ?1 is bound to "banner"; a LIKE pattern without wildcards matches ad_type equal to
        // banner, ignoring ASCII case in SQLite.
        queryBuilder.where("ad_type LIKE ?1", "banner");

        // Falls back to serial order on databases whose advertising_banners table lacks
        // sort_order.
        if (Database.hasColumn(DatabaseProvider.getDatabase(), "advertising_banners", "sort_order")) {
            queryBuilder.orderBy("sort_order");
        } else {
            queryBuilder.orderBy("serial");
        }

        QueryBuilder query = queryBuilder.build();
        // load from DB
        return queryAds(query.getSql(), query.getArgs());
    }

    /**
     * Queries <code>advertising_banners</code> for a particular page and returns a
     * list of banner ads
     *
     * @param page the page
     * @return list of banner ads
     */
    private ArrayList<Listing> queryBannersForPage(String page) {
        // the events page shows all banners when there are no page links
        if ("events".equalsIgnoreCase(page)
                && (!Database.hasTable(DatabaseProvider.getDatabase(), "advertising_links")
                || DataObject.isTableEmpty("advertising_links"))) {
            return queryAllBanners();
        }

        String sql;
        // Returns only banners linked to this page in advertising_links, with the page bound as
        // the first argument and "banner" as the second. Rows are ordered by the link table's
        // sort_order when that column exists, and by serial otherwise.
        if (Database.hasColumn(DatabaseProvider.getDatabase(), "advertising_links", "sort_order")) {
            sql = "SELECT serial FROM advertising_banners "
                    + " JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? "
                    + "ORDER BY advertising_links.sort_order";
        } else {
            sql = "SELECT serial FROM advertising_banners "
                    + " JOIN advertising_links ON serial = serial_ref AND page = ? WHERE ad_type LIKE ? "
                    + "ORDER BY serial";
        }

        return queryAds(sql, new String[]{page, "banner"});
    }

    /**
     * Gets the next ad
     *
     * @return the next ad
     */
    private Listing nextAd() {
        // Advances before reading, so currentIndex names the ad last returned, and wraps to 0 past
        // the end: with 3 ads starting at 0 it yields 1, 2, 0, 1. The only caller is
        // nextAdAfterTick, which runs after the hasAds filter.
        currentIndex++;

        if (currentIndex >= ads.size()) {
            currentIndex = 0;
        }

        return ads.get(currentIndex);
    }

    /**
     * Loads the ads for a page
     *
     * @param page the page
     */
    public void loadAds(final String page) {
        // An invalid page key ends the Maybe empty, so onAdsLoaded never runs and ads keeps its
        // previous list. The query runs on the io scheduler and the result is applied on the main
        // thread.
        disposables.add(io.reactivex.Maybe.just(page)
                .filter(this::isValidLink)
                .map(this::queryBannersForPage)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(this::onAdsLoaded, throwable -> LogUtil.logVerbose("AdController", throwable.getMessage())));
    }

    /**
     * Does nothing unless startRotation has run and stopRotation has not; pushing false lets the
     * next tick show an ad again.
     */
    public void resumeRotation() {
        if (running) {
            visibilitySubject.onNext(false);
        }
    }

    /**
     * Pushing true makes scheduleRotation drop ticks while the timer keeps running, so
     * resumeRotation needs no rescheduling.
     */
    public void pauseRotation() {
        if (running) {
            visibilitySubject.onNext(true);
        }
    }

    public void startRotation() {
        // False is pushed even when the rotation is already running, so calling startRotation
        // again also resumes a paused rotation.
        visibilitySubject.onNext(false);
        if (!running) {
            running = true;
            // determine how long to wait
            long animTime = TimeUnit.SECONDS.toMillis(SettingsKt.getWhatsonBannerAnimationSec());

            if (switcher != null) {
                // don't animate the first view
                switcher.setAnimateFirstView(false);

                // animate the new view
                switcher.setInAnimation(createEnterAnimation(animTime));
                // animate the old view
                switcher.setOutAnimation(createExitAnimation(animTime));
            }

            // start the rotation
            long oneSecond = TimeUnit.SECONDS.toMillis(InfoConfig.getBannerAdDurationSecs()) + animTime;
            // The period is display time plus animation time, so the slide does not shorten the
            // display: a 5 s duration and a 1 s animation give 6000 ms between ticks.
            scheduleRotation(oneSecond);
        }
    }

    public void stopRotation() {
        // True is pushed even when not running, so any pending tick is dropped. Clearing
        // disposables also cancels a loadAds query still in flight, which leaves ads unchanged.
        visibilitySubject.onNext(true);
        if (running) {
            running = false;
            if (switcher != null) {
                // remove all animations
                switcher.setInAnimation(null);
                switcher.setOutAnimation(null);
            }
            if (rotationSubscription != null) {
                rotationSubscription.dispose();
            }
            disposables.clear();
        }
    }
}
