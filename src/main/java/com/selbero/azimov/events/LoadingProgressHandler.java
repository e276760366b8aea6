/*
 * Drives a progress bar in the action bar's custom view while content loads. The constructor hides
 * the home, title and up elements; position updates, posted to the main thread, set the progress
 * and, once they reach 100, hide the bar and restore those elements. A title change instead swaps
 * the bar for a retry button whose click shows the bar again and posts a reload request on the
 * main-thread bus.
 */
package com.selbero.azimov.events;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.ItemListener;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.schedule.ReloadRequest;

public class LoadingProgressHandler implements ItemListener {

    /**
     * Bound to the main looper so progress updates reach the views on the UI thread, whatever
     * thread calls onPositionChanged.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ActionBar actionBar;
    private final ProgressBar progressBar;

    public LoadingProgressHandler(final ActionBar actionBar) {
        this.actionBar = actionBar;
        // The action bar must already hold a custom view containing the progress bar; it is looked
        // up only once, here.
        this.progressBar = (ProgressBar)actionBar.getCustomView().findViewById(ResourceIds2.actionBarProgress);
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
    }

    private void onRetryClicked(final View v) {
        // Hidden first, so the button cannot be clicked again until showRetryButton shows it.
        v.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        MainThreadBus.post(new ReloadRequest());
    }

    private void showRetryButton() {
        progressBar.setVisibility(View.GONE);

        final ImageView retryButton = (ImageView)actionBar.getCustomView().findViewById(ResourceIds2.actionBarRetry);

        // A custom view without a retry button leaves just the progress bar hidden.
        if (retryButton != null) {
            retryButton.setVisibility(View.VISIBLE);
            retryButton.setOnClickListener((v) -> { onRetryClicked(v); });
        }
    }

    private void updateProgress(int position) {
        progressBar.setProgress(position);
        // At 100 or above, the progress view goes and the action bar settings switched off in the
        // constructor are turned back on.
        if (position >= 100) {
            progressBar.setVisibility(View.GONE);
            // Also turns off the custom view itself, which holds the progress bar and the retry
            // button.
            actionBar.setDisplayShowCustomEnabled(false);
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public void onTitleChanged(final String title) {
        // The title text is not used; any title change shows the retry button.
        UiUtils.runOnUiThread(() -> {
            showRetryButton();
        });
    }

    @Override
    public void onPositionChanged(final int position) {
        handler.post(() -> {
            updateProgress(position);
        });
    }
}
