/*
 * Displays the roles read from the user database in a vertical RecyclerView, falling back to an
 * empty view when there are none. onViewCreated binds the views and creates the adapter, each
 * onResume starts a background query whose result reaches showRoles on the main thread, and
 * onPause disposes whatever query is still pending. The options menu is replaced with the roles
 * menu, whose login item starts the login flow.
 */
package com.selbero.azimov.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pritelor.core.user.DefaultRoleStore;
import com.pritelor.core.user.RoleNames;
import com.selbero.azimov.Controller;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.MenuResourceIds;
import com.selbero.azimov.ViewIds;
import com.selbero.azimov.adapter.UserListAdapter;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.login.LoginDialog;
import com.selbero.azimov.model.userdata.DatabaseHolder;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.settings.AppSettings;
import com.selbero.azimov.view.emptyview.EmptyView;

import io.reactivex.disposables.CompositeDisposable;

import java.util.List;

public class RolesListFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private EmptyView emptyView;

    private UserListAdapter rolesAdapter;
    /**
     * loadRoles adds each subscription here, and onPause calls clear() on this container.
     */
    private final CompositeDisposable subscriptions = new CompositeDisposable();

    /**
     * Expects a non-null list from loadRoles. Visibility is switched first, and the adapter
     * receives the list in both branches, so an empty result still reaches it.
     */
    private void showRoles(List<RoleNames> roles) {
        if (roles.isEmpty()) {
            emptyView.setState(0);
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        rolesAdapter.setUsers(roles);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clearing first drops items added by the activity or other fragments, so only the roles
        // menu items remain.
        menu.clear();
        menuInflater.inflate(MenuResourceIds.roles_list, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        return inflater.inflate(LayoutIds.fragment_roles_list, parent, false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean selectionHandled = false;

        // get the menu item id
        int itemId = item.getItemId();

        // Only the login item is handled here. Every other item goes to super.onOptionsItemSelected.
        if (ViewIds.action_login == itemId) {
            // start the on before login activity flow
            AttendeeApi.getInstance().onBeforeLogin(this.getActivity(), new LoginDialog());
            selectionHandled = true;
        } else {
            selectionHandled = super.onOptionsItemSelected(item);
        }

        return selectionHandled;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Disposing here stops a query still running after pause from calling showRoles; clear()
        // leaves the container usable, so the next onResume can add to it again.
        subscriptions.clear();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Roles load again on every onResume() call, and each call adds another subscription.
        loadRoles();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = view.findViewById(ViewIds.recycler_view);
        emptyView = view.findViewById(ViewIds.empty_view);

        // The views and adapter are set here, which the lifecycle runs before onResume, so they
        // exist when loadRoles delivers results to showRoles.
        rolesAdapter = new UserListAdapter();

        recyclerView.setLayoutManager(new LinearLayoutManager(Controller.getAppContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(rolesAdapter);
    }

    @Override
    public AppSettings getCallback() {
        return AppSettings.MASTER;
    }

    public void loadRoles() {
        // Roles are read on the io scheduler and gathered by toList into one list, so showRoles
        // runs once per load on the main thread. An error is only logged and leaves the current
        // list and visibility unchanged.
        subscriptions.add(new DefaultRoleStore(DatabaseHolder.getInstance().getDatabase()).getRoles()
                .toList()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(roles -> showRoles(roles),
                        throwable -> LogUtil.logVerbose("RolesList_Fragment", throwable.getMessage()))
        );
    }
}
