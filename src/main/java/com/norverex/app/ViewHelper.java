/*
 * Looks up layout and view ids by name at run time through Resources.getIdentifier in the app's
 * own package, and writes debug log lines under one fixed tag.
 */
package com.norverex.app;

import android.content.Context;
import android.util.Log;

/**
 * Looks up the splash screens' layouts and view ids by name, so this package needs no R of its
 * own, and writes its log lines.
 */
public class ViewHelper {
    private static final String TAG = "norverex";

    public static int getLayout(Context context, String name) {
        // getIdentifier returns 0 when no resource of that name and type exists, so callers must
        // test for 0 before inflating or finding a view.
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
