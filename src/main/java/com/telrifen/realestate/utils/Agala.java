/*
 * Writes debug logs under one fixed tag, logging "NULL" at error level for a null message.
 */
package com.telrifen.realestate.utils;

import android.util.Log;

public class Agala {

    public static final String AGALA = "AGALA";

    public static void log(String msg) {
        if (msg != null) {
            Log.d(Agala.AGALA, msg);
        } else {
            Log.e(Agala.AGALA, "NULL");
        }

    }

}
