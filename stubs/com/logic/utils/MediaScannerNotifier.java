/*
 * Stand-in for the LogicWiFi SDK's MediaScannerNotifier: hands a new photo or video file to Android's
 * media scanner so that it shows in the gallery.
 */
package com.logic.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

public class MediaScannerNotifier {

    public MediaScannerNotifier(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
