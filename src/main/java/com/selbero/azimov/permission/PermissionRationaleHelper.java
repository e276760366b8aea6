/*
 * Shows a MessageBuilder message anchored to a view found from the fragment's view, with an action
 * that reports approval to the callback. Only approval is reported: if the message goes away
 * without the action being tapped, the callback is never called.
 */
package com.selbero.azimov.permission;

import com.selbero.azimov.agenda.MessageBuilder;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.selbero.azimov.agenda.ViewUtil;

public class PermissionRationaleHelper {

    public interface ResultCallback {
        void onResult(boolean approved);
    }

    public void showSnackbar(String s, Fragment fragment, ResultCallback callback) {
        MessageBuilder builder = MessageBuilder.make(
                ViewUtil.getAnchorView(fragment.getView()),
                s,
                fragment.getActivity()
        );
        builder.setAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback must be non-null, because it is called without a check when the
                // action is tapped.
                callback.onResult(true);
            }
        });
        builder.show();
    }
}
