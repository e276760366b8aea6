package com.selbero.azimov.agenda;

import java.io.File;

/**
 * The end of a download: the file (null when there is none), its path, and whether it is an older
 * copy kept because the download failed.
 */
public interface ResultCallback {
    void onResult(String url, File file, String path, boolean outdated);
}
