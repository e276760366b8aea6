/*
 * Shows the dialogs for acting on a user pin marker on a Google map, with showShareDialog as the
 * entry point. That dialog offers sharing when enabled in settings, plus a pin options menu. The
 * options menu lists actions from a string array followed by marker style labels. Picking the
 * delete or rename action changes the pin; picking a label swaps the marker for one drawn with the
 * matching drawable. Stored pin data is changed through a PersistentStorage opened and closed
 * around each call, and the Marker on the map is updated afterwards.
 */
package com.selbero.azimov.map;

import com.selbero.azimov.agenda.MessageBuilder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.selbero.azimov.ArrayIds;
import com.selbero.azimov.Settings;
import com.selbero.azimov.StringIds2;
import com.selbero.azimov.agenda.ArrayUtils;
import com.selbero.azimov.agenda.NetworkUtils;
import com.selbero.azimov.fragments.VenueMapFragment;
import com.selbero.azimov.model.ModelCache;
import com.selbero.azimov.model.PersistentStorage;
import com.selbero.azimov.model.ViewUtils;
import com.selbero.azimov.view.AzimovEditText;

import app.config.SettingsKt;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;

/**
 * Helper class to display various dialog boxes for pin interaction
 *
 */
public class MapPinDialogs {

    /**
     * Helper to build the share text
     * return share text
     */
    private static String buildShareText(Context context, Marker pin) {
        // Unlike the subject, the event name here comes from InfoConfig rather than a string
        // resource; it is combined with the pin URL through the SHARE_PIN_TEXT format.
        final String eventTitle = app.config.InfoConfig.getEventName();
        final String url = buildShareUrl(pin);
        return context.getResources().getString(StringIds2.SHARE_PIN_TEXT, eventTitle, url);
    }

    /**
     * Helper to build the share subject
     * return share subject
     */
    private static String buildShareSubject(Context context) {
        final String eventTitle = context.getResources().getString(StringIds2.EVENT_TITLE);
        return context.getResources().getString(StringIds2.SHARE_PIN_SUBJECT, eventTitle);
    }

    /**
     * Helper to build the share url
     * return share url
     */
    private static String buildShareUrl(Marker pin) {

        final String shareUrl = SettingsKt.getDownloadAppUrl();
        final LatLng position = pin.getPosition();
        // Slashes become spaces because the label forms the last path segment of the URL, where a
        // slash would split it.
        final String label = pin.getTitle().replace("/", " ");

        // Stays a single space if encoding under the default charset name fails.
        String encodedLabel = " ";
        try {
            // URLEncoder turns spaces into '+', so a title Main Stage becomes Main+Stage.
            encodedLabel = URLEncoder.encode(label, Charset.defaultCharset().displayName());
        } catch (UnsupportedEncodingException e) {
            // fall back to a blank label
        }

        // Layout is app/model title/latitude/longitude/label; a pin at 48.85, 2.35 titled Gate
        // gives the download URL followed by app/, the title, then /48.85/2.35/Gate.
        return shareUrl + "app/" + ModelCache.getModelTitleOrEmpty() + "/" + position.latitude + "/" + position.longitude + "/" + encodedLabel;
    }

    /**
     * Helper to add a marker with the chosen pin resource and remove the old pin marker
     */
    private static void addPinMarker(
            final Context context, final long pinId, String pinResource, final GoogleMap map, final Marker pin
    ) {

        final PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        storage.close();

        // add marker
        map.addMarker(createPinMarker(context, pin.getPosition(), pinResource, pin.getTitle(), pinId));
        // The old marker is removed only after the replacement is added, so position and title
        // carry over and only the icon changes.
        pin.remove();

    }


    /**
     * Helper to create pin marker
     */
    public static MarkerOptions createPinMarker(Context context, LatLng latLng, String pinResource, String title, long pinId) {

        // pin id
        final String pinIdString = makePinId(pinId, pinResource);

        // add marker
        MarkerOptions options = new MarkerOptions();
        options.position(latLng);
        options.title(title);
        // The snippet holds the pin id string rather than display text, so the marker carries its
        // type, pin id and resource name.
        options.snippet(pinIdString);
        options.draggable(true);
        if (!TextUtils.isEmpty(pinResource)) {
            BitmapDescriptor bitmapDesc;
            // The resource name is resolved to a drawable id by name; an empty name keeps the
            // default marker icon.
            int resource = ViewUtils.getResourceId("drawable", pinResource);
            bitmapDesc = BitmapDescriptorFactory.fromResource(resource);

            if (bitmapDesc != null) {
                options.icon(bitmapDesc);
            }
        }

        return options;
    }


    /**
     * Return the labels
     */
    public static String[] getPinLabels(Context context) {
        // map pin options list
        return Settings.getStringArray("my_pin_marker_labels", context.getResources().getStringArray(ArrayIds.PIN_LABELS_ARRAY));
    }


    /**
     * Return the resources
     */
    public static String[] getPinResources(Context context) {
        // map pin options list
        return Settings.getStringArray("my_pin_marker_resources", context.getResources().getStringArray(ArrayIds.PIN_RESOURCES_ARRAY));
    }

    /**
     * Helper to return list of share options
     */
    private static String[] getShareOptions(Context context) {

        // sharing of pins is enabled
        if (SettingsKt.isSharePinEnabled()) {
            // With sharing enabled, share comes first and pin options second; otherwise only pin
            // options are offered. The click handler matches the chosen text, not its position.
            return new String[]{context.getString(StringIds2.SHARE_PIN), context.getString(StringIds2.PIN_OPTIONS),
            };
        }

        return new String[]{
                context.getString(StringIds2.PIN_OPTIONS),
        };
    }

    /**
     * Helper to return pin title
     */
    private static String getPinTitle(final Context context, final long pinId) {

        // Opens storage only long enough to read the stored label for this pin id.
        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        final String title = storage.getUserLocationLabel(pinId);

        storage.close();

        return title;
    }

    public static String makePinId(long pinId, String pinResource) {
        // Format is type-id-resource; pin id 12 with resource pin_red gives USER_PIN-12-pin_red,
        // and an empty resource leaves a trailing dash.
        return VenueMapFragment.VenueMarkerTag.MarkerType.USER_PIN.name() + "-" + pinId + "-" + pinResource;
    }

    /**
     * Helper to delete pin marker
     */
    private static void deletePin(Context context, Marker pin, long pinId) {

        // The stored location is removed before the marker leaves the map.
        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        storage.removeUserLocation(pinId);
        storage.close();

        // remove marker
        pin.remove();
    }

    /**
     * Helper to rename a pin
     */
    private static void renamePin(Context context, Marker pin, long pinId, String newTitle) {

        PersistentStorage storage = new PersistentStorage();
        storage.open(context);
        storage.updateUserLocationLabel(pinId, newTitle);
        storage.close();

        pin.setTitle(newTitle);
        // Hiding and then showing the info window redraws it with the new title.
        pin.hideInfoWindow();
        pin.showInfoWindow();
    }

    /**
     * Share a pin
     */
    private static void sharePin(Activity activity, Marker pin) {
        final String subject = buildShareSubject(activity);
        final String text = buildShareText(activity, pin);

        // send intent
        final Intent sendIntent = new Intent();
        // ACTION_SEND with type text/plain lets the user choose any app that accepts plain text.
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        sendIntent.putExtra(Intent.EXTRA_TEXT, text);
        sendIntent.setType("text/plain");
        activity.startActivity(sendIntent);
    }


    /**
     * Helper to show the options dialog box
     * <p>
     * The pin options come first, followed by the pin marker labels
     * </p>
     */
    private static void showPinOptionsDialog(final Activity activity, final Marker pin, final long pinId, final GoogleMap map) {

        // context
        final Context context = activity.getApplicationContext();

        // list items
        final String[] options = context.getResources().getStringArray(ArrayIds.PIN_OPTIONS_ARRAY);
        // Items start as the actions alone; labels are appended only when there are at least two
        // of them, so a single label gives no style choice.
        String[] items = options;

        // labels
        final String[] labels = getPinLabels(context);
        if (labels.length > 1) {
            items = ArrayUtils.concat(options, labels);
        }

        // pin title
        final String pinTitle = getPinTitle(context, pinId);

        // alert box
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(pinTitle);

        // list options
        final String[] finalItems = items;
        builder.setItems(items, (dialog, which) -> {
            // Indices below options.length are actions, matched by text against the delete and
            // rename strings; every later index is a label.
            if (which < options.length) {
                String option = finalItems[which];
                if (option.equals(context.getString(StringIds2.DELETE_PIN))) {

                    // delete pin
                    deletePin(context, pin, pinId);

                } else if (option.equals(context.getString(StringIds2.RENAME_PIN))) {
                    showRenameDialog(activity, pin, pinId);
                }

                // labels
            } else {
                // Shifting by the action count makes label i pick resource i; with three actions,
                // tapping item 4 gives labelIndex 1.
                int labelIndex = which - options.length;

                // Resources are read at tap time and paired with labels by index; a label without
                // a matching resource does nothing.
                final String[] resources = getPinResources(context);

                // got valid pin marker resource
                if (labelIndex >= 0 && labelIndex < resources.length) {
                    addPinMarker(context, pinId, resources[labelIndex], map, pin);
                }
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Helper to show the rename dialog box
     */
    private static void showRenameDialog(final Activity activity, final Marker pin, final long pinId) {

        final Context context = activity;
        // The input is prefilled with the stored label rather than with the marker's current
        // title.
        final String title = getPinTitle(activity, pinId);

        // input
        final EditText input = new AzimovEditText(activity);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving a full-width field of content
        // height.
        input.setLayoutParams(new ViewGroup.LayoutParams(-1, -2));
        input.setText(title);

        // dialog
        new AlertDialog.Builder(activity)
                .setTitle(StringIds2.RENAME_PIN)
                .setView(input)
                .setPositiveButton(StringIds2.OK, (dialog, which) -> {
                    String newText = input.getText().toString();
                    // Empty input keeps the old title and shows the INVALID_PIN_TITLE message
                    // instead.
                    if (!TextUtils.isEmpty(newText)) {

                        // rename locally
                        renamePin(context, pin, pinId, newText);

                    } else {

                        // show invalid title
                        // for empty string
                        MessageBuilder.getInstance().setMessageRes(StringIds2.INVALID_PIN_TITLE).show();
                    }
                })
                .setNegativeButton(StringIds2.CANCEL, (dialog, which) -> {
                    // ignore change
                })
                .create()
                .show();
    }

    /**
     * Helper to handle the initial options dialog box
     * <p>
     * for either sharing or managing already added pin
     * </p>
     */
    public static void showShareDialog(Activity activity, final Marker pin, final long pinId, final GoogleMap map) {
        // alert box
        final Context context = activity.getApplicationContext();
        // Built once and shared with the click handler, which compares the chosen text with the
        // resource strings.
        final String[] options = getShareOptions(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(StringIds2.PIN_DIALOG_TITLE);

        builder.setItems(options, (dialog, which) -> {
            if (options[which].equals(context.getString(StringIds2.SHARE_PIN))) {
                // With no network connection the share choice does nothing.
                if (NetworkUtils.isConnected()) {
                    sharePin(activity, pin);
                }
            } else if (options[which].equals(context.getString(StringIds2.PIN_OPTIONS))) {
                showPinOptionsDialog(activity, pin, pinId, map);
            }
        });

        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

}
