/*
 * Hosts the startup intro and reports to its caller how it ended. On first creation it places an
 * IntroPagerFragment for the STARTUP page in the container; a setting decides whether the action
 * bar is themed and titled or hidden. While resumed it listens on MainThreadBus: a
 * FragmentReplaceInfo adds that fragment over the intro under the tag login, and a login event
 * removes it. Back is refused while the content reports a mandatory page; otherwise it sets result
 * code 333.
 */
package com.pritelor.screen.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pritelor.core.activity.theme.ThemeController;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.answers.DialogPresenter;
import com.selbero.azimov.contracts.ScreenHost;
import com.selbero.azimov.model.mainthread.MainThreadBus;
import com.selbero.azimov.model.IntroItem.IntroPage;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.events.ScreenCache;
import com.selbero.azimov.navigation.replace.FragmentReplaceInfo;
import com.selbero.azimov.services.AttendeeApi;

import com.squareup.otto.Subscribe;

public class LoaderIntroActivity extends AppCompatActivity {
    /**
     * Set once a replacement fragment has been added; back then relaunches this activity instead
     * of setting a result.
     */
    private boolean restartRequested;
    private ThemeController toolbarHelper;
    private DialogPresenter sessionTracker;

    /**
     * Skips when there is no action bar or it has no title yet; a non-empty cached /intro title
     * replaces it.
     */
    private void loadIntroContent() {
        if (getSupportActionBar() == null || getSupportActionBar().getTitle() == null) {
            return;
        }
        String introTitle = ScreenCache.getInstance().getTitle(
                new NavigationRequest("/intro")
        );
        // If we have a title, set it to the ActionBar
        if (UiUtils.isNotEmpty(introTitle)) {
            toolbarHelper.setTitle(introTitle);
        }
    }

    private void showStartupFragment() {
        IntroPagerFragment pageFragment = IntroPagerFragment.newInstance(IntroPage.STARTUP);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(ResourceIds2.introContainer, pageFragment);
        transaction.commit();
    }

    /**
     * Removes the fragment that replaceInfo added under the login tag, if there is one.
     */
    @Subscribe
    public void onAttendeeLogin(AttendeeApi.LoginEvent event) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        Fragment instance = fragmentManager.findFragmentByTag("login");
        if (instance != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.remove(instance);
            transaction.commit();
        }
    }

    /**
     * With a replacement shown, back starts a fresh copy of this activity and finishes this one.
     */
    @Override
    public void onBackPressed() {
        if (restartRequested) {
            Intent intent = new Intent(this, LoaderIntroActivity.class);
            startActivity(intent);
            finish();
        } else {
            boolean mandatory = false;
            Fragment contentFragment = getSupportFragmentManager().findFragmentById(ResourceIds2.introContainer);
            // Only a ScreenHost can block back; a mandatory page returns before super, so the
            // activity stays open.
            if (contentFragment != null && contentFragment instanceof ScreenHost) {
                mandatory = ((ScreenHost) contentFragment).isChecked();
            }
            if (mandatory) {
                return; // don't let them cancel
            }
            setResult(333);
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        setContentView(ResourceIds3.layoutLoaderIntro);
        sessionTracker = new DialogPresenter(this);
        // On recreation the fragment manager brings back the existing fragment, so a new one is
        // added only on first creation.
        if (state == null) {
            showStartupFragment();
        }
        toolbarHelper = new ThemeController(this);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (ThemeUtils.getBooleanSetting("intro_show_action_bar", false)) {
                toolbarHelper.applyThemers();
                loadIntroContent();
            } else {
                // hide the toolbar, as it is part of the layout
                findViewById(ResourceIds2.toolbar).setVisibility(View.GONE);
                actionBar.hide();
            }
        }
    }

    @Override
    protected void onPause() {
        // Unregistering before super.onPause and registering before super.onResume limit
        // bus-driven fragment changes to the time the activity is resumed.
        MainThreadBus.unregister(this);
        super.onPause();
        sessionTracker.onPause();
    }

    @Override
    protected void onResume() {
        MainThreadBus.register(this);
        super.onResume();
        sessionTracker.onResume();
    }

    @Subscribe
    public void replaceInfo(FragmentReplaceInfo info) {
        restartRequested = true;
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Added over the intro rather than replacing it, so the pager fragment stays underneath.
        transaction.add(ResourceIds2.introContainer, info.getFragment(), "login");
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
