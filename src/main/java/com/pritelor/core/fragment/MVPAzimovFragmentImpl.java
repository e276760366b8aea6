/*
 * Fragment base that owns one presenter. presenter() creates it lazily, and onCreate makes sure it
 * exists. onViewCreated attaches the fragment's callback as its view, and onDestroyView detaches
 * it. onDestroy tells the presenter the screen is gone. With instance retaining on, the fragment
 * and its presenter field survive configuration changes, so only the view is attached again.
 */
package com.pritelor.core.fragment;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;

import com.platform.core.presenter.BasePresenter;
import com.selbero.azimov.fragments.BaseFragment;

import app.callback.CallbackBase;

/**
 * A screen fragment with a presenter: created by createPresenter, given the fragment's callback
 * (its view) while the view exists, and kept across configuration changes when
 * shouldRetainPresenter is true.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public abstract class MVPAzimovFragmentImpl<P extends BasePresenter> extends BaseFragment {

    protected P presenter;

    protected abstract P createPresenter();

    protected boolean shouldRetainPresenter() {
        return true;
    }

    @NonNull
    protected CallbackBase createCallback() {
        // The default casts the fragment itself. A subclass that does not implement CallbackBase
        // must override this, or onViewCreated throws ClassCastException.
        return (CallbackBase) this;
    }

    public P presenter() {
        if (presenter == null) {
            presenter = createPresenter();
        }
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the fragment is what keeps the presenter. When this returns false, a
        // configuration change brings a new fragment and a new presenter.
        setRetainInstance(shouldRetainPresenter());
        presenter();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        presenter().attachView(createCallback());
    }

    @Override
    public void onDestroyView() {
        // Runs before super.onDestroyView, so the presenter drops its view before the view is torn
        // down.
        presenter().detachView();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter().onDestroy();
    }
}
