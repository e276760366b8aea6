/*
 * Fills one EmptyView with the reason content is not available to the attendee. With no attendee
 * it shows a login prompt with a login button. Its icon and title can be overridden through the
 * KEY_PICTURE_RES_ID and KEY_TITLE arguments. With an attendee it shows, by priority, a resync
 * prompt, then a stream-restricted title, then a stream-unavailable message. The builder is filled
 * first, build() runs next, and only then are the chosen state and visibility applied.
 */
package com.selbero.azimov.fragments;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selbero.azimov.ResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.contracts.BooleanCallback;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.RestrictionChecker;
import com.selbero.azimov.services.SyncPrefs;
import com.selbero.azimov.view.emptyview.EmptyView;

public class LoginPromptFragment extends NavigationFragment2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout's root is not attached here and its layout_
        // attributes are not resolved against the container.
        return inflater.inflate(ResourceIds3.loginPromptLayout, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final EmptyView emptyView = view.findViewById(ResourceIds2.emptyView);
        final EmptyView.Builder builder = EmptyView.Builder.forView(emptyView);
        // Set in each branch: 2 for the login prompt, 0 for every signed-in case. It is applied
        // after build().
        int state;

        // show the login prompt
        if (!AttendeeApi.getInstance().hasAttendee()) {

            final int resId;

            state = 2;
            resId = ResourceIds.loginPromptIcon;

            Bundle bundle = getArguments();
            int tempResId = resId;
            String temp = getString(
                    StringIds2.loginPromptTitle);

            if (bundle != null) {
                // Each key overrides its default only when present. For example, a bundle holding
                // only KEY_TITLE keeps loginPromptIcon as the picture.
                tempResId = bundle.getInt("KEY_PICTURE_RES_ID", tempResId);
                temp = bundle.getString("KEY_TITLE", temp);
            }

            // The drawable's theme attributes are resolved against the application context's
            // theme.
            Drawable icon = getResources().getDrawable(tempResId,
                    getAppContext().getTheme());

            final String buttonText = getString(
                    StringIds2.loginButton);

            // When the login flow ends with no result or is cancelled, the view goes back to state
            // 2, the login prompt state. Success is not handled here.
            builder.setFragmentAction(getActivity(), buttonText, new AttendeeApi.ResultCallback() {
                @Override
                public void onNone() {
                    emptyView.setState(2);
                }

                @Override
                public void onCancel() {
                    emptyView.setState(2);
                }

                @Override
                public void onSuccess(boolean newAttendee) {}
            });

            builder.setTitle(temp);
            builder.setIcon(icon);

        } else {

            int titleResId;
            int detailsResId;

            // A pending resync outranks both the restriction check and the unavailable message.
            if (AttendeeApi.getInstance().requiresResync()) {

                titleResId = StringIds2.resyncTitle;
                detailsResId = StringIds2.resyncDetails;

                builder.setActionRes(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // The resync-requested flag is set before syncAttendee starts.
                        SyncPrefs.setResyncRequested(true);

                        AttendeeApi.getInstance().syncAttendee(new BooleanCallback() {
                            @Override
                            public void onResult(Boolean result) {
                                UiUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                    }
                                });
                            }
                        });

                        // Switches to state 1 as soon as the sync has been started, without
                        // waiting for its callback.
                        emptyView.setState(1);
                    }
                }, StringIds2.resyncButton);

                builder.setTitleRes(titleResId);
                builder.setMessageRes(detailsResId);
            }
            else if (AttendeeApi.getInstance().isVerified() && RestrictionChecker.getInstance().isRestrictedFor(RestrictionChecker.RestrictionKey.attendee_stream)) {

                // Reached only for a verified attendee whose attendee_stream is restricted. This
                // branch sets a title but no message.
                builder.setTitleRes(StringIds2.streamRestrictedTitle);

            }
            else {

                titleResId = StringIds2.streamUnavailableTitle;
                detailsResId = StringIds2.streamUnavailableDetails;

                builder.setTitleRes(titleResId);
                builder.setMessageRes(detailsResId);
            }

            state = 0;
        }

        // apply the view
        builder.build();

        // Applied after build() so the branch's state is the one shown. The view is made visible
        // last.
        emptyView.setState(state);
        emptyView.setVisibility(View.VISIBLE);
    }
}
