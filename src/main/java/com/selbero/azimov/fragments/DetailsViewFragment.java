package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.selbero.azimov.Controller;
import com.selbero.azimov.DualPanelActivity;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.Layouts;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.Strings;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.answers.AudioPlayerController;
import com.selbero.azimov.answers.DialogPresenter;
import com.selbero.azimov.agenda.BottomBarFinder;
import com.selbero.azimov.agenda.CustomFontManager;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.agenda.PagerTabStyler;
import com.selbero.azimov.agenda.ParseUtils;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.updates.EventDetailScreenView;
import com.selbero.azimov.agenda.updates.ScreenViewTracker;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.contracts.AppPreferences;
import com.selbero.azimov.contracts.CursorItem;
import com.selbero.azimov.contracts.HeaderSetup;
import com.selbero.azimov.contracts.SectionList;
import com.selbero.azimov.contracts.SectionedPage;
import com.selbero.azimov.contracts.TabHost;
import com.selbero.azimov.model.DataObject;
import com.selbero.azimov.model.DatabaseProvider;
import com.selbero.azimov.model.DefaultSectionAdapter;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.events.pager.RefreshPagerTitlesEvent;
import com.selbero.azimov.section.HeaderSection;
import com.selbero.azimov.schedule.RankHolder;
import com.selbero.azimov.schedule.RefreshSectionsEvent;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.SocialNetwork;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.view.BottomBarView;
import com.selbero.azimov.view.PagerSlidingTabStrip;
import com.selbero.azimov.view.ObservableScrollView;
import com.selbero.azimov.view.AlphaForegroundColorSpan;

import app.config.SettingsKt;
import app.component.shortcut.ProductManager;
import app.detail.DetailFeatureApi;
import common.core.layout.LayoutObserver;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Details screen showing a header and a pager of sections.
 */
public class DetailsViewFragment extends BaseFragment implements TabHost {

    /**
     * Provides the details presenter
     */
    protected DetailFeatureApi componentManager;

    /**
     * Pager holding the section pages
     */
    private ViewPager viewPager;

    /**
     * The tab strip
     */
    private PagerSlidingTabStrip tabStrip;

    /**
     * A cover photo
     */
    private ImageView headerImage;

    /**
     * The top level inner frame containing the layout for
     * the cover photo if any
     */
    private View headerView;

    /**
     * The height of the header
     */
    private int headerHeight;

    /**
     * The tabs container, hidden when there is a single section
     */
    private View tabsView;

    /**
     * The container the header view is added to
     */
    private ViewGroup contentContainer;

    /**
     * The view for the toolbar
     */
    private View toolbarView;

    /**
     * Hidden unless the transparent action bar title is used
     */
    private View shareView;

    /**
     * The details presenter
     */
    private SectionedPage detailsDelegate;

    /**
     * A section adapter for the different pages we are going to be rendering
     */
    private SectionList sectionAdapter;

    /**
     * Pre-draw listener for setting up the pager
     */
    private ViewTreeObserver.OnPreDrawListener preDrawListener;

    /**
     * PagerAdapter, the internals for managing our pager
     */
    private PagerAdapter pagerAdapter;

    /**
     * Whether we need a refresh in the resume or not
     */
    public static boolean needsRefresh;

    /**
     * Whether the sections of the event have been loaded or not
     */
    private final AtomicBoolean sectionsLoaded = new AtomicBoolean();

    /**
     * Handler for posting work on the main thread
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Camera permission checker
     */
    private final PermissionManager cameraPermission =
            new PermissionManager(Manifest.permission.CAMERA);

    /**
     * Storage permission checker
     */
    private final PermissionManager storagePermission =
            new PermissionManager(Manifest.permission.WRITE_EXTERNAL_STORAGE);

    /**
     * Whether the title is visible, as reported by the layout observer
     */
    private boolean headerExpanded;

    /**
     * The layout observer reporting the title visibility
     */
    private LayoutObserver scrollObserver;

    /**
     * Temporary image file taken from the camera
     */
    private File tempImageFile;

    /**
     * Call back for updating the data
     *
     * @param event the update event
     */
    @Subscribe
    public void refreshSections(RefreshSectionsEvent event) {
        // reload the details
        reloadDetails();

    }

    @Override
    public void reload() {
        getBottomBar().setVisibility(View.VISIBLE);
    }

    @Override
    public IBinder getToken() {
        View view = getView();
        // Null when there is no view.
        if (view == null){
            return null;
        }
        return view.getWindowToken();
    }

    @Override
    public AppSettings getCallback() {
        return AppSettings.SLAVE;
    }

    protected boolean usesOverlayToolbar() {
        return false;
    }

    /**
     * Post the toolbar update task
     */
    private void postToolbarUpdate() {

        mainHandler.post(this::applyToolbarStyle);

    }

    /**
     * Set a blurred background
     *
     * @param cursorItem the the item to set the blurred background
     */
    private void loadBlurredBackground(final CursorItem cursorItem) {

        // check if we can set the blurred background
        if (!SettingsKt.isDetailsBlurredBgEnabled()) {
            // With the blurred background setting off, the header keeps its themed background.
            return;
        }

        // pick the big picture when the extras ask for it
        boolean bigUrl = cursorItem.getExtras().optString(
                "blur_picture_big", "0").equals("1");
        // Only the extra value "1" selects the summary URL. Anything else, including a missing
        // extra, selects description2.
        String url = getProfileImageUrl(bigUrl);

        // ok, set up now
        if (UiUtils.hasText(url)) {
            // Held weakly so a slow load does not keep the header view alive.
            WeakReference<View> viewRef = new WeakReference<>(headerView);
            ImageUtil.UrlBitmapLoader bitmapLoader = ImageUtil.UrlBitmapLoader
                    .create(url,
                            (u, b, fromCache) -> setBlurredImage(viewRef, url, u, b, fromCache)
                    );
            // The loader uses the header's measured size, which is 0 in both directions before the
            // first layout.
            bitmapLoader.setSize(headerView.getMeasuredWidth(),
                    headerView.getMeasuredHeight());
            bitmapLoader.load();
        }

    }

    /**
     * Observe the layout
     *
     * @param rootView the root view
     */
    private void observeLayout(final View rootView) {

        LayoutObserver.Callback callback =
                this::onTitleVisibilityChanged;
        if (rootView.getViewTreeObserver() != null) {
            scrollObserver = new LayoutObserver(rootView,
                    requireActivity(),
                    callback);
        }
    }

    /**
     * A callback for the scrolling
     */
    @Subscribe
    public void onScrollChanged(RankHolder rankHolder) {

        // prevent changes while we are in between pages or expanded
        if (viewPager.getCurrentItem() != 0) {
            // Only the first page drives the header. On other pages the header stays where the
            // page change left it, and scrolling is ignored while the layout observer reports the
            // title visible.
            return;
        }
        if (headerExpanded) {
            return;
        }

        int overscrollRange = getHeaderOffset();
        // The header moves up one pixel for each pixel the first page scrolls. It is kept between
        // the header offset (fully raised) and zero (at rest).
        int translation =
                -rankHolder.getRank();

        // clamp it on the bottom
        translation = ParseUtils.clampInt(translation, overscrollRange, 0);

        headerView.setTranslationY(translation);

        // update the alpha level
        float ratio = headerView.getTranslationY()
                / (float) overscrollRange;
        // The ratio is how far the header has risen, from 0 at rest to 1 when fully raised. Both
        // values are negative, so -200 / -504 gives about 0.40, and the content alpha set below
        // becomes about 0.60.
        ratio = ParseUtils.clamp(ratio, 0, 1);
        contentContainer.setAlpha(1 - ratio);

        // and the alpha level for the title, only when not expanded
        if (!headerExpanded) {
            // The title stays transparent until the header has risen past 80% and then fades in
            // over the last fifth. A ratio of 0.9 gives 5 * 0.9 - 4 = 0.5, and a ratio of 0.4
            // gives a negative value that is clamped to 0.
            float alpha =
                    ParseUtils.clamp(5 * ratio - 4, 0, 1);
            updateTitleAlpha(alpha);
        }

    }

    /**
     * Respond to the title visibility change
     *
     * @param visible whether the title is visible or not
     */
    private void onTitleVisibilityChanged(boolean visible) {
        if (visible) {

            // reset to the original if needed
            if (!headerExpanded) {
                updateTitleAlpha(1.0f);
            }
        }

        headerExpanded = visible;

    }

    /**
     * Callback when the sections have been loaded
     */
    private void onSectionsLoaded() {

        // Returns early when getActivity() is null. The header views are built first, then the flag and the
        // toolbar are updated, and the menu is rebuilt last so it sees the loaded presenter.
        if (getActivity() == null) {
            return;
        }

        // set up the views now
        setupHeaderViews();

        // ok, update the title now
        sectionsLoaded.set(true);

        // and post the new toolbar style
        postToolbarUpdate();

        // and the action bar may have also changed
        getActivity().invalidateOptionsMenu();

    }

    /**
     * Show the upload error dialog
     */
    private void showErrorDialog() {

        // show an error dialog
        new AlertDialog.Builder(getActivity())
                .setMessage(Strings.uploadFailed)
                .setNeutralButton(Strings.ok,
                        (dialogInterface, i) -> dialogInterface.dismiss()).create().show();

    }

    /**
     * Handle a picked or captured image
     *
     * @param requestCode the origin request
     */
    private void handleImageResult(int requestCode, Intent data,
                                  int resultCode) {
        // when we obtain a picture from storage
        if (requestCode == 1223 && data != null) {
            // For the picker result, only the presence of data is checked, not the result code. A
            // gallery file path is decoded directly. Otherwise the Uri is decoded, and a cache
            // copy is written only when storage write permission is held; without that permission
            // the path stays null.
            Uri selectedImage = data.getData();

            // resolve the gallery path
            pendingImagePath = ImageUtil.getGalleryPath(selectedImage);
            if (pendingImagePath != null) {

                // decode the file
                pendingBitmap = ImageUtil.decodeFileToScreen(new File(pendingImagePath));
            } else {

                // try with the data
                pendingBitmap = ImageUtil.decodeUriToScreen(selectedImage);

                // check permissions
                if (androidx.core.content.ContextCompat.checkSelfPermission(requireActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    storagePermission.showDeniedResults(
                            new int[]{PackageManager.PERMISSION_DENIED}, getActivity());
                } else {
                    // drop it in cache
                    pendingImagePath = ImageUtil.saveBitmap(pendingBitmap);
                }
            }

            // and upload it
            uploadImage();

            // picture taken with the camera
        } else if (requestCode == 13242
                && resultCode == Activity.RESULT_OK) {

            // create and scale the image
            if (tempImageFile != null) {
                try {
                    // Decoding may throw IllegalArgumentException. It is logged and the upload is
                    // skipped.
                    pendingBitmap = ImageUtil.decodeFileToScreen(tempImageFile);

                    // and round it if possible
                    if (pendingBitmap != null && pendingBitmap.getHeight() > pendingBitmap.getWidth()) {
                        // Only portrait images (taller than wide) are rounded; square and
                        // landscape images are kept as they are.
                        pendingBitmap = ImageUtil.toRoundedBitmap(pendingBitmap);
                    }

                    // cache path
                    pendingImagePath = tempImageFile.getPath();

                    // and upload the image now
                    uploadImage();
                } catch (IllegalArgumentException iae) {
                    LogUtil.logVerbose("DetailsView_Fragment", iae.getMessage());
                }

            }
        }
    }

    /**
     * Whether the transparent action bar title is handled by this fragment
     *
     * @return true if it is, false otherwise
     */
    private boolean isDualPaneMode() {
        // True only when getActivity() is present, the fragment is not embedded and the transparent action
        // bar setting is on. The title alpha and the share view depend on it.
        return getActivity() != null && !isSideSlave()
                && SettingsKt.isDetailsTransparentActionBarEnabled();
    }

    /**
     * Apply the toolbar style
     */
    private void applyToolbarStyle() {
        final View view = toolbarView;
        ThemeUtils.DrawableBuilder drawableBuilder = ThemeUtils.DrawableBuilder
                .with(Controller.getAppContext());
        drawableBuilder.resource(StringIds.toolbarBackground);

        // set the background
        ViewUtils.setBackground(view, drawableBuilder.get());
    }

    /**
     * Hand the controller for the view and the activity to the base fragment
     */
    private void openInitialPage() {
        addLifecycle(new AudioPlayerController(getView(), getActivity()));
    }

    /**
     * Set up the pager
     */
    private synchronized void setupPager() {

        // which makes sure that we apply the correct button style
        tabStrip.setAllCaps(
                ThemeUtils.DimenBuilder.with(getAppContext())
                        .resource(Fonts.tabAllCaps).get() == 1);

        // set the adapter
        pagerAdapter = createPagerAdapter();
        viewPager.setAdapter(pagerAdapter);

        // check the pager count
        if (pagerAdapter.getCount() < 2) {
            // With fewer than two pages the tab strip is hidden and no page listener is set. Page
            // changes then never collapse or expand the header.
            tabStrip.setVisibility(View.GONE);
        } else {
            // apply the styles now
            PagerTabStyler.applyTabStyle(tabStrip, "details_");

            tabStrip.setViewPager(viewPager);
            tabStrip.setOnPageChangeListener(
                    new ViewPager.OnPageChangeListener() {

                        @Override
                        public void onPageScrollStateChanged(int position) {

                        }

                        @Override
                        public void onPageScrolled(int position,
                                                       float positionOffset,
                                                       int positionOffsetPixels) {

                        }

                        @Override
                        public void onPageSelected(int position) {

                            // contract the card if we are not on the first list
                            if (position > 0) {
                                // Leaving the first page raises the header. Returning to it lowers
                                // the header again if the first page's content is long enough.
                                collapseHeader();
                            } else {
                                expandHeader();
                            }

                            // update the section at this point
                            sectionAdapter.removeAt(position);
                        }
                    });
        }

        // set the tab strip to expands
        tabStrip.setShouldExpand(true);

        // check the page we want to open
        int index = 0;
        NavigationRequest r = getRequest();
        if (r != null) {
            final String subKey = r.getSubKey();
            // Only sub keys made of digits are looked up. Any index that is not above zero falls
            // back to the first section.
            if (!TextUtils.isEmpty(subKey)
                    && TextUtils.isDigitsOnly(subKey)) {

                // navigate to the sub-page
                index = sectionAdapter.indexOfKey(subKey);

            }
        }

        // check the item
        if (index > 0) {
            viewPager.setCurrentItem(index);
        } else{
            // otherwise use the first section
            sectionAdapter.removeAt(0);
        }
    }

    /**
     * Expand the card if needed
     */
    private void expandHeader() {
        if (sectionAdapter.getViewAt(0) instanceof ObservableScrollView) {
            ObservableScrollView scrollView = (ObservableScrollView) sectionAdapter.getViewAt(0);
            // The header animates down only when the first page is an ObservableScrollView whose
            // content is not shorter and the header is currently raised.
            if (!scrollView.isContentShorter() && headerView.getTranslationY() < 0) {
                headerView.animate()
                        .translationY(0)
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();
                contentContainer.animate().alpha(1)
                        .setDuration(300)
                        .setInterpolator(new AccelerateInterpolator())
                        .start();

                updateTitleAlpha(0.0f);
            }
        }
    }

    /**
     * Restore the header position
     */
    private void restoreHeaderPosition() {

        // open the correct position
        if (viewPager != null && viewPager.getCurrentItem() > 0) {
            // When the pager opens past the first page, the header starts fully raised, without
            // animation.
            headerView.setTranslationY(getHeaderOffset());
            contentContainer.setAlpha(0.0f);
            resetHeaderScroll();
            updateTitleAlpha(1.0f);
        }

    }

    /**
     * Contract the card if needed
     */
    private void collapseHeader() {
        headerView.animate()
                .translationY(getHeaderOffset())
                .setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();
        contentContainer.animate().alpha(0).setDuration(300)
                .setInterpolator(new AccelerateInterpolator())
                .start();

        // reset the scrolling
        resetHeaderScroll();
        updateTitleAlpha(1.0f);
    }

    /**
     * Set the title with the given alpha factor
     *
     * @param alpha the alpha factor, between zero and one
     */
    private void updateTitleAlpha(float alpha) {
        if (isDualPaneMode()) {

            // figure out the title we have to use now
            CharSequence title = getTitle();
            // Without a title the action bar is left untouched.
            if (title == null){
                return;
            }

            // style the title
            int fontId = getResources().getInteger(Fonts.titleFont);
            SpannableStringBuilder spanned = CustomFontManager.getInstance(getAppContext())
                    .styleText(title, fontId);

            // set the span on the total length
            int iRes = ThemeUtils.resolveColor(getAppContext(),
                    StringIds.titleColor);
            AlphaForegroundColorSpan span =
                    new AlphaForegroundColorSpan(iRes);
            span.setAlpha(alpha);

            // The span covers the whole title, so the alpha applies to every character.
            spanned.setSpan(span, 0, spanned.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // update the action bar title
            androidx.appcompat.app.ActionBar actionBar = getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(spanned);
            }

        }
    }

    /**
     * Create the pager adapter
     */
    private PagerAdapter createPagerAdapter() {
        return new DetailsPagerAdapter(this);
    }

    /**
     * Set up the header views once the sections are loaded
     */
    private void setupHeaderViews() {
        if (getView() == null) {
            return;
        }

        // no tabs for a single section
        if (sectionAdapter.getCount() < 2) {
            tabsView.setVisibility(View.GONE);
        }
        if (!isDualPaneMode()) {
            shareView.setVisibility(View.GONE);
        }

        // set the header background
        final View header = headerView;
        ThemeUtils.DrawableBuilder drawableBuilder = ThemeUtils.DrawableBuilder
                .with(getActivity());
        drawableBuilder.resource(StringIds.headerBackground);
        header.setBackground(drawableBuilder.get());

        final CursorItem item = detailsDelegate.getDataAdapter();
        if (item != null) {

            // a camera picture is still pending
            if (tempImageFile != null) {
                // A camera picture restored from saved state is decoded on the serial executor and
                // shown on the header again.
                AppExecutors.getSerial().execute(this::loadTempImage);
            }

            // add the header view
            View view = item.createView(contentContainer);
            // Index 1 places the header after the container's first child. The container must
            // already hold at least one child, or addView throws.
            contentContainer.addView(view, 1);
            loadBlurredBackground(item);
            if (item instanceof HeaderSetup) {
                HeaderSetup setup = (HeaderSetup) item;
                setup.initViews();
                setup.initListeners();
            }
        }
        // The listener is added only after the sections have loaded, so the pager is built from
        // the loaded section count. onDestroy removes it if it never fired.
        headerView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
    }

    /**
     * Load the temporary image
     */
    private void loadTempImage() {

        Bitmap bitmap =
                ImageUtil.decodeFileToScreen(tempImageFile);

        // set it on the header
        setBitmapOnMainThread(bitmap);

        // and blur it in the background
        cacheImage(tempImageFile.getPath(), bitmap);

    }

    /**
     * A pending bitmap that should be set on the details
     */
    private Bitmap pendingBitmap;

    /**
     * A pending image path
     */
    private String pendingImagePath;

    /**
     * Cache the image, by running the blurring stuff in the background
     *
     * @param key    the key
     * @param bitmap the bitmap
     */
    private void cacheImage(String key, Bitmap bitmap) {

        // The blur runs only when there is a bitmap, a header data adapter and the blurred
        // background setting is on. The work goes to the disk executor.
        final HeaderSection dataAdapter =
                detailsDelegate.getDataAdapter();

        // start the blur thread
        if (bitmap != null
                && dataAdapter != null
                && SettingsKt.isDetailsBlurredBgEnabled()) {

            // execute the blur operation in the background
            AppExecutors.getDisk().execute(
                    buildBlurTask(key, bitmap,
                            Controller.getAppContext()));

        }

    }

    /**
     * Set the blurred image for the header
     *
     * @param viewRef    the associated root view ref
     * @param fromCache  whether this is form the cache or not
     * @param resultBmp  the result bitmap
     * @param resultPath the result path
     * @param initialKey the requested url
     */
    private void setBlurredImage(WeakReference<View> viewRef, String initialKey,
                                 String resultPath, Bitmap resultBmp,
                                 boolean fromCache) {

        // get the view
        final View view = viewRef.get();

        // nothing to do without a bitmap or a view
        if (resultBmp == null || view == null) {
            return;
        }

        // check that we haven't swipped out
        if (getActivity() == null) {
            return;
        }

        // try blurring the image
        Runnable runnable = buildBlurTask(resultPath, resultBmp,
                Controller.getAppContext());

        // run it directly when cached, otherwise in the background
        if (fromCache) {
            // A cached bitmap is blurred directly on the calling thread; a freshly loaded one is
            // blurred on the disk executor.
            runnable.run();
        } else {
            AppExecutors.getDisk().execute(runnable);
        }

    }

    private void setBitmapOnMainThread(final Bitmap bitmap) {
        Runnable r = () -> applyBitmapToHeader(bitmap);
        // first, set the run on screen
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The runnable is posted when called off the main looper and run inline otherwise, so
            // header updates always happen on the main thread.
            Handler mainThreadHandler =
                    new Handler(Looper.getMainLooper());
            mainThreadHandler.post(r);
        } else {
            r.run();
        }
    }

    /**
     * Apply the bitmap to the header
     *
     * @param finalBitmap the final bitmap
     */
    private void applyBitmapToHeader(Bitmap finalBitmap) {
        // After teardown the delegate is null, so a refresh event is posted instead of touching
        // the header.
        if (detailsDelegate == null) {
            MainThreadBus.post(new RefreshSectionsEvent());
            return;
        }

        final HeaderSection dataAdapter =
                detailsDelegate.getDataAdapter();
        if (dataAdapter != null) {
            dataAdapter.setCoverBitmap(finalBitmap);
        }
    }

    private void uploadImage() {

        // Nothing happens when decoding gave no bitmap. The order is: show the bitmap on the
        // header first, then start the blur, then upload.
        if (pendingBitmap != null) {

            // first, set the run on screen
            setBitmapOnMainThread(pendingBitmap);

            // and blur it afterwards
            cacheImage(pendingImagePath, pendingBitmap);

            // upload the image
            AttendeeApi.getInstance().requestWithCallback(pendingImagePath,
                    this::onImageUploadResult);

        }

    }

    /**
     * When an image has been uploaded with the given result
     *
     * @param result the result
     */
    private void onImageUploadResult(Boolean result) {
        if (getActivity() == null) {
            return;
        }
        // A null result counts as a failure. On success the temporary file is deleted and cleared,
        // so the saved state no longer restores it.
        if (result != null && result) {
            // delete the temporary file
            if (tempImageFile != null) {
                tempImageFile.delete();
                tempImageFile = null;
            }
        } else {
            // show the error
            UiUtils.runOnUiThread(this::showErrorDialog);
        }
    }

    /**
     * Reset the header scroll to what it should be
     */
    private void resetHeaderScroll() {

        View scrollView = sectionAdapter.getViewAt(0);
        // The horizontal scroll is kept. The vertical scroll becomes -offset, so the first page is
        // scrolled exactly as far as the header rises, for example 504 px.
        if (scrollView instanceof ObservableScrollView) {
            ((ObservableScrollView) scrollView)
                    .scrollTo(
                            ((ObservableScrollView) scrollView).getScrollX(),
                            -getHeaderOffset());

        }

    }

    /**
     * Get the profile image URL
     *
     * @param bigUrl true to return the big url, false otherwise
     * @return the url
     */
    private String getProfileImageUrl(boolean bigUrl) {

        // get the associated model
        DataObject item = detailsDelegate.getModel();

        if (bigUrl) {
            return item.getSummary();
        } else {
            return item.getDescription2();
        }
    }

    /**
     * Build the blur task for the given bitmap
     *
     * @param initialKey the initial key, which is used for the caching
     * @param bitmap     the bitmap to blur
     * @return the blurring task
     */
    private Runnable buildBlurTask(final String initialKey,
                                   final Bitmap bitmap, final Context context) {

        // weak references
        final WeakReference<View> viewRef =
                new WeakReference<>(headerView);

        final WeakReference<ImageView> headerRef =
                new WeakReference<>(headerImage);

        // The views are held weakly and read again on the UI thread, so a destroyed screen is
        // skipped rather than updated. The theme values are read on the worker thread.
        return () -> {

            // get the blur radius
            Integer blurRadius = ThemeUtils.DimenBuilder
                    .with(context)
                    .resource(Fonts.blurRadius)
                    .get();
            Integer alpha = ThemeUtils.DimenBuilder
                    .with(context)
                    .resource(Fonts.blurAlpha)
                    .get();

            // now blur the image
            Bitmap blurredBitmap = ImageUtil
                    .blurBitmap(context,
                            bitmap,
                            initialKey,
                            blurRadius);

            // get the background color
            Integer backgroundColor = ThemeUtils.ColorBuilder.with(context)
                    .resource(StringIds.headerBackgroundColor).get();

            // check it's valid
            if (blurredBitmap == null || blurredBitmap.isRecycled()) {

                // When blurring gave no usable bitmap, the header falls back to the plain
                // background color.
                UiUtils.runOnUiThread(() -> {
                    // get the root view and exit
                    View view = viewRef.get();
                    if (view != null && backgroundColor != null) {
                        view.setBackgroundColor(backgroundColor);
                    }
                });
            } else {
                final Bitmap finalBlurBitmap = blurredBitmap;

                // do the UI operations on the UI thread
                UiUtils.runOnUiThread(() -> {

                    // return if the views are gone
                    View headerView = viewRef.get();
                    ImageView headerImage = headerRef.get();
                    if (headerView == null
                            || headerImage == null) {
                        return;
                    }

                    if (backgroundColor != null) {
                        headerView.setBackgroundColor(backgroundColor);
                    }

                    // set up the image
                    BitmapDrawable coverDrawable
                            = new BitmapDrawable(context
                            .getResources(), finalBlurBitmap);
                    // BitmapDrawable alpha runs from 0 to 255 and is taken from the theme. The
                    // layout params below keep the image's current height, so the new drawable
                    // does not resize it.
                    coverDrawable.setAlpha(alpha);

                    // set up the layout params now
                    FrameLayout.LayoutParams layoutParams
                            = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            headerImage.getHeight());

                    // set the image to use the blur bitmap
                    headerImage.setLayoutParams(layoutParams);
                    headerImage.setImageDrawable(coverDrawable);
                });
            }
        };

    }


    /**
     * Get the header offset, this represents the number of pixels that the fragment will be raised in order
     * to join the fragment with the tab strip
     *
     * @return the offset
     */
    private int getHeaderOffset() {

        // add the tab strip
        androidx.appcompat.app.ActionBar actionBar = getActionBar();
        // The action bar height counts only in dual pane mode, and it is 0 when there is no action
        // bar.
        int actionBarSize = actionBar == null ? 0
                : actionBar.getHeight();
        // A hidden tab strip (a single section) reserves no room, so the header can rise by its
        // full height.
        int tabStripSize = tabStrip.isShown() ?
                UiUtils.dpToPx(48) : 0;
        // The result is negative: the header rises by its height minus what must stay visible. For
        // a 600 px header, a shown 48 dp tab strip at density 2 (96 px) and no dual pane mode,
        // this gives -600 + 0 + 96 = -504.
        return -headerHeight + (isDualPaneMode() ? actionBarSize : 0) + tabStripSize;

    }

    @Override
    public WeakReference<Fragment> getFragmentRef() {
        return new WeakReference<>(this);
    }

    /**
     * Reload the details
     */
    private synchronized void reloadDetails() {

        // set up the background
        if (detailsDelegate.getDataAdapter() != null) {
            loadBlurredBackground(detailsDelegate.getDataAdapter());
        }

        // and the overall
        detailsDelegate.onStart();
        sectionAdapter.setItems(detailsDelegate
                .getSections());

    }

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // when we have to retrieve a new picture
            case 63:
                // The result code of request 63 selects the action: image picker, camera, social
                // profile update or clearing the pictures.
                if (resultCode == 24525) {
                    // check permissions
                    if (storagePermission.hasPermissions()) {
                        ImageUtil
                                .startImagePicker(this,
                                        1223);
                    } else {
                        storagePermission.requestWithRationaleRes(
                                Strings.storageRationale,
                                this,
                                7);
                    }

                    // and take from the camera
                } else if (resultCode == 644) {
                    // check permissions
                    if (cameraPermission.hasPermissions()) {
                        pickImageFromCamera();
                    } else {
                        // Without camera permission, both camera (8) and storage (6) are
                        // requested. Only a camera grant goes on to capture; the storage result
                        // can only report a denial.
                        cameraPermission.requestWithRationaleRes(Strings.cameraRationale,
                                this,
                                8);
                        storagePermission.requestWithRationaleRes(
                                Strings.storageCameraRationale,
                                this, 6);
                    }

                } else if (resultCode == 9453 && data != null) {
                    String networkName = data.getType();
                    if (networkName != null) {
                        try {
                            final SocialNetwork network =
                                    SocialNetwork.valueOf(networkName.toUpperCase(Locale.US));

                            // progress dialog
                            final androidx.fragment.app.DialogFragment dialog =
                                    DialogPresenter.showLoading();

                            // ensure their profile fields are updated
                            AttendeeApi.getInstance()
                                    .onFieldsRequested(
                                            getActivity(),
                                            network,
                                            success -> {
                                                // The toast shows only on success, but the progress
                                                // dialog is dismissed whatever the outcome.
                                                if (success != null && success) {
                                                    // show a toast message
                                                    MessageBuilder
                                                            .create()
                                                            .setTextRes(
                                                                    Strings.profileUpdated)
                                                            .show();
                                                }

                                                // and stop the progress dialog
                                                dialog.dismiss();
                                            });

                        } catch (IllegalArgumentException iae) {

                            LogUtil.logVerbose("DetailsView_Fragment",
                                    "onActivityResult: " + iae.getMessage());

                        }
                    }

                    // clear the pictures
                } else if (resultCode == 734) {
                    // Clearing needs a connection. The header picture is cleared locally before
                    // the server call returns.
                    if (!NetworkUtils.isConnected()) {
                        MessageBuilder
                                .create()
                                .setTextRes(
                                        Strings.noConnection)
                                .show();
                    } else {
                        final HeaderSection dataAdapter =
                                detailsDelegate.getDataAdapter();
                        if (dataAdapter != null) {
                            dataAdapter.refreshPlaceholderImage();
                        }

                        // start clearing the picture
                        AttendeeApi.getInstance()
                                .clearPictures(
                                        result -> {
                                            // set the status
                                            final boolean status =
                                                    result != null
                                                            && result;

                                            // clean up the external preferences
                                            if (status) {
                                                // Both stored picture URLs are blanked only when the
                                                // server reports success.
                                                AppPreferences preferences = SyncPrefs.getExternalPrefs();
                                                preferences.putString(
                                                        "external_user_picture_url", "");
                                                preferences.putString(
                                                        "external_user_picture_big_url", "");
                                            }

                                            // get the UI thread
                                            UiUtils.runOnUiThread(() -> {
                                                if (status) {
                                                    MessageBuilder
                                                            .create()
                                                            .setTextRes(
                                                                    Strings.picturesCleared)
                                                            .show();
                                                }
                                            });
                                        });
                    }

                }
                break;
        }

        // move all this logic on the serial thread
        AppExecutors.getSerial().execute(() ->
                handleImageResult(requestCode, data, resultCode));

    }

    /**
     * Pick the image from the camera
     */
    private void pickImageFromCamera() {
        ImageUtil.CameraIntent intent =
                ImageUtil.createCameraIntent(
                        requireContext(),
                        getString(Strings.cameraChooserTitle));
        if (intent.intent != null && intent.file != null) {
            // Kept so the camera result can decode this file. It is saved across recreation and
            // cleared only after a successful upload.
            tempImageFile = intent.file;
            startActivityForResult(intent.intent,
                    13242);
        } else {
            // show error message
            MessageBuilder
                    .create()
                    .setText(intent.message)
                    .show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // restore the temporary image in cache
        if (savedInstanceState != null) {
            String path = savedInstanceState.getString("state_temp_image_path");
            if (UiUtils.hasText(path)) {
                tempImageFile = new File(path);
                // A saved path is restored only if the file still exists.
                if (!tempImageFile.exists()) {
                    tempImageFile = null;
                }
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (detailsDelegate != null) {
            detailsDelegate.prepareMenu(menu);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(
                Layouts.detailsFragment,
                container,
                false);
    }

    @Override
    public void onDestroy() {
        // The pre-draw listener is removed here as well, in case the first draw never happened.
        if (headerView != null && headerView.getViewTreeObserver() != null) {
            headerView.getViewTreeObserver()
                    .removeOnPreDrawListener(preDrawListener);
        }

        // stop any items
        if (detailsDelegate != null) {
            detailsDelegate.refresh();
        }

        if (sectionAdapter != null) {
            sectionAdapter.clear();
        }

        // clean up and do not handle the call backs anymore
        detailsDelegate = null;
        sectionAdapter = null;
        pagerAdapter = null;
        scrollObserver = null;

        super.onDestroy();
    }

    @Override
    public void onPause() {

        // remove the bus
        MainThreadBus.unregister(this);
        super.onPause();

        if (scrollObserver != null) {
            // Bus registration in onResume pairs with the unregister above. The observer created in onResume
            // is detached here.
            scrollObserver.detach();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions, grantResults);

        // These request codes match the ones passed in onActivityResult: 8 for the camera, 7 for
        // storage before the picker, and 6 for storage requested along with the camera.
        if (requestCode == 8) {
            // check if the permissions has been granted
            if (cameraPermission.hasAllGranted(
                    grantResults)) {
                pickImageFromCamera();
            } else {
                cameraPermission.showDeniedResults(
                        grantResults,
                        getActivity());
            }
        } else if (requestCode == 7) {
            if (storagePermission.hasAllGranted(grantResults)) {
                ImageUtil
                        .startImagePicker(this,
                                1223);
            } else {
                storagePermission.showDeniedResults(
                        grantResults,
                        getActivity());
            }
        } else if (requestCode == 6 && !storagePermission.hasAllGranted(grantResults)) {
            storagePermission.showDeniedResults(
                    grantResults,
                    getActivity());
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // enable the bus
        MainThreadBus.register(this);

        // reload on resume
        if (needsRefresh) {
            // needsRefresh is static, so every instance shares it and the first instance to pass
            // here consumes it.
            reloadDetails();
            needsRefresh = false;
        }

        // check if we can obtain a view
        View rootView = getView();
        if (rootView != null) {
            // set the layout observer so that we can detect that we are out of bounds of the header
            observeLayout(rootView);
        }

        // track
        trackScreenView();

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // store the path to the temporary image path in cache to not
        // lose it while we are still performing image transformation
        if (tempImageFile != null) {
            outState.putString("state_temp_image_path", tempImageFile.getPath());
        }

    }

    @Override
    public void onStart() {
        super.onStart();

        // reset the action bar of the dual panel activity
        if (isDualPaneMode()) {
            FragmentActivity activity = getActivity();
            if (activity instanceof DualPanelActivity) {
                ((DualPanelActivity) activity).resetActionBar();
            }
        }
    }

    /**
     * Initialize the views
     *
     * @param view             the view
     * @param savedInstanceState the savedState
     */
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // the component providing the details presenter
        componentManager = ProductManager.getInstance()
                .getProvider(DetailFeatureApi.class);

        // get the main views for this fragment
        toolbarView = view.findViewById(ViewIds.toolbar);
        headerView = view.findViewById(ViewIds.header);
        contentContainer = (ViewGroup) view.findViewById(ViewIds.headerContent);
        headerImage = (ImageView) headerView.findViewById(ViewIds.headerImage);
        tabsView = view.findViewById(ViewIds.tabsContainer);
        shareView = view.findViewById(ViewIds.shareContainer);
        tabStrip = (PagerSlidingTabStrip)
                view.findViewById(ViewIds.tabStrip);
        viewPager = (ViewPager)
                view.findViewById(ViewIds.pager);

        // prepare and fetch the delegate
        detailsDelegate = componentManager
                .createDetailPresenter(this);

        // create the section adapter
        sectionAdapter = new DefaultSectionAdapter();

        // set up the preDraw listener so that we can set up the pager
        // and animate it approriately
        preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
            // Runs on the first draw after the header has been laid out. This way its height is
            // known before the pager pads its pages with it.
            @Override
            public boolean onPreDraw() {

                // make sure the header height is set
                headerHeight = headerView.getHeight();

                // set up the pager
                setupPager();

                // open the correct position
                restoreHeaderPosition();

                // and only run once
                headerView.getViewTreeObserver()
                        .removeOnPreDrawListener(this);
                // Removing the listener above makes this run only once, and returning true lets
                // the frame draw.
                return true;
            }
        };

        // load the sections in the background
        AppExecutors.getSerial().execute(this::refreshDetails);

        setHasOptionsMenu(true);

        openInitialPage();

        // make sure we display the title
        updateTitleAlpha(0.0f);

    }

    /**
     * Refresh the details associated with this view
     */
    private void refreshDetails() {

        // only when we have a valid context to operate on
        if (getActivity() != null && DatabaseProvider.getDatabase() != null) {
            // This runs on the serial executor. The presenter is stopped before the sections are
            // rebuilt, and the UI setup is posted back to the main handler.
            final SectionedPage delegate = detailsDelegate;
            final SectionList adapter = sectionAdapter;
            if (delegate != null && adapter != null) {

                // presenter has to be stopped
                delegate.onStop();

                // recreate the sections
                adapter.select(delegate.getSectionKey());
                adapter.setItems(delegate
                        .getSections());

                // and set up the callback on the main thread
                mainHandler.post(this::onSectionsLoaded);

            }
        }

    }

    @Override
    public CharSequence getTitle() {
        CharSequence defaultTitle = super.getTitle();
        NavigationRequest r = getRequest();

        // set the custom title if needed
        if (defaultTitle == null && r != null) {
            // Falls back to the request's data object name only when the base title is null.
            DataObject object = r.getDataObject();
            if (object != null) {
                defaultTitle = object.name();
            }
        }

        return defaultTitle;
    }

    @Override
    public BottomBarView getBottomBar() {
        return BottomBarFinder
                .findBottomBarView(getView(), ViewIds.bottomBar);
    }

    /**
     * Track the screen view of the component
     */
    protected void trackScreenView() {
        if (getRequest() != null && getContext() != null) {
            ScreenViewTracker.trackScreenView(
                    new EventDetailScreenView(getRequest()));
        }

    }

    @Subscribe
    public void onAttendeeProfileUpdate(final AttendeeApi.ProfileChangedEvent event) {
        NavigationRequest r = getRequest();
        if (r != null) {
            // check if we are updating the profile
            if (r.getObjectId() == AttendeeApi.getInstance().getAttendeeId()) {
                reloadDetails();
            }
        }
    }


    @Subscribe
    public void onRefreshPagerTitles(final RefreshPagerTitlesEvent event) {
        // Does nothing until the pager has its adapter.
        if (tabStrip != null && viewPager != null && viewPager.getAdapter() != null) {
            tabStrip.refreshTabs();
        }
    }

    /**
     * The associated page adapter impl
     */
    private static class DetailsPagerAdapter extends PagerAdapter {

        /**
         * The count is read once, when the adapter is built. Later changes to the section list
         * reach the pager only if a new adapter is set.
         */
        int pageCount = 0;
        /**
         * Held weakly so the pager does not keep a destroyed fragment alive. Once the fragment is
         * gone, titles are empty and pages are bare objects that match no view in
         * isViewFromObject.
         */
        private final WeakReference<DetailsViewFragment>
                fragmentRef;

        @Override
        public void destroyItem(ViewGroup container,
                                int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);
        }

        @Override
        public int getCount() {
            return pageCount;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            DetailsViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                return fragment.sectionAdapter.getItemName(position);
            } else {
                return "";
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position) {
            // add the header element first
            DetailsViewFragment fragment = fragmentRef.get();
            if (fragment != null) {
                // The first page is padded by the full header height. The other pages are padded
                // only by what stays visible once the header is raised, for example 600 + (-504) =
                // 96 px.
                int top = position == 0 ? fragment.headerHeight :
                        fragment.headerHeight + fragment.getHeaderOffset();
                // create the view
                View view = fragment.sectionAdapter.createItemView(fragment.requireContext(), position, top);
                // The first page's starting scroll is passed to the header, so the header position
                // and both alphas match the page from the start.
                if (position == 0) {
                    fragment.onScrollChanged(new RankHolder(view.getScrollY()));
                }

                // and add it
                container.addView(view);

                return view;
            } else {
                return new Object();
            }
        }

        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
        }

        private DetailsPagerAdapter(DetailsViewFragment fragment) {

            if (fragment.sectionAdapter != null) {
                pageCount = fragment.sectionAdapter.getCount();
            }

            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
