/*
 * Shows a list of RoleNames entries in a RecyclerView, inflating UserViewHolder.layoutRes for each
 * row and calling the holder's bind with the item at that position.
 */
package com.selbero.azimov.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.RoleNames;
import com.selbero.azimov.viewholder.UserViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for the user list
 *
 */
public class UserListAdapter extends RecyclerView.Adapter<UserViewHolder> {

    /**
     * Starts as an empty list, so the adapter reports zero items until setUsers is called.
     */
    private List<RoleNames> users = new ArrayList<RoleNames>();

    private View inflateItem(ViewGroup parent, int res) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(res, parent, false);
        return view;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, int position) {
        holder.bind(users.get(position));
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new UserViewHolder(inflateItem(parent, UserViewHolder.layoutRes));
    }

    public void setUsers(List<RoleNames> users) {
        // Keeps the list reference it is given rather than copying it. notifyDataSetChanged then
        // makes every visible row bind again.
        this.users = users;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


}
