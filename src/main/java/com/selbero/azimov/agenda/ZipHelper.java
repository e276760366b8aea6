/*
 * Streams a zip archive into a destination folder, rejecting any entry whose canonical path would
 * leave it, creating folders as needed and reporting a running entry count to an optional
 * callback. Also empties a folder's direct contents so it can be reused.
 */
package com.selbero.azimov.agenda;

import com.selbero.azimov.contracts.RangeCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips map tile archives (MapTileDownloader) and prepares scratch folders (share images).
 */
public final class ZipHelper {

    private ZipHelper() {
    }

    /**
     * Unzips the stream into destination; the callback gets (entries done, size) after each entry.
     */
    public static void unzip(InputStream inputStream, File destination, long size, RangeCallback callback) throws IOException {
        // The trailing separator makes the prefix check exact, so a sibling folder such as "maps2"
        // does not pass for "maps".
        String root = destination.getCanonicalPath() + File.separator;
        byte[] buffer = new byte[8192];
        long done = 0;
        try (ZipInputStream zip = new ZipInputStream(inputStream)) {
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(destination, entry.getName());
                // Canonical paths resolve "..", so an entry like "../x" fails here and the
                // SecurityException ends the unzip, leaving the entries already written in place.
                if (!file.getCanonicalPath().startsWith(root)) {
                    throw new SecurityException("Entry outside the destination: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    file.mkdirs();
                } else {
                    // Creates the parent folders even when the archive has no directory entries
                    // for them.
                    file.getParentFile().mkdirs();
                    try (OutputStream out = new FileOutputStream(file)) {
                        int n;
                        // read returns -1 at the end of the current entry, which ends this loop.
                        while ((n = zip.read(buffer)) > 0) {
                            out.write(buffer, 0, n);
                        }
                    }
                }
                // Counts entries, directories included, not bytes; size is passed through to the
                // callback exactly as given.
                done++;
                if (callback != null) {
                    callback.onRangeChanged(done, size);
                }
            }
        }
    }

    /** Makes the folder exist and empties it. */
    public static void prepareDirectory(File dir) {
        dir.mkdirs();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Deletes only the direct children; File.delete fails on a subfolder that is not
                // empty, so such a folder stays.
                f.delete();
            }
        }
    }
}
