package com.selbero.azimov.agenda;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.TileProvider;
import com.selbero.azimov.Controller;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Map tile storage: downloaded and packaged tile archives are unzipped under getStorageDir
 * (MapTileDownloader); a folder of {zoom}/{x}/{y}.png tiles becomes a tile overlay on the map.
 */
public final class StorageUtils {

    private StorageUtils() {
    }

    /** The tiles folder, ending with a separator (callers append a file name). */
    public static String getStorageDir(Context context) {
        File dir = new File(context.getFilesDir(), "maps");
        dir.mkdirs();
        return dir.getAbsolutePath() + File.separator;
    }

    public static TileOverlay addTileOverlay(GoogleMap map, String path) {
        return map.addTileOverlay(new TileOverlayOptions().tileProvider(new FolderTileProvider(new File(path))));
    }

    /** The overlays copied from the app's assets ("overlays") into the storage folder. */
    public static TileOverlay addPackagedOverlay(GoogleMap map) {
        return addTileOverlay(map, getStorageDir(Controller.getContext()) + "overlays");
    }

    private static final class FolderTileProvider implements TileProvider {
        private final File folder;

        FolderTileProvider(File folder) {
            this.folder = folder;
        }

        @Override
        public Tile getTile(int x, int y, int zoom) {
            File file = new File(folder, zoom + File.separator + x + File.separator + y + ".png");
            if (!file.isFile()) return NO_TILE;
            try {
                return new Tile(256, 256, Files.readAllBytes(file.toPath()));
            } catch (IOException e) {
                return NO_TILE;
            }
        }
    }
}
