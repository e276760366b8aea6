/*
 * Shows a list of GameAction as cells inflated from game_list_item_action. Each bind sets the
 * label, shows the user label only when it is present, loads the picture with the generic
 * placeholder and routes taps to the listener. The list is held by reference and replaced through
 * setActions, which redraws every cell.
 */
package com.selbero.azimov.game;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.selbero.azimov.R;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.ViewUtil;

import java.util.List;

/**
 * A grid of game actions: picture, label and the player's use label; a tap goes to the listener.
 */
public class GameActionAdapter extends RecyclerView.Adapter<GameActionAdapter.Holder> {

	public interface OnActionClickListener {
		void onActionClick(GameAction action);
	}

	private List<GameAction> actions;
	/**
	 * This listener is optional and may stay null.
	 */
	private OnActionClickListener listener;

	public GameActionAdapter(List<GameAction> actions) {
		this.actions = actions;
	}

	public void setActions(List<GameAction> actions) {
		this.actions = actions;
		// No diff between the old and new lists is computed, so every cell is rebound.
		notifyDataSetChanged();
	}

	public void setOnActionClickListener(OnActionClickListener listener) {
		this.listener = listener;
	}

	@Override
	public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.game_list_item_action, parent, false));
	}

	@Override
	public void onBindViewHolder(Holder holder, int position) {
		GameAction action = actions.get(position);
		holder.label.setText(action.getLabel());
		String userLabel = action.getUserLabel();
		holder.userLabel.setText(userLabel);
		// A null user label is set to GONE so the view takes no space, rather than being left in
		// place with no text.
		holder.userLabel.setVisibility(userLabel == null ? View.GONE : View.VISIBLE);
		ImageUtil.ImageLoader il = ImageUtil.ImageLoader.createFromString(holder.picture, action.getPictureUrl());
		il.setPlaceholderFromStyle(ViewUtil.PlaceholderType.GENERIC);
		il.load();
		// The listener is read when the tap happens, not at bind time, so one set after binding
		// still receives taps. With no listener set, the tap is ignored.
		holder.itemView.setOnClickListener(v -> {
			if (listener != null) {
				listener.onActionClick(action);
			}
		});
	}

	@Override
	public int getItemCount() {
		return actions.size();
	}

	static class Holder extends RecyclerView.ViewHolder {
		final ImageView picture;
		final TextView label;
		final TextView userLabel;

		Holder(View v) {
			super(v);
			picture = v.findViewById(R.id.picture_url);
			label = v.findViewById(R.id.action_title);
			userLabel = v.findViewById(R.id.user_label);
		}
	}
}
