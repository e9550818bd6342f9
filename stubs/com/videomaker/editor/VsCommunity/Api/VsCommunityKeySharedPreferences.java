// Stand-in for the community web API client (com.videomaker.editor.VsCommunity.Api): the sign-in
// keys (login type, account names, user ids), kept in one preference file.
package com.videomaker.editor.VsCommunity.Api;

import android.content.Context;
import android.content.SharedPreferences;

public class VsCommunityKeySharedPreferences {
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("vscommunity_keys", Context.MODE_PRIVATE);
    }

    public static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    public static void put(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static void put(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }
}
