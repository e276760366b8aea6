/*
 * Turns a tap on a list row into an item action: the shared listener reads the row id from the
 * view's tag, records which data row was tapped, then passes the id to onItemClick.
 */
package com.selbero.azimov.fragments;

import android.view.View;

import com.selbero.azimov.adapter.EventAdapter;
import com.selbero.azimov.agenda.ActionDispatcher;
import com.selbero.azimov.model.Event;

public abstract class ClickableListFragment extends BaseCursorFragment {

	protected View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			long id = EventAdapter.getIdFromTag(v);
			// Taps whose tag yields zero or a negative id are ignored, so selectedPosition stays
			// unchanged and no event is dispatched.
			if (id > 0) {
				if (getListView() != null) {
					selectedPosition = getListView().getPositionForView(v);
					// Subtracting header views makes selectedPosition count from the first data
					// row; with two headers, a view at list position 5 gives 3.
					selectedPosition -= getListView().getHeaderViewsCount();
				}
				onItemClick(id);
			}
		}
	};
	
	protected void onItemClick(long id) {
		ActionDispatcher.dispatch(new Event(id));
	}

}
