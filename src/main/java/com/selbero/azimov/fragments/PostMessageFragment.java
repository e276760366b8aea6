/*
 * Lets the user write a social post with text, hashtag suggestions and an optional photo, then
 * saves it locally for sync. A TextWatcher finds the tag being typed, restarts a loader that
 * searches stored tags and colours every tag in the text; picking a suggestion rewrites the input.
 * Photos come from the camera or gallery after runtime permission checks. They are decoded on the
 * disk executor, which fills photoBitmap and imagePath, and onImageResult then updates the preview
 * on the UI thread. imagePath and the pending camera file survive instance state, and submitPost
 * stores the message with the current imagePath and closes the activity.
 */
package com.selbero.azimov.fragments;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.FragmentActivity;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.selbero.azimov.MenuResourceIds;
import com.selbero.azimov.ResourceIds2;
import com.selbero.azimov.ResourceIds3;
import com.selbero.azimov.StringIds;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ActivityUtils;
import com.selbero.azimov.agenda.FilterUtils;
import com.selbero.azimov.agenda.ImageUtil;
import com.selbero.azimov.agenda.LogUtil;
import com.selbero.azimov.agenda.SqlCursorLoader;
import com.selbero.azimov.agenda.UiUtils;
import com.selbero.azimov.agenda.MessageBuilder;
import com.selbero.azimov.agenda.MessageDuration;
import com.selbero.azimov.database.HashTagDatabase;
import com.selbero.azimov.database.SocialMessageStore;
import com.selbero.azimov.model.Message2;
import com.selbero.azimov.model.ModelCache;
import com.selbero.azimov.model.ThemeUtils;
import com.selbero.azimov.permission.PermissionManager;
import com.selbero.azimov.services.AppExecutors;
import com.selbero.azimov.services.AttendeeApi;
import com.selbero.azimov.services.MessageSyncManager;
import com.selbero.azimov.settings.AppSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class PostMessageFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<Cursor> {

    ///////////////
    //Fields
    ///////////////
    private EditText messageInput;
    private ImageView imagePreview;
    /**
     * Decoded preview image; showImage does nothing while it is null.
     */
    private Bitmap photoBitmap;
    /**
     * Camera output file, held between startCameraCapture and saveCapturedImage. It is kept in
     * saved state so it survives recreation while the camera app is open.
     */
    private File tempImageFile;
    /**
     * Path of the image attached to the post. Null means no image, and submitPost passes it on as
     * it is.
     */
    private String imagePath;
    private FloatingActionButton addPhotoButton;
    private ListView suggestionList;
    private ImageView removeImageButton;
    private LinearLayout suggestionsPanel;
    /**
     * Index just after the '#' of the tag at the edit position, or 0 or -1 when there is none.
     * onSuggestionClick keeps the text before this index.
     */
    private int hashTagStart = -1;
    private PermissionManager cameraPermission = new PermissionManager(Manifest.permission.CAMERA);
    private PermissionManager storagePermission = new PermissionManager(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    private SimpleCursorAdapter suggestionAdapter;
    private ProgressBar progressBar;

    ///////////////
    //Parameters
    ///////////////

    private static final int ARG_ID_HASH_TAG_SEARCH = 12333;
    private static final String ARG_HASH_TAG = "arg_hash_tag";
    private static final int REQUEST_CODE_CAMERA = 13242;
    private static final int REQUEST_CODE_GALLERY = 1223;
    private static final String BUNDLE_STATE_IMAGE_PATH = "state_image_path";
    private static final String BUNDLE_STATE_TEMP_IMAGE_PATH = "state_temp_image_path";
    private static final int REQUEST_CAMERA = 8;
    private static final int REQUEST_STORAGE = 7;

    private static final String TAG = "Private_Social_Network_Message_Post_Fragment";

    ///////////////
    //Constructor
    ///////////////

    public PostMessageFragment() {
    }

    ///////////////
    //Class
    ///////////////

    @Override
    public AppSettings getCallback() {
        return AppSettings.SLAVE;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(ResourceIds3.fragmentPostMessage, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //Find Components
        messageInput = (EditText) view.findViewById(ResourceIds2.messageInput);
        imagePreview = (ImageView) view.findViewById(ResourceIds2.imagePreview);
        addPhotoButton = (FloatingActionButton) view.findViewById(ResourceIds2.addPhotoButton);
        suggestionList = (ListView) view.findViewById(ResourceIds2.suggestionList);
        removeImageButton = (ImageView) view.findViewById(ResourceIds2.removeImageButton);
        suggestionsPanel = (LinearLayout) view.findViewById(ResourceIds2.suggestionsPanel);
        progressBar = (ProgressBar) view.findViewById(ResourceIds2.progressBar);


        final ThemeUtils.ColorBuilder addPhotoBackgroundBuilder = ThemeUtils.ColorBuilder.from(getContext());
        addPhotoBackgroundBuilder.setColorRes(StringIds.fabBackground);
        final Integer backgroundColor = addPhotoBackgroundBuilder.build();
        final ThemeUtils.ColorBuilder rippleBuilder = ThemeUtils.ColorBuilder.from(getContext());
        rippleBuilder.setColorRes(StringIds.fabRipple);
        final Integer rippleColor = rippleBuilder.build();

        // The add-photo button is tinted only when both theme colours resolve; otherwise it keeps
        // its layout colours.
        if (backgroundColor != null && rippleColor != null) {
            addPhotoButton.setBackgroundTintList(ColorStateList.valueOf(backgroundColor));
            addPhotoButton.setRippleColor(rippleColor);
        }
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        // Setup runs in this order: restore the image state, then attach the hashtag watcher, the
        // click listeners and the suggestion adapter. onLoadFinished uses suggestionAdapter
        // without a null check, so the adapter must exist before any hashtag search finishes.
        super.onActivityCreated(savedInstanceState);

        //Setup keyboard focus
        final InputMethodManager imm = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(messageInput, InputMethodManager.SHOW_IMPLICIT);
        }

        //Restore State
        restoreState(savedInstanceState);

        //Setup Hashtag
        setupHashTagWatcher();

        //Set Listeners
        setupClickListeners();

        //Setup suggestion widget
        setupSuggestions();


    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first leaves only the items added by super and the post menu.
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuResourceIds.postMessage, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == ResourceIds2.actionPost) {
            submitPost();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The progress bar stays up until onImageResult hides it on the UI thread, after decoding
        // on the disk executor.
        progressBar.setVisibility(View.VISIBLE);
        AppExecutors.getDisk().execute(() -> handleActivityResult(requestCode, data, resultCode));
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);
        //Save state
        outState.putString(BUNDLE_STATE_IMAGE_PATH, imagePath);
        // imagePath is always written, possibly as null, while the temp path is written only when
        // a camera file is pending.
        if (tempImageFile != null) {
            outState.putString(BUNDLE_STATE_TEMP_IMAGE_PATH, tempImageFile.getPath());
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
        // Only loadSuggestions starts this id, and it always passes a bundle. Any other id or a
        // missing tag gets an empty loader, so this method never returns null.
        if (id == ARG_ID_HASH_TAG_SEARCH) {
            String hashTag = args.getString(ARG_HASH_TAG);
            if (hashTag != null) {
                HashTagDatabase hTagDb = new HashTagDatabase();
                return hTagDb.searchHashTags(hashTag);
            }
        }
        return SqlCursorLoader.createEmpty(requireContext());
    }

    @Override
    public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
        if (loader.getId() == ARG_ID_HASH_TAG_SEARCH) {
            // changeCursor closes the previous cursor, so each new search result replaces the old
            // one.
            suggestionAdapter.changeCursor(data);
        }
    }

    @Override
    public void onLoaderReset(final Loader<Cursor> loader) {
        if (suggestionAdapter != null) {
            suggestionAdapter.changeCursor(null);
        }
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions, final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted permission leads straight to the same action the photo options dialog would
        // have started.
        if (requestCode == REQUEST_CAMERA) {
            if (cameraPermission.hasAllGranted(grantResults)) {
                startCameraCapture();
            } else {
                cameraPermission.showDeniedResults(grantResults, getActivity());
            }
        } else if (requestCode == REQUEST_STORAGE) {
            if (storagePermission.hasAllGranted(grantResults)) {
                ImageUtil.startImagePicker(this, REQUEST_CODE_GALLERY);
            } else {
                storagePermission.showDeniedResults(grantResults, getActivity());
            }
        }
    }

    private void onAddPhotoClick(final View v) {
        showPhotoOptions();
    }

    private void onRemoveImageClick(final View v) {
        clearImage();
    }

    private void onPhotoOptionSelected(final DialogInterface dialog, final int which) {
        // which follows the item order in showPhotoOptions: 0 takes a photo, 1 chooses a photo, 2
        // cancels.
        switch (which) {
            case 0:
                if (cameraPermission.hasPermissions()) {
                    startCameraCapture();
                } else {
                    cameraPermission.requestWithRationaleRes(StringIds2.cameraPermissionRationale, this, REQUEST_CAMERA);
                }
                break;
            case 1:
                if (storagePermission.hasPermissions()) {
                    ImageUtil.startImagePicker(this, REQUEST_CODE_GALLERY);
                } else {
                    storagePermission.requestWithRationaleRes(StringIds2.storagePermissionRationale, this, REQUEST_STORAGE);
                }
                break;
            case 2:
                dialog.dismiss();
                break;
        }
    }

    private void onSuggestionClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        Cursor c = (Cursor) parent.getItemAtPosition(position);
        // Column 0 of the suggestion cursor holds the tag text.
        String chosenHashTag = c.getString(0);
        // Keeps the text up to hashTagStart, which ends with the '#', and appends the chosen tag.
        // For example, "hi #con" with hashTagStart 4 and the choice "conf" becomes "hi #conf",
        // with the cursor moved to the end.
        String tempHashTag = messageInput.getText().toString().substring(0, hashTagStart) + chosenHashTag;
        messageInput.setText(tempHashTag);
        messageInput.setSelection(tempHashTag.length());
        suggestionList.setVisibility(View.GONE);
    }

    private void onPhotoDecoded(final Bitmap bm) {
        photoBitmap = bm;
        showImage();
    }


    private void onImageResult(final boolean success) {
        FragmentActivity a = getActivity();
        // With getActivity() null or isAdded() false, the view is not touched and the progress bar stays as it
        // is.
        if (a == null || !isAdded()) {
            return;
        }
        progressBar.setVisibility(View.GONE);
        // On failure only the progress bar is hidden and any earlier image stays. On success, an
        // empty imagePath means decoding or saving failed, so the image is cleared and an error
        // message is shown.
        if (success) {
            if (UiUtils.isNotEmpty(imagePath)) {
                showImage();
                if (photoBitmap != null) {
                    hideSuggestions();
                }
            } else {
                clearImage();
                final MessageBuilder b = MessageBuilder.fromActivity(a);
                if (b != null) {
                    b.setMessageRes(StringIds2.imageLoadError);
                    b.show();
                }
            }
        }
    }

    private void setupHashTagWatcher() {

        messageInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                int indexOfFound = -1;

                // Scanning starts at the edit position, clamped to the last character so deletions
                // at the end stay in range.
                int c = start;
                if (c >= s.length()) {
                    c = s.length() - 1;
                }

                //Iterate back until a tag start or a character that ends a tag is found
                while (c >= 0) {
                    char curr = s.charAt(c);
                    if (curr == '#') {
                        indexOfFound = c;
                        break;
                    } else if (FilterUtils.isHashTagTerminator(curr)) {
                        break;
                    }
                    c--;
                }

                // Moves past the '#'. If no '#' was found, -1 becomes 0, which the check below
                // treats as no tag.
                indexOfFound++;

                // A '#' as the last character gives an index equal to the length, so no tag is
                // set. For example, in "hi #con" an edit at 6 walks back to the '#' at 3, so
                // hashTagStart is 4.
                if (indexOfFound < s.length()) {
                    hashTagStart = indexOfFound;
                } else {
                    hashTagStart = -1;
                }
                int end = s.length();

                if (hashTagStart > 0) {
                    // The tag ends at the first terminator after hashTagStart, or at the end of
                    // the text. For "hi #con" this gives "con" as the search term.
                    for (int t = hashTagStart + 1; t < s.length(); t++) {
                        char curr = s.charAt(t);
                        if (FilterUtils.isHashTagTerminator(curr)) {
                            end = t;
                            break;
                        }
                    }

                    CharSequence tempHash = s.subSequence(hashTagStart, end);
                    //Perform query
                    String tempHashTag = "" + tempHash;
                    loadSuggestions(tempHashTag);
                } else {
                    suggestionList.setVisibility(View.GONE);
                }
                // The suggestions panel is hidden on every change, separately from suggestionList.
                hideSuggestions();
            }

            @Override
            public void afterTextChanged(final Editable s) {
                // Tracks whether the scan is inside a tag, so that every character of a tag, '#'
                // included, gets the hashtag colour.
                boolean hashTagPresent = false;
                //Format hashtags
                for (int i = 0; i < s.length(); i++) {
                    char curr = s.charAt(i);
                    if (curr == '#') {
                        //Allow #
                        if (!hashTagPresent) {
                            hashTagPresent = true;
                        } else {
                            // A '#' inside a tag gets a space inserted before it, splitting it
                            // into two tags. For example, "#a#b" becomes "#a #b": the space now at
                            // i is left uncoloured, and the next step starts the second tag at i +
                            // 1.
                            s.insert(i, " ");
                            hashTagPresent = false;
                        }
                    } else if (curr == ' ') {
                        if (hashTagPresent) {
                            hashTagPresent = false;
                        }
                    } else if (FilterUtils.isHashTagTerminator(curr)) {
                        hashTagPresent = false;
                    }
                    if (hashTagPresent) {
                        s.setSpan(new ForegroundColorSpan(ContextCompat.getColor(requireContext(), StringIds.hashTag)), i, i + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                }
            }
        });
    }

    private void startCameraCapture() {
        final ImageUtil.CameraIntent cameraIntent = ImageUtil.createCameraIntent(requireContext(), getString(StringIds2.cameraImageTitle));

        // The camera starts only when both the Intent and its output file were created. Otherwise
        // the helper's message is shown in a long snackbar.
        if (cameraIntent.intent != null && cameraIntent.file != null) {
            tempImageFile = cameraIntent.file;
            startActivityForResult(cameraIntent.intent, REQUEST_CODE_CAMERA);
        } else {
            final MessageBuilder builder = MessageBuilder.fromView(addPhotoButton);
            builder.setMessage(cameraIntent.message);
            builder.setDuration(MessageDuration.SnackbarDuration.LONG);
            builder.setAction(StringIds2.dismissAction, null);
            builder.show();
        }
    }

    private void clearImage() {
        // The views are null-checked before use. All three image fields are reset, so a later
        // submitPost sends no image.
        if (imagePreview != null) {
            imagePreview.setImageDrawable(null);
        }
        if (removeImageButton != null) {
            removeImageButton.setVisibility(View.GONE);
        }
        photoBitmap = null;
        tempImageFile = null;
        imagePath = null;
    }

    private void submitPost() {
        UiUtils.hideKeyboard(this);
        final String m = messageInput.getText().toString();
        // An empty message is not saved; the user stays on the screen and sees an error snackbar.
        if (TextUtils.isEmpty(m)) {
            MessageBuilder snackBuilder = MessageBuilder.fromView(messageInput);
            snackBuilder.setMessageRes(StringIds2.emptyMessageError);
            snackBuilder.show();
        } else {
            final List<String> hashTags = FilterUtils.extractHashTags(m);
            final String messageId = UUID.randomUUID().toString();
            // Builds the message with a random UUID, the current attendee, the current time, the
            // extracted hashtags and imagePath, which may be null.
            final Message2 newMessage = new Message2(messageId,
                    null,
                    AttendeeApi.getInstance().getAttendee(),
                    new Date(),
                    0,
                    0,
                    null,
                    null,
                    m,
                    null,
                    null,
                    false,
                    hashTags,
                    true,
                    imagePath);

            // The message is saved locally first, then a sync refresh is scheduled and the
            // activity closes.
            SocialMessageStore.create().saveMessage(newMessage, true, false);
            MessageSyncManager.getInstance().scheduleMessagesRefresh();
            ActivityUtils.finish(getActivity());

        }
    }

    private void loadSuggestions(CharSequence constraint) {
        if (TextUtils.isEmpty(constraint)) {
            suggestionList.setVisibility(View.GONE);
        } else {
            suggestionList.setVisibility(View.VISIBLE);
            Bundle args = new Bundle();
            final String filterString = "" + constraint;
            args.putString(ARG_HASH_TAG, filterString);
            // restartLoader drops the previous search, so only the latest tag prefix is queried.
            LoaderManager.getInstance(this).restartLoader(ARG_ID_HASH_TAG_SEARCH, args, this);
        }
    }

    /**
     * Runs on the disk executor. A gallery result counts as success whenever data is present, even
     * if no path comes of it; a camera result counts only with RESULT_OK. For example, a cancelled
     * camera gives success false, so onImageResult just hides the progress bar.
     */
    private void handleActivityResult(final int requestCode, final Intent data, final int resultCode) {
        boolean success = true;
        if (requestCode == REQUEST_CODE_GALLERY && data != null) {
            handleGalleryResult(data);
        } else if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            saveCapturedImage();
        } else {
            success = false;
        }
        final boolean s = success;
        // UI changes are posted back to the main thread.
        UiUtils.runOnUiThread(() -> onImageResult(s));
    }

    private void handleGalleryResult(final Intent data) {
        final Uri uri = data.getData();
        // First tries to get a file path for the URI. If there is none and write storage
        // permission is granted, the URI is decoded directly and a copy is saved to get a path.
        // Without the permission imagePath stays null, and onImageResult shows the load error.
        imagePath = ImageUtil.getGalleryPath(uri);
        if (imagePath != null) {
            photoBitmap = ImageUtil.decodeFileToScreen(new File(imagePath));
        } else if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            photoBitmap = ImageUtil.decodeUriToScreen(uri);
            imagePath = ImageUtil.saveBitmap(photoBitmap);
        }
    }

    private void restoreState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            imagePath = savedInstanceState.getString(BUNDLE_STATE_IMAGE_PATH);
            String tempPath = savedInstanceState.getString(BUNDLE_STATE_TEMP_IMAGE_PATH);
            // Recreating the temp file lets a camera capture started before recreation finish in
            // saveCapturedImage.
            if (!TextUtils.isEmpty(tempPath)) {
                tempImageFile = new File(tempPath);
            }

            if (UiUtils.isNotEmpty(imagePath)) {
                //Decode
                final File imgFile = new File(imagePath);
                // Decoding runs on the disk executor, and onPhotoDecoded shows the result on the
                // UI thread.
                AppExecutors.getDisk().execute(() -> loadImageFile(imgFile));
            }
        }
    }

    private void saveCapturedImage() {
        // Decodes the camera file scaled for the screen. It then deletes the temp file and
        // re-encodes the image as JPEG at quality 95 into the cache directory, named by the
        // current time in milliseconds.
        photoBitmap = ImageUtil.decodeFileToScreen(tempImageFile);
        if (photoBitmap != null) {
            OutputStream os = null;
            try {
                final File f = new File(ModelCache.getCacheDirectory(getContext()), System.currentTimeMillis() + ".jpg");
                tempImageFile.delete();
                tempImageFile = null;
                // imagePath is set before writing, so a write failure resets it to null, which
                // onImageResult reports as a load error.
                imagePath = f.getPath();
                os = new FileOutputStream(f);
                photoBitmap.compress(Bitmap.CompressFormat.JPEG, 95, os);
                os.flush();
            } catch (IOException e) {
                imagePath = null;
                LogUtil.logVerbose(TAG, "onActivityResult: " + e.getMessage());
            } finally {
                try {
                    if (os != null) {
                        os.close();
                    }
                } catch (IOException e) {
                }
            }
        } else {
            // A capture that cannot be decoded leaves no image.
            imagePath = null;
        }
    }

    private void loadImageFile(final File imgFile) {
        final Bitmap bm = ImageUtil.decodeFileToScreen(imgFile);
        UiUtils.runOnUiThread(() -> onPhotoDecoded(bm));
    }

    private void showImage() {
        if (photoBitmap != null) {
            removeImageButton.setVisibility(View.VISIBLE);
            imagePreview.setImageBitmap(photoBitmap);
        }
    }

    private void hideSuggestions() {
        suggestionsPanel.setVisibility(View.GONE);
    }

    private void setupSuggestions() {
        // Shows each row's _ID column in suggestionText and starts with no cursor until a search
        // loads.
        suggestionAdapter = new SimpleCursorAdapter(getAppContext(), ResourceIds3.itemHashTagSuggestion, null, new String[]{BaseColumns._ID}, new int[]{ResourceIds2.suggestionText});
        suggestionList.setAdapter(suggestionAdapter);
        suggestionList.setOnItemClickListener((adapterView, view, i, l) -> onSuggestionClick(adapterView, view, i, l));
    }

    private void setupClickListeners() {
        addPhotoButton.setOnClickListener(v -> onAddPhotoClick(v));
        removeImageButton.setOnClickListener(v -> onRemoveImageClick(v));
    }

    private void showPhotoOptions() {
        String[] sources = new String[]{getString(StringIds2.takePhoto), getString(StringIds2.choosePhoto), getString(StringIds2.cancel)};
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());
        // The item order fixes the which indices used by onPhotoOptionSelected.
        builder.setTitle("Add Photo!");
        builder.setItems(sources, (dialog, which) -> onPhotoOptionSelected(dialog, which));
        builder.show();
    }

}
