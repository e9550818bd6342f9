// Stand-in for the Meotric SDK (com.meotric.android): the remotely set ad properties, kept here in
// three local preference files (extra settings, AdMob ids, Facebook ids) that nothing fills, so
// every id and flag reads its caller's default. A user counts as restricted when the extra
// preferences say so ("restricted").
package com.meotric.android;

import android.content.Context;
import android.content.SharedPreferences;

public class MeotricProperties {
    private final Context context;

    private MeotricProperties(Context context) {
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
    }

    public static MeotricProperties with(Context context) {
        return new MeotricProperties(context);
    }

    public SharedPreferences getExtraPreferences() {
        return context.getSharedPreferences("meotric_extra", Context.MODE_PRIVATE);
    }

    public SharedPreferences getGADPreferences() {
        return context.getSharedPreferences("meotric_gad", Context.MODE_PRIVATE);
    }

    public SharedPreferences getFANPreferences() {
        return context.getSharedPreferences("meotric_fan", Context.MODE_PRIVATE);
    }

    public boolean isRestricted() {
        return getExtraPreferences().getBoolean("restricted", false);
    }
}
