/*
 * Reads and writes one private SharedPreferences file through small static getters and setters,
 * one key each. A getter returns its default whenever its key was never written. Several
 * differently named getters read the same key, so the screens that call them always agree. Some
 * settings read another setting's key, as the charging screen switches use fast charge's. Setters
 * use apply, so readers in this process see a change at once while the disk write finishes later.
 * Some keys have only a reader in this class.
 */
package media.video.music.slideshow.effect;

import android.content.Context;
import android.content.SharedPreferences;

import media.video.music.slideshow.effect.fx.StoragePaths;

/**
 * The app's settings and recorded states, kept in SharedPreferences. Unlock and purchase states
 * start locked; they change only through the setters the app's own flows call.
 */
public class AppSettings {
    public static final String PREFS_NAME = "app_settings";

    /**
     * Every accessor goes through here, so all keys live in the file named by PREFS_NAME; the
     * Context only gives access to it.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /** Whether a pro purchase is recorded; only VideoEditorApplication.unlockPro records one. */
    public static boolean isProPurchased(Context context) {
        return prefs(context).getBoolean("pro_purchased", false);
    }

    /**
     * isProMember, isProUser and isVipPurchased are the same test as isProPurchased: all three
     * read pro_purchased, which is false by default.
     */
    public static boolean isProMember(Context context) {
        return isProPurchased(context);
    }

    public static boolean isProUser(Context context) {
        return isProPurchased(context);
    }

    public static boolean isVipPurchased(Context context) {
        return isProPurchased(context);
    }

    /**
     * Package-private, so only classes in this package can record or clear a purchase.
     */
    static void setProPurchased(Context context, boolean value) {
        prefs(context).edit().putBoolean("pro_purchased", value).apply();
    }

    /**
     * Only ever stores true; nothing in this class sets watermark_removed back to false.
     */
    public static void setWatermarkRemoved(Context context) {
        prefs(context).edit().putBoolean("watermark_removed", true).apply();
    }

    /** Forgets a pending incentive-ad reward. */
    public static void clearAdRewardState(Context context) {
        // Removes the key rather than storing false, so a later read gets the default;
        // setAdRewardFlag writes the same key.
        prefs(context).edit().remove("ad_reward").apply();
    }

    /** The package of the advertised app the user went to install, and the ad channel it came from. */
    public static void setAdPackageNames(Context context, String packageName, String channel) {
        // Both strings go in one edit, so they are saved together. getLastInstallPackage and
        // getInstallChannel read them back, and each is empty when it was never set.
        prefs(context).edit().putString("last_install_package", packageName).putString("install_channel", channel).apply();
    }

    /** The time the app was first installed, in milliseconds. */
    public static long getInstallTime(Context context) {
        // This is the firstInstallTime of the app's own package. Any failure in the lookup yields
        // 0, which callers must treat as unknown rather than as a real time.
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).firstInstallTime;
        } catch (Exception e) {
            return 0;
        }
    }

    /** The built-in music that a new project starts with. */
    public static String getDefaultMusicPath() {
        // No separator is added, so the path is right only when getMusicDir's result already ends
        // with one.
        return StoragePaths.getMusicDir() + "music_new_york_love.aac";
    }

    /** The address of the app's server, as recorded in the settings. */
    public static String getServerAddress(Context context) {
        // The empty string when no address was ever stored.
        return prefs(context).getString("server_address", "");
    }

    /** Downloaded counts per store category (theme, music, fx, text effect, audio, font). */
    public static String[] getMaterialCounts(Context context) {
        // The default gives six "0" entries, and a stored "3,0,1,0,0,2" gives six counts in the
        // order above. String.split drops trailing empty entries, so "3,0,,,," gives only two.
        // Callers that index by category must allow for a shorter array.
        return prefs(context).getString("material_counts", "0,0,0,0,0,0").split(",");
    }

    /**
     * From here down, each downloadable category keeps its own int version, 0 until its setter
     * stores one. The keys are independent, so raising one category's version leaves the others as
     * they were.
     */
    public static int getThemeVersion(Context context) {
        return prefs(context).getInt("theme_version", 0);
    }

    public static void setThemeVersion(Context context, int value) {
        prefs(context).edit().putInt("theme_version", value).apply();
    }

    public static int getMusicVersion(Context context) {
        return prefs(context).getInt("music_version", 0);
    }

    public static void setMusicVersion(Context context, int value) {
        prefs(context).edit().putInt("music_version", value).apply();
    }

    public static int getFxVersion(Context context) {
        return prefs(context).getInt("fx_version", 0);
    }

    public static void setFxVersion(Context context, int value) {
        prefs(context).edit().putInt("fx_version", value).apply();
    }

    public static int getTextStyleVersion(Context context) {
        return prefs(context).getInt("text_style_version", 0);
    }

    public static void setTextStyleVersion(Context context, int value) {
        prefs(context).edit().putInt("text_style_version", value).apply();
    }

    public static int getStickerVersion(Context context) {
        return prefs(context).getInt("sticker_version", 0);
    }

    public static void setStickerVersion(Context context, int value) {
        prefs(context).edit().putInt("sticker_version", value).apply();
    }

    public static int getAudioVersion(Context context) {
        return prefs(context).getInt("audio_version", 0);
    }

    public static void setAudioVersion(Context context, int value) {
        prefs(context).edit().putInt("audio_version", value).apply();
    }

    /**
     * Music categories and music tags each pair a version with a cached string. The cache is empty
     * until it is set, and nothing here ties the cache to its version, so callers must update
     * both.
     */
    public static int getMusicCategoryVersion(Context context) {
        return prefs(context).getInt("music_category_version", 0);
    }

    public static void setMusicCategoryVersion(Context context, int value) {
        prefs(context).edit().putInt("music_category_version", value).apply();
    }

    public static String getMusicCategoryCache(Context context) {
        return prefs(context).getString("music_category_cache", "");
    }

    public static void setMusicCategoryCache(Context context, String value) {
        prefs(context).edit().putString("music_category_cache", value).apply();
    }

    public static int getMusicTagVersion(Context context) {
        return prefs(context).getInt("music_tag_version", 0);
    }

    public static void setMusicTagVersion(Context context, int value) {
        prefs(context).edit().putInt("music_tag_version", value).apply();
    }

    public static String getMusicTagCache(Context context) {
        return prefs(context).getString("music_tag_cache", "");
    }

    public static void setMusicTagCache(Context context, String value) {
        prefs(context).edit().putString("music_tag_cache", value).apply();
    }

    /**
     * The badge timing values are longs that default to 0, so 0 means the value was never
     * recorded.
     */
    public static long getBadgeFirstInterval(Context context) {
        return prefs(context).getLong("badge_first_interval", 0L);
    }

    public static void setBadgeFirstInterval(Context context, long value) {
        prefs(context).edit().putLong("badge_first_interval", value).apply();
    }

    public static long getBadgeRepeatInterval(Context context) {
        return prefs(context).getLong("badge_repeat_interval", 0L);
    }

    public static void setBadgeRepeatInterval(Context context, long value) {
        prefs(context).edit().putLong("badge_repeat_interval", value).apply();
    }

    public static long getBadgeLastCheckTime(Context context) {
        return prefs(context).getLong("badge_last_check_time", 0L);
    }

    public static void setBadgeLastCheckTime(Context context, long value) {
        prefs(context).edit().putLong("badge_last_check_time", value).apply();
    }

    /**
     * Defaults to true, unlike the other badge flags, so a check counts as the first one until
     * setBadgeFirstCheck stores false.
     */
    public static boolean isBadgeFirstCheck(Context context) {
        return prefs(context).getBoolean("badge_first_check", true);
    }

    public static void setBadgeFirstCheck(Context context, boolean value) {
        prefs(context).edit().putBoolean("badge_first_check", value).apply();
    }

    /**
     * isBadgeShown and isBadged, and setBadgeShown and setBadged, all use the badge_shown key, so
     * each pair changes what the other reports.
     */
    public static boolean isBadgeShown(Context context) {
        return prefs(context).getBoolean("badge_shown", false);
    }

    public static void setBadgeShown(Context context, boolean value) {
        prefs(context).edit().putBoolean("badge_shown", value).apply();
    }

    public static boolean isBadged(Context context) {
        return prefs(context).getBoolean("badge_shown", false);
    }

    public static void setBadged(Context context, boolean value) {
        prefs(context).edit().putBoolean("badge_shown", value).apply();
    }

    public static void setBadgeRequestSucceeded(Context context, boolean value) {
        prefs(context).edit().putBoolean("badge_request_succeeded", value).apply();
    }

    public static long getBadgeTaskTimestamp(Context context) {
        return prefs(context).getLong("badge_task_timestamp", 0L);
    }

    public static void setBadgeTaskTimestamp(Context context, long value) {
        prefs(context).edit().putLong("badge_task_timestamp", value).apply();
    }

    /**
     * True unless the key holds false; this class has no setter for it.
     */
    public static boolean isBadgeTaskEnabled(Context context) {
        return prefs(context).getBoolean("badge_task_enabled", true);
    }

    /**
     * Starts at 0; setFastChargeUnlockCount replaces the stored value, and nothing here increments
     * it.
     */
    public static int getFastChargeUnlockCount(Context context) {
        return prefs(context).getInt("fast_charge_unlock_count", 0);
    }

    public static void setFastChargeUnlockCount(Context context, int value) {
        prefs(context).edit().putInt("fast_charge_unlock_count", value).apply();
    }

    /**
     * Reads fast_charge_unlock_limit, the key setFastChargeUnlockLimit writes. With nothing stored
     * the target is 5.
     */
    public static int getFastChargeUnlockTarget(Context context) {
        return prefs(context).getInt("fast_charge_unlock_limit", 5);
    }

    public static void setFastChargeUnlockLimit(Context context, int value) {
        prefs(context).edit().putInt("fast_charge_unlock_limit", value).apply();
    }

    public static void setFastChargeUnlockTime(Context context, long value) {
        prefs(context).edit().putLong("fast_charge_unlock_time", value).apply();
    }

    /**
     * fast_charge_on backs three switches. isPowerScreenEnabled and isScreenAdEnabled read it and
     * setPowerScreenEnabled writes it, so turning one off turns off all three.
     */
    public static boolean isFastChargeOn(Context context) {
        return prefs(context).getBoolean("fast_charge_on", false);
    }

    public static void setFastChargeOn(Context context, boolean value) {
        prefs(context).edit().putBoolean("fast_charge_on", value).apply();
    }

    /** The charging screen's own switch (PowerSettingActivity): the same setting as fast charge. */
    public static boolean isPowerScreenEnabled(Context context) {
        return isFastChargeOn(context);
    }

    public static void setPowerScreenEnabled(Context context, boolean value) {
        setFastChargeOn(context, value);
    }

    public static boolean isPowerBadgeDismissed(Context context) {
        return prefs(context).getBoolean("power_badge_dismissed", false);
    }

    public static void setPowerBadgeDismissed(Context context, boolean value) {
        prefs(context).edit().putBoolean("power_badge_dismissed", value).apply();
    }

    public static void setPowerSwitchClicked(Context context, boolean value) {
        prefs(context).edit().putBoolean("power_switch_clicked", value).apply();
    }

    /**
     * setPowerAdResponse writes power_ad_config, and both getPowerAdConfig and getPowerAdInfo read
     * it; it is empty when never written.
     */
    public static String getPowerAdConfig(Context context) {
        return prefs(context).getString("power_ad_config", "");
    }

    public static void setPowerAdResponse(Context context, String value) {
        prefs(context).edit().putString("power_ad_config", value).apply();
    }

    public static String getPowerAdInfo(Context context) {
        return prefs(context).getString("power_ad_config", "");
    }

    /**
     * No setter in this class writes shuffle_ad_info; its default is the empty string.
     */
    public static String getShuffleAdInfo(Context context) {
        return prefs(context).getString("shuffle_ad_info", "");
    }

    /**
     * The unlock day, interval, time and initialized flag are four separate keys with zero or
     * false defaults. isUnlockInitialized lets callers tell a stored 0 from a value that was never
     * written.
     */
    public static int getUnlockDay(Context context) {
        return prefs(context).getInt("unlock_day", 0);
    }

    public static void setUnlockDay(Context context, int value) {
        prefs(context).edit().putInt("unlock_day", value).apply();
    }

    public static int getUnlockIntervalDay(Context context) {
        return prefs(context).getInt("unlock_interval_day", 0);
    }

    public static void setUnlockIntervalDay(Context context, int value) {
        prefs(context).edit().putInt("unlock_interval_day", value).apply();
    }

    public static long getUnlockTime(Context context) {
        return prefs(context).getLong("unlock_time", 0L);
    }

    public static void setUnlockTime(Context context, long value) {
        prefs(context).edit().putLong("unlock_time", value).apply();
    }

    public static boolean isUnlockInitialized(Context context) {
        return prefs(context).getBoolean("unlock_initialized", false);
    }

    public static void setUnlockInitialized(Context context, boolean value) {
        prefs(context).edit().putBoolean("unlock_initialized", value).apply();
    }

    /**
     * This class has no setter for app_wall_enabled; its default is false.
     */
    public static boolean isAppWallEnabled(Context context) {
        return prefs(context).getBoolean("app_wall_enabled", false);
    }

    public static boolean isAppWallRead(Context context) {
        return prefs(context).getBoolean("app_wall_read", false);
    }

    public static void setAppWallRead(Context context, boolean value) {
        prefs(context).edit().putBoolean("app_wall_read", value).apply();
    }

    /**
     * This class has no setter for wall_tip_shown; its default is false.
     */
    public static boolean isWallTipShown(Context context) {
        return prefs(context).getBoolean("wall_tip_shown", false);
    }

    /** Whether screen-off while charging opens the charging screen: the fast charge setting. */
    public static boolean isScreenAdEnabled(Context context) {
        return isFastChargeOn(context);
    }

    /**
     * False by default; setFacebookAdBlocked is the only writer of this key in this class.
     */
    public static boolean isFacebookAdBlocked(Context context) {
        return prefs(context).getBoolean("facebook_ad_blocked", false);
    }

    public static void setFacebookAdBlocked(Context context, boolean value) {
        prefs(context).edit().putBoolean("facebook_ad_blocked", value).apply();
    }

    public static boolean isFastDownloadEnabled(Context context) {
        return prefs(context).getBoolean("fast_download_enabled", false);
    }

    public static void setFastDownloadEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("fast_download_enabled", value).apply();
    }

    public static boolean isFeaturedAppsClicked(Context context) {
        return prefs(context).getBoolean("featured_apps_clicked", false);
    }

    public static void setFeaturedAppsClicked(Context context, boolean value) {
        prefs(context).edit().putBoolean("featured_apps_clicked", value).apply();
    }

    /**
     * Defaults to true, so a fresh install reports a first launch until setFirstLaunch stores
     * false.
     */
    public static boolean isFirstLaunch(Context context) {
        return prefs(context).getBoolean("first_launch", true);
    }

    public static void setFirstLaunch(Context context, boolean value) {
        prefs(context).edit().putBoolean("first_launch", value).apply();
    }

    /**
     * Defaults to true, so the guide counts as due until setShowFuncGuide stores false.
     */
    public static boolean shouldShowFuncGuide(Context context) {
        return prefs(context).getBoolean("show_func_guide", true);
    }

    public static void setShowFuncGuide(Context context, boolean value) {
        prefs(context).edit().putBoolean("show_func_guide", value).apply();
    }

    /**
     * Defaults to true; isAudioFadeEnabled reads this same setting.
     */
    public static boolean isMusicFadeEnabled(Context context) {
        return prefs(context).getBoolean("music_fade_enabled", true);
    }

    public static void setMusicFadeEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("music_fade_enabled", value).apply();
    }

    /**
     * False until setVideoFoldersScanned stores true.
     */
    public static boolean isVideoFoldersScanned(Context context) {
        return prefs(context).getBoolean("video_folders_scanned", false);
    }

    public static void setVideoFoldersScanned(Context context, boolean value) {
        prefs(context).edit().putBoolean("video_folders_scanned", value).apply();
    }

    /**
     * Defaults to true until setReleaseServer stores false.
     */
    public static boolean isReleaseServer(Context context) {
        return prefs(context).getBoolean("release_server", true);
    }

    public static void setReleaseServer(Context context, boolean value) {
        prefs(context).edit().putBoolean("release_server", value).apply();
    }

    public static String getSoMd5(Context context) {
        return prefs(context).getString("so_md5", "");
    }

    public static void setSoMd5(Context context, String value) {
        prefs(context).edit().putString("so_md5", value).apply();
    }

    public static String getInstallChannel(Context context) {
        return prefs(context).getString("install_channel", "");
    }

    public static String getLastInstallPackage(Context context) {
        return prefs(context).getString("last_install_package", "");
    }

    /**
     * pending_install_package is a different key from last_install_package. saveClickedAdPackage
     * writes the former and setAdPackageNames writes the latter.
     */
    public static String getPendingInstallPackage(Context context) {
        return prefs(context).getString("pending_install_package", "");
    }

    /** The package of the incentive ad the user clicked, whose install AppInstallReceiver waits for. */
    public static void saveClickedAdPackage(Context context, String packageName) {
        prefs(context).edit().putString("pending_install_package", packageName).apply();
    }

    /**
     * Stores ad_reward, the key clearAdRewardState removes.
     */
    public static void setAdRewardFlag(Context context, boolean value) {
        prefs(context).edit().putBoolean("ad_reward", value).apply();
    }

    /**
     * isProUnlocked, isProRemoved and isAdUnlocked all read pro_unlocked, and setProUnlocked is
     * its only writer in this class.
     */
    public static boolean isProUnlocked(Context context) {
        return prefs(context).getBoolean("pro_unlocked", false);
    }

    public static void setProUnlocked(Context context, boolean value) {
        prefs(context).edit().putBoolean("pro_unlocked", value).apply();
    }

    public static boolean isProRemoved(Context context) {
        return prefs(context).getBoolean("pro_unlocked", false);
    }

    public static boolean isAdUnlocked(Context context) {
        return prefs(context).getBoolean("pro_unlocked", false);
    }

    /**
     * isShareUnlocked, isShareSuccess and isShareRewarded read one key, share_unlocked, which no
     * setter in this class writes.
     */
    public static boolean isShareUnlocked(Context context) {
        return prefs(context).getBoolean("share_unlocked", false);
    }

    public static boolean isShareSuccess(Context context) {
        return prefs(context).getBoolean("share_unlocked", false);
    }

    public static boolean isShareRewarded(Context context) {
        return prefs(context).getBoolean("share_unlocked", false);
    }

    public static boolean isWatermarkRemoved(Context context) {
        return prefs(context).getBoolean("watermark_removed", false);
    }

    /**
     * No setter in this class writes export_quality_unlocked; its default is false.
     */
    public static boolean isExportQualityUnlocked(Context context) {
        return prefs(context).getBoolean("export_quality_unlocked", false);
    }

    /**
     * isAdFree, isAdRemoved and isAdsRemoved are one test of ads_removed, which is false by
     * default and has no setter here.
     */
    public static boolean isAdFree(Context context) {
        return prefs(context).getBoolean("ads_removed", false);
    }

    public static boolean isAdRemoved(Context context) {
        return prefs(context).getBoolean("ads_removed", false);
    }

    public static boolean isAdsRemoved(Context context) {
        return prefs(context).getBoolean("ads_removed", false);
    }

    public static boolean isAudioFadeEnabled(Context context) {
        return isMusicFadeEnabled(context);
    }

    /** Whether the holiday theme was unlocked by a share; nothing here sets it. */
    public static boolean isThemeUnlocked(Context context) {
        return prefs(context).getBoolean("theme_unlocked", false);
    }

    public static boolean isSettingsVisited(Context context) {
        return prefs(context).getBoolean("settings_visited", false);
    }

    /**
     * Takes a boxed Boolean, so passing null throws NullPointerException when the value is unboxed
     * for putBoolean.
     */
    public static void setSettingsVisited(Context context, Boolean value) {
        prefs(context).edit().putBoolean("settings_visited", value).apply();
    }

    /**
     * The watermark tip and the watermark notice use two separate keys, so showing one does not
     * mark the other as shown.
     */
    public static boolean isWatermarkTipShown(Context context) {
        return prefs(context).getBoolean("watermark_tip_shown", false);
    }

    public static void setWatermarkTipShown(Context context, boolean value) {
        prefs(context).edit().putBoolean("watermark_tip_shown", value).apply();
    }

    public static boolean isWatermarkNoticeShown(Context context) {
        return prefs(context).getBoolean("watermark_notice_shown", false);
    }

    public static void setWatermarkNoticeShown(Context context, boolean value) {
        prefs(context).edit().putBoolean("watermark_notice_shown", value).apply();
    }

    /** The text colour slider's last position. */
    public static int loadColorProgress(Context context) {
        // 0 when the slider position was never saved.
        return prefs(context).getInt("text_color_progress", 0);
    }

    public static void saveColorProgress(Context context, int progress) {
        prefs(context).edit().putInt("text_color_progress", progress).apply();
    }
}
