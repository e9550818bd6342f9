// Stand-in for the statistics SDK that StatisticsUtil calls under its shortened name (com.e.a.a.e):
// there is no statistics server here, so sessions and events are written to the log only.
package com.e.a.a;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class e {
    private static final String TAG = "Statistics";
    private static e instance;

    public static e c() {
        if (instance == null) {
            instance = new e();
        }
        return instance;
    }

    /** Start-up switches StatisticsUtil.init turns on (collection, upload, debug logging). */
    public void d() {
        Log.d(TAG, "debug log on");
    }

    public void e() {
        Log.d(TAG, "debug mode on");
    }

    public void f() {
        Log.d(TAG, "upload on");
    }

    public void g() {
        Log.d(TAG, "collection on");
    }

    /** A screen resumed. */
    public void a(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** A screen paused. */
    public void b(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public void a(Context context, String event, JSONObject data) {
        Log.d(TAG, "event object " + event + " " + data);
    }

    public void b(Context context, String event, JSONObject data) {
        Log.d(TAG, "event " + event + " " + data);
    }
}
