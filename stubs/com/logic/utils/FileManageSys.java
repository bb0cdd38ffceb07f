/*
 * Stand-in for the LogicWiFi SDK's FileManageSys: the app's photo and video folders under the external
 * storage directory (each path ends in "/") and the date format used for file names.
 */
package com.logic.utils;

import android.os.Environment;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FileManageSys {

    public static final SimpleDateFormat y_sformat = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

    private FileManageSys() {
    }

    public static String get_snapshot_path() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Melrinor/Photo/";
    }

    public static String get_record_path() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/Melrinor/Video/";
    }
}
