/*
 * Placeholder fragment that inflates an empty-state layout. When its arguments contain
 * "ARG_EMPTY_TEXT", it shows that text as the EmptyView title; otherwise the layout stays as
 * inflated.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.view.emptyview.EmptyView;

/**
 * Basic placeholder fragment that can be used for anything
 */
public class EmptyStateFragment extends BaseFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ResourceIds3.f_empty_state, container, false);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		// sanity
		if (getArguments() == null) {
			return;
		}
		
		// The title is applied through the builder's build call, and only after that is the view's
		// state set.
		if (getArguments().containsKey("ARG_EMPTY_TEXT")) {
			EmptyView emptyStateView = (EmptyView) getView().findViewById(ResourceIds2.empty);
			String emptyText = getArguments().getString("ARG_EMPTY_TEXT");
			final EmptyView.Builder emptyViewBuilder = EmptyView.Builder.forView(emptyStateView);
			emptyViewBuilder.setTitle(emptyText);
			emptyViewBuilder.build();
			emptyStateView.setState(0);
		}		
	}
	
}
