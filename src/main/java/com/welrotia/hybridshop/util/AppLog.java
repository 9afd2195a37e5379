/*
 * Thin wrappers over android.util.Log, so the app's debug and error messages all pass through one
 * place.
 */
package com.welrotia.hybridshop.util;

import android.util.Log;

/**
 * The app's log, written to Android's log under the given tag.
 */
public class AppLog {

    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
