/*
 * A RecyclerView holder whose item view is itself the TextView; bind writes the role's name into
 * it.
 */
package com.selbero.azimov.viewholder;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.RoleNames;
import com.selbero.azimov.R;

/**
 * A row of the user's roles list: the role's name.
 */
public class UserViewHolder extends RecyclerView.ViewHolder {

    /**
     * The layout inflated for these rows; its root must be a TextView, since bind casts itemView
     * to one.
     */
    public static final int layoutRes = R.layout.user_role_row;

    public UserViewHolder(View itemView) {
        super(itemView);
    }

    public void bind(RoleNames user) {
        ((TextView) itemView).setText(user.getName());
    }
}
