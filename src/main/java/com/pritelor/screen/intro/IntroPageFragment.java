/*
 * Shows one intro item and routes its two buttons to an IntroActionPresenter. newInstance stores
 * the item in the arguments under ARG_INTRO, createPresenter reads it back, and onActivityCreated
 * binds it to the widgets that onViewCreated found. The primary button runs the item's action, the
 * secondary one posts a skip, and permission results are passed on to the presenter. The base
 * class is told not to retain the presenter, so a recreated fragment builds a fresh one from its
 * arguments.
 */
package com.pritelor.screen.intro;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pritelor.core.fragment.MVPAzimovFragmentImpl;
import com.pritelor.core.user.CredentialResolver;
import com.pritelor.core.user.ProfileData;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ArgumentStore;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.model.IntroItem;
import com.selbero.azimov.model.IntroItem.IntroType;
import com.selbero.azimov.events.NavigationRequest;
import com.selbero.azimov.services.AttendeeApi;

import app.callback.CallbackBase;
import app.component.shortcut.ProductManager;
import app.config.SettingsKt;

/**
 * Content fragment rendered inside {@link IntroPagerFragment}. Owns the
 * layout widgets (background image, title, description, primary/secondary
 * buttons) and forwards interaction events to its {@link IntroActionPresenter}.
 */
public class IntroPageFragment extends MVPAzimovFragmentImpl<IntroActionPresenter> implements IntroActionView {

    /**
     * The key ARG_INTRO must match the one createPresenter reads back.
     */
    private static Bundle createArguments(IntroItem introItem) {
        Bundle args = new Bundle();
        // store intro item
        args.putSerializable("ARG_INTRO", introItem);
        return args;
    }

    private ImageView headerImage;
    private TextView titleView;
    private TextView descriptionView;
    private Button primaryButton;
    private Button secondaryButton;

    /**
     * The same bundle is stored in ArgumentStore under an /intro navigation request and set as the
     * fragment's arguments.
     */
    public static IntroPageFragment newInstance(@NonNull IntroItem introItem) {
        Bundle args = createArguments(introItem);
        NavigationRequest request = new NavigationRequest("/intro");
        ArgumentStore.storeArguments(request, args);
        IntroPageFragment fragment = new IntroPageFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Needs the widgets from onViewCreated. The title token is filled now if an attendee exists,
     * otherwise later when a login makes the presenter call refreshUserName.
     */
    private void bindIntro(@NonNull IntroItem introItem) {
        // load the background image
        ImageUtil.ImageLoader.createFromString(headerImage, introItem.getBackgroundUrl()).load();
        titleView.setText(introItem.name());
        // refresh the user name, if present
        if (AttendeeApi.getInstance().hasAttendee()) {
            refreshUserName();
        }
        descriptionView.setText(introItem.getDescription());
        primaryButton.setText(introItem.getActionText());
        primaryButton.setOnClickListener(this::onPrimaryClicked);
        // The skip button is hidden for PLAIN and mandatory items and when the bottom-bar negative
        // button is on, the same setting under which IntroPagerFragment shows its own next control
        // for such items.
        if (introItem.getType() == IntroType.PLAIN ||
                SettingsKt.isIntroBottomBarNegativeButtonEnabled() ||
                introItem.isMandatory()) {
            secondaryButton.setVisibility(View.GONE);
        } else {
            secondaryButton.setText(introItem.getActionSkip());
            secondaryButton.setOnClickListener(this::onSecondaryClicked);
        }
    }

    /**
     * Reads the item from the presenter rather than the arguments; a null item makes the click do
     * nothing.
     */
    private void onPrimaryClicked(View view) {
        IntroActionPresenter presenter = presenter();
        IntroItem intro = presenter.getIntro();
        if (intro != null) {
            presenter.performAction(this, intro);
        }
    }

    private void onSecondaryClicked(View view) {
        IntroActionPresenter presenter = presenter();
        presenter.postSkipEvent();
    }

    @Override
    protected boolean shouldRetainPresenter() {
        return false;
    }

    /**
     * Binding needs both the widgets from onViewCreated and the presenter's item; a null item
     * leaves the layout unbound.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntroActionPresenter presenter = presenter();
        IntroItem intro = presenter.getIntro();
        if (intro != null) {
            bindIntro(intro);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.layoutIntroPage, container, false);
    }

    /**
     * Only the request code and grant results are forwarded; the permission names are not used.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter().forwardPermissionResult(requestCode, grantResults);
    }

    /**
     * Replaces the {:user_full_name:} token in the current title with the profile display name, or
     * with the unknown-user string when there is no profile or name. Example: "Hi
     * {:user_full_name:}" becomes "Hi " plus the display name. Once replaced the token is gone, so
     * later calls change nothing.
     */
    @Override
    public void refreshUserName() {
        if (titleView != null) {
            String tip = titleView.getText().toString();
            if (tip.contains("{:user_full_name:}")) {
                String userName = null;
                // need to override the user name
                UserManager manager = ProductManager.getInstance().getComponent(UserManager.class);
                ProfileData profileData = CredentialResolver.getProfileData(manager);
                if (profileData != null) {
                    userName = profileData.getDisplayName();
                }
                tip = tip.replace("{:user_full_name:}", userName != null ? userName : getAppContext().getString(StringIds2.unknownUserName));
                titleView.setText(tip);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        headerImage = view.findViewById(ResourceIds2.introImage);
        titleView = view.findViewById(ResourceIds2.introTitle);
        descriptionView = view.findViewById(ResourceIds2.introDescription);
        primaryButton = view.findViewById(ResourceIds2.introAction);
        secondaryButton = view.findViewById(ResourceIds2.introSkip);
    }

    /**
     * getArguments must be non-null here, so the fragment has to be made through newInstance.
     */
    @Override
    protected IntroActionPresenter createPresenter() {
        IntroItem intro = (IntroItem) getArguments().getSerializable("ARG_INTRO");
        return new IntroActionPresenter(intro);
    }

    @Override
    @NonNull
    protected CallbackBase createCallback() {
        return asView();
    }

    protected IntroActionView asView() {
        return this;
    }
}
