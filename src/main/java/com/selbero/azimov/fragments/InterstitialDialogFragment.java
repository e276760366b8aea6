package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.selbero.azimov.answers.AdImpressionFunction;
import com.selbero.azimov.answers.AdMetricsFunction;
import com.selbero.azimov.Controller;
import com.selbero.azimov.Dimens;
import com.selbero.azimov.Fonts;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.Styles;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.game.AnalyticsEvent;
import com.selbero.azimov.game.GameApi;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;

import app.analytics.AnalyticsComponent;
import app.analytics.AnalyticsTrackUseCase;
import app.component.shortcut.ProductManager;
import app.config.InfoConfig;
import app.config.SemanticStrings;
import app.config.SettingsKt;

import io.reactivex.Observable;

import java.lang.ref.WeakReference;

/**
 * This is a full-screen dialog that shows one interstitial image. The container stays hidden until
 * the image is ready, and both a skip and a failed load end by calling the listener's onDismiss.
 */
public class InterstitialDialogFragment extends DialogFragment {

	public interface Listener {

		public void onDismiss();
	}

	// the interstitial image
	private ImageView imageView;

	// Skip button for the Interstitial
	private TextView skipButton;

	private RelativeLayout container;

	// the bitmap
	private Bitmap currentBitmap;

	// listener
	private WeakReference<Listener> listener = new WeakReference<Listener>(null);

	// tracks the analytics events
	private AnalyticsTrackUseCase eventBus;

	// subscriptions of this fragment
	private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();

	private void onSkipClicked(final View view) {
		final Listener listener = this.listener.get();

		if (listener != null) {
			listener.onDismiss();
		}
	}

	private void loadInterstitialImage() {
		int width = imageView.getWidth();
		int height = imageView.getHeight();

		// Before layout the view reports 0, so the screen size bounds the decoded image instead.
		if (width == 0 || height == 0) {
			// fall back on the screen size, if the image view has not been laid out yet
			width = ImageUtil.getScreenWidth(Controller.getContext());
			height = ImageUtil.getScreenHeight(Controller.getContext());
		}

		final ImageUtil.ImageSize imageSize = new ImageUtil.ImageSize(width, height);

		disposables.add(
				Observable.just(imageSize)
						.map(imageSize_ -> buildImageDrawable(imageSize_))
						.subscribeOn(io.reactivex.schedulers.Schedulers.io())
						.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
						.subscribe(drawable -> showImage(drawable),
								throwable -> {
									LogUtil.logVerbose("InterstitialDialogFragment", throwable.getMessage());
									showImage(null);
								}));
	}

	private void showImage(final Drawable drawable) {
		// A missing view or image dismisses through the listener instead of showing an empty
		// dialog. The impression is tracked only when the image is actually shown.
		if (imageView == null || drawable == null) {
			// otherwise just finish.
			final Listener listener = this.listener.get();
			if (listener != null) {
				listener.onDismiss();
			}
			return;
		}

		imageView.setImageDrawable(drawable);

		// A resume reloads the image of the interstitial already shown: one impression a showing.
		final boolean shown = container.getVisibility() == View.VISIBLE;

		// let's display the view
		container.setVisibility(View.VISIBLE);

		// Send Ad Impression event
		if (!shown) {
			eventBus.track(new AdInterstitialImpressionEvent(), AdImpressionFunction.INSTANCE);
		}
	}

	// Setup the skip button
	private void setupSkipButton() {
		// With the setting off, the skip button keeps its layout defaults and gets no click
		// handler, so it cannot dismiss the dialog.
		if (!SettingsKt.isInterstitialSkipButtonEnabled()) {
			return;
		}

		final Context appContext = requireContext().getApplicationContext();

		skipButton.setBackgroundColor(
				ThemeUtils.getThemeColor(appContext, StringIds.skipBackgroundColor)
		);
		skipButton.setText(SemanticStrings.interstitialSkipButtonTitle());
		skipButton.setTextSize(ThemeUtils.getThemeTextSize("interstitial_skip_textSize", Dimens.defaultSkipTextSize));
		skipButton.setTypeface(null, ThemeUtils.getThemeInt("interstitial_skip_textStyle", Fonts.defaultStyle));
		skipButton.setTextColor(
				ThemeUtils.getThemeColor(appContext, StringIds.skipTextColor)
		);

		final ViewGroup.LayoutParams layoutParams = this.skipButton.getLayoutParams();
		// The alignment rule is applied only when the button sits in a RelativeLayout.
		if (layoutParams instanceof RelativeLayout.LayoutParams) {
			((RelativeLayout.LayoutParams) layoutParams)
					.addRule(ThemeUtils.getThemeInt("interstitial_skip_textAlign", Fonts.defaultAlignment));
		}

		skipButton.setOnClickListener(view -> onSkipClicked(view));
		skipButton.setVisibility(View.VISIBLE);
	}

	private void setupViews() {
		// we have the image views, load those
		loadInterstitialImage();

		// Set up the skip button
		setupSkipButton();

		// The link is read once per setup, so a later config change takes effect only when
		// setupViews runs again.
		final String adLink = InfoConfig.getInterstitialPictureLink();
		// Set the on click listener.
		imageView.setOnClickListener(view -> onAdClicked(adLink, view));
	}

	private Drawable buildImageDrawable(final ImageUtil.ImageSize imageSize) {
		final Context context = Controller.getContext();
		final Resources resources = context.getResources();
		Bitmap currentBitmap_ = null;

		// in landscape try the landscape picture first
		if (resources.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			currentBitmap_ = InfoConfig.getInterstitialPictureIpadBitmap(imageSize.getWidth(), imageSize.getHeight());
		}

		if (currentBitmap_ == null) {
			currentBitmap_ = InfoConfig.getInterstitialPictureTallBitmap(imageSize.getWidth(), imageSize.getHeight());
		}

		final Drawable drawable;
		if (currentBitmap_ == null) {
			drawable = ViewUtils.loadDrawable(context, InfoConfig.getInterstitialPictureLocal());
		} else {
			drawable = new BitmapDrawable(resources, currentBitmap_);
		}

		return drawable;
	}

	// Click handler for the ad link
	private void onAdClicked(final String adLink, final View view) {
		// First check to see if the value is a valid URL
		if (UiUtils.isValidUrl(adLink)) {
			UiUtils.openUrl(getActivity(), adLink);
			GameApi.getInstance().sendAction(AnalyticsEvent.INTERSTITIAL_CLICK);
		}

		// Send Ad Click event
		eventBus.track(new AdInterstitialClickEvent(adLink), AdMetricsFunction.INSTANCE);
	}

	@Override
	public void onAttach(final Context context) {
		super.onAttach(context);

		// keep the context as listener when it is one
		if (context instanceof Listener) {
			this.listener = new WeakReference<Listener>((Listener) context);
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 1 is DialogFragment.STYLE_NO_TITLE.
		setStyle(1, Styles.interstitial);

		// Set the eventBus.
		eventBus = ProductManager.getInstance()
				.getComponent(AnalyticsComponent.class).getAnalyticsTrackUseCase();
	}

	@Override
	public View onCreateView(
			final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

		return inflater.inflate(
				ResourceIds3.interstitial, container, false);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// release the image
		if (imageView != null) {
			imageView.setImageBitmap(null);
		}

		// recycle the current bitmap if it is not recycled
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			currentBitmap.recycle();
			currentBitmap = null;
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// to un subscribe
		disposables.clear();
	}

	@Override
	public void onResume() {
		super.onResume();

		// Each call reloads the image and sets the listeners again. The subscription is kept in
		// disposables.
		setupViews();
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// The main container
		container = (RelativeLayout) view.findViewById(ResourceIds2.interstitialContainer);

		// keep a reference to the image view
		imageView = (ImageView) container.findViewById(ResourceIds2.interstitialImage);

		// Keep a reference to the skip button
		skipButton = (TextView) container.findViewById(ResourceIds2.interstitialSkip);

		// hidden until the image is shown
		container.setVisibility(View.GONE);

		// lay out behind the system bars
		if (Build.VERSION.SDK_INT >= 30) {
			final Dialog dialog = getDialog();
			if (dialog != null) {
				final Window window = dialog.getWindow();
				if (window != null) {
					window.setDecorFitsSystemWindows(false);
				}
			}
		} else {
			container.setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
		}
	}
}
