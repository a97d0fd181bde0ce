/*
 * Opens a file from the assets of the view MainActivity currently shows, wrapped for reading
 * primitive values; the caller closes the stream.
 */
package com.ly.a12.util;

import com.ly.a12.MainActivity;

import java.io.DataInputStream;
import java.io.IOException;

public final class Assets {
    /** Opens an asset of the current view for reading. */
    public static DataInputStream openStream(String path) throws IOException {
        return new DataInputStream(MainActivity.getCurrentView().getAssets().open(path));
    }
}
