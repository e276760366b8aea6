/*
 * Shows a dialog of photo actions for the user's profile picture and hands the chosen action to
 * the target fragment instead of acting on it itself. onViewCreated wires the fixed camera, import
 * and delete buttons and adds one button per entry in the comma-separated change-photo setting. It
 * then sets button visibility from whether a profile picture exists and whether upload is allowed.
 * Every click goes through returnResult, which calls the target's onActivityResult and then
 * dismisses the dialog. That call passes the target request code and an action code in the
 * result-code slot, plus an Intent for added sources.
 */
package com.selbero.azimov.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import app.component.shortcut.ProductManager;
import app.config.SemanticStrings;
import app.config.SettingsKt;

import com.pritelor.core.user.CredentialResolver;
import com.pritelor.core.user.ProfileData;
import com.pritelor.core.user.UserManager;
import com.selbero.azimov.LayoutIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.view.AzimovButton;

public class PhotoImportDialogFragment extends DialogFragment {

    ///////////////
    //Fields
    ///////////////
    private Button importButton;

    ///////////////
    //Constructor
    ///////////////

    public PhotoImportDialogFragment() {
    }

    ///////////////
    //Class
    ///////////////

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.dialogPhotoImport, container, false);
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        Dialog d = super.onCreateDialog(savedInstanceState);
        d.setTitle(SemanticStrings.detailAttendeeAlertUploadImageAlertTitle());
        return d;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final String sources = SettingsKt.getChangePhotoSources();
        final boolean isUploadAllowed = SettingsKt.isAttendeeProfileUploadAllowed();
        final UserManager userManager = ProductManager.getInstance().getComponent(UserManager.class);
        final ProfileData profile = CredentialResolver.getProfileData(userManager);
        // True only when a profile exists and at least one of its two picture URLs is non-empty;
        // it decides the camera button's visibility below.
        final boolean havePhoto =
                profile != null && (UiUtils.isNotEmpty(profile.getPictureUrl()) ||
                                    UiUtils.isNotEmpty(profile.getPictureBigUrl()));
        //Find components
        final LinearLayout buttonContainer = (LinearLayout) view.findViewById(ResourceIds2.buttonContainer);
        final Button camera = (Button) view.findViewById(ResourceIds2.cameraButton);
        camera.setTextColor(ThemeUtils.getThemedColor(getContext(), StringIds.dialogButtonText));
        camera.setOnClickListener((v) -> onCameraClick(v));
        importButton = (Button) view.findViewById(ResourceIds2.importButton);
        importButton.setTextColor(ThemeUtils.getThemedColor(getContext(), StringIds.dialogButtonText));
        // Must follow the findViewById above, because setupDefaultButton works on the importButton
        // field.
        setupDefaultButton();
        Button delete = (Button) view.findViewById(ResourceIds2.deleteButton);
        delete.setTextColor(ThemeUtils.getThemedColor(getContext(), StringIds.dialogButtonText));
        delete.setOnClickListener((v) -> onDeleteClick(v));

        if (!TextUtils.isEmpty(sources)) {
            final String[] sourceArray = sources.split(",");
            // Each entry is trimmed and looked up as a string named "change_photo_import_" plus
            // the entry. Entries with no such text produce no button.
            for (String rawSource : sourceArray) {
                final String s = rawSource.trim();
                final AzimovButton button = new AzimovButton(this.getActivity(), null, LayoutIds.azimovButtonStyle);
                button.setTextColor(ThemeUtils.getThemedColor(getContext(), StringIds.dialogButtonText));
                final String buttonText = ViewUtils.getString("change_photo_import_" + s);
                if (UiUtils.isNotEmpty(buttonText)) {
                    button.setText(buttonText);
                    button.setOnClickListener((v) -> launchImport(s, v));
                    button.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                    // Every button is inserted at index 2, pushing earlier ones down, so sources
                    // end up in reverse order. For example, "a,b" leaves b at index 2 and a at
                    // index 3.
                    buttonContainer.addView(button, 2, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                }
            }
        }

        //Apply button visibility
        camera.setVisibility(havePhoto ? View.VISIBLE : View.GONE);
        // This overrides the VISIBLE set in setupDefaultButton, so the import button shows only
        // when upload is allowed.
        importButton.setVisibility(isUploadAllowed ? View.VISIBLE : View.GONE);
        delete.setVisibility(isUploadAllowed ? View.VISIBLE : View.GONE);

    }

    private void setupDefaultButton() {

        importButton.setVisibility(View.VISIBLE);
        importButton.setOnClickListener((view) -> onDefaultClick(view));
    }

    private void onDefaultClick(final View view) {
        // Each handler sends its own fixed action code, which the target tells apart by the
        // result-code argument.
        returnResult(644, null);
    }

    private void onCameraClick(final View view) {
        returnResult(734, null);
    }

    private void onDeleteClick(final View view) {
        returnResult(24525, null);
    }

    private void launchImport(final String source, final View view) {
        Intent i = new Intent();
        // The source entry itself travels as the Intent's type for the target to read.
        i.setType(source);
        returnResult(9453, i);
    }

    /**
     * The action code goes in the result-code argument, and the request code is the one the target
     * was registered with. With no target the dialog is still dismissed.
     */
    private void returnResult(final int requestCode, final Intent data) {
        Fragment target = getTargetFragment();
        if (target != null) {
            target.onActivityResult(getTargetRequestCode(), requestCode, data);
        }
        dismiss();
    }


}
