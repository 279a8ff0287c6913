/*
 * Writes errors to Log.e under one fixed tag, as a throwable with its message and stack trace or
 * as plain text.
 */
package com.telrifen.realestate.image_edit;

import android.util.Log;

public class L {
    private static final String TAG = "ImageZoomCrop";

    public static void e(Throwable e) {
        Log.e(TAG, e.getMessage(), e);
    }
    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
