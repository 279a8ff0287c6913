/*
 * Turns a file-system path into a file Uri by way of a File.
 */
package com.telrifen.realestate.image_edit;

import android.net.Uri;

import java.io.File;

public class Utils {
    public static Uri getImageUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
