/*
 * Each constant is the R.string id of the same name. noConnection and ok point at the same R
 * fields as MessageIds.noConnection and MessageIds.ok, so either class gives equal ints.
 */
package com.selbero.azimov;

/** Ids of the strings the code reads by name. */
public final class Strings {
    public static final int cameraChooserTitle = R.string.cameraChooserTitle;
    public static final int cameraRationale = R.string.cameraRationale;
    public static final int direct_messages_empty = R.string.direct_messages_empty;
    public static final int loading_message = R.string.loading_message;
    public static final int noConnection = R.string.noConnection;
    public static final int ok = R.string.ok;
    public static final int picturesCleared = R.string.picturesCleared;
    public static final int profileUpdated = R.string.profileUpdated;
    public static final int storageCameraRationale = R.string.storageCameraRationale;
    /**
     * storageRationale, storageCameraRationale and cameraRationale are three separate strings.
     */
    public static final int storageRationale = R.string.storageRationale;
    public static final int uploadFailed = R.string.uploadFailed;
}
