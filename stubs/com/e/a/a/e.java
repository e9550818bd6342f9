// Stand-in for the statistics SDK that StatisticsUtil calls under the shortened name com.e.a.a.e:
// there is no statistics server here, so sessions and events are written to the log only.
package com.e.a.a;

import android.content.Context;
import android.util.Log;

import org.json.JSONObject;

public class e {
    private static final String TAG = "Statistics";
    private static final e instance = new e();

    /** The SDK's single instance. */
    public static e c() {
        return instance;
    }

    /** Start-up steps StatisticsUtil.init runs (two always, one each in debug logging and debug mode). */
    public void g() {
    }

    public void f() {
    }

    public void d() {
    }

    public void e() {
    }

    /** A screen resumed. */
    public void a(Context context) {
        Log.d(TAG, "resume " + context.getClass().getSimpleName());
    }

    /** A screen paused. */
    public void b(Context context) {
        Log.d(TAG, "pause " + context.getClass().getSimpleName());
    }

    public void b(Context context, String event, JSONObject data) {
        Log.d(TAG, "event " + event + " " + data);
    }

    public void a(Context context, String event, JSONObject data) {
        Log.d(TAG, "event object " + event + " " + data);
    }
}
