package com.platform.core.presenter;

import androidx.annotation.Nullable;

import java.lang.ref.WeakReference;

/**
 * Base of the screen presenters: holds its view weakly between attachView and detachView.
 */
public abstract class BasePresenter<V> {
    private WeakReference<V> viewRef;

    public void attachView(V view) {
        viewRef = new WeakReference<>(view);
    }

    public void detachView() {
        viewRef = null;
    }

    /** The screen is gone for good. */
    public void onDestroy() {
    }

    @Nullable
    public V getView() {
        return viewRef == null ? null : viewRef.get();
    }
}
