/*
 * Keeps user settings, one-time tips, task flags and device findings in one private
 * SharedPreferences file, with a getter and a setter per key. Getters supply a default when a key
 * is absent, so a fresh install reads most tips as on and the pro tasks as not done. Setters use
 * apply, which writes in the background, except setVideoRateControlId, which commits. Several
 * methods read or write the same key under different names, so a key string must change everywhere
 * at once. The save-path index alone lives in the preferences of
 * VideoEditorApplication.getPreferences, and getCreateSql supplies the user tables' definitions.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.content.SharedPreferences;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;

/**
 * User settings, tips and task states, kept in SharedPreferences, plus the user database's table
 * definitions.
 */
public class SettingsUtil {
    /**
     * This is the file name every accessor here uses through prefs, except the save-path pair, so
     * renaming it leaves all stored values behind.
     */
    public static final String PREFS_NAME = "settings";

    /**
     * The file is looked up on every call rather than cached; the platform keeps one instance per
     * name, so a read right after an apply already sees the new value.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The CREATE statement of a user table: music_history keeps the music added to projects by
     * path; the material history and category tables keep an id and version code.
     */
    public static String getCreateSql(String table) {
        // Only music_history gets the path-keyed layout, and its path primary key lets the same
        // file appear in the history only once.
        if ("music_history".equals(table)) {
            return "CREATE TABLE IF NOT EXISTS " + table
                    + " (path TEXT PRIMARY KEY, name TEXT, artist TEXT, duration INTEGER, last_time INTEGER)";
        }
        // Any other name, including an unknown or misspelt one, gets this layout. IF NOT EXISTS
        // lets the statement run on every open without failing on an existing table, and ver_code
        // is 0 for rows that omit it.
        return "CREATE TABLE IF NOT EXISTS " + table + " (_id INTEGER PRIMARY KEY, ver_code INTEGER DEFAULT 0)";
    }

    /**
     * This is a long slot under a key the caller chooses. An absent key reads 0, so a value never
     * set cannot be told from one set to 0.
     */
    public static long getLong(Context context, String key) {
        return prefs(context).getLong(key, 0L);
    }

    public static void putLong(Context context, String key, long value) {
        prefs(context).edit().putLong(key, value).apply();
    }

    /** The GL texture alignment found on this device, or def when none was stored. */
    public static int getInt(Context context, int def) {
        return prefs(context).getInt("gl_alignment", def);
    }

    /**
     * The key is fixed as gl_alignment, so getInt and putInt share one slot whatever the caller
     * means by the value.
     */
    public static void putInt(Context context, int value) {
        prefs(context).edit().putInt("gl_alignment", value).apply();
    }

    /**
     * commit writes at once and returns false if the write failed, unlike the apply used
     * elsewhere; getVideoRateControlId reads this key.
     */
    public static boolean setVideoRateControlId(Context context, int value) {
        return prefs(context).edit().putInt("video_rate_control_id", value).commit();
    }

    /**
     * The camera screen's resolution list: the primary (video) and secondary (photo) choice of the
     * camera cameraIndex, the same values the camera reads when it opens.
     */
    public static String getPrimaryDpi(Context context, int cameraIndex) {
        // This delegates to getVideoResolution, so both names read the same video_resolution_ key
        // for a given cameraIndex.
        return getVideoResolution(context, cameraIndex);
    }

    public static void setPrimaryDpi(Context context, String value, int cameraIndex) {
        // The key carries the camera index, so cameraIndex 1 writes video_resolution_1 and each
        // camera keeps its own choice.
        prefs(context).edit().putString("video_resolution_" + cameraIndex, value).apply();
    }

    public static String getSecondaryDpi(Context context, int cameraIndex) {
        // This delegates to getPictureResolution, which reads the picture_resolution_ key that
        // setSecondaryDpi writes.
        return getPictureResolution(context, cameraIndex);
    }

    public static void setSecondaryDpi(Context context, String value, int cameraIndex) {
        prefs(context).edit().putString("picture_resolution_" + cameraIndex, value).apply();
    }

    /** The "W×H" video size chosen for a camera, or "" for the camera's default. */
    public static String getVideoResolution(Context context, int cameraIndex) {
        return prefs(context).getString("video_resolution_" + cameraIndex, "");
    }

    public static String getPictureResolution(Context context, int cameraIndex) {
        // An empty string, not null, means no picture size was chosen for that camera.
        return prefs(context).getString("picture_resolution_" + cameraIndex, "");
    }

    /**
     * Each index has its own flag; index 2, for example, reads skill_learned_2, and an unset flag
     * means not learned.
     */
    public static boolean isSkillLearned(Context context, int index) {
        return prefs(context).getBoolean("skill_learned_" + index, false);
    }

    public static void setSkillLearned(Context context, boolean value, int index) {
        prefs(context).edit().putBoolean("skill_learned_" + index, value).apply();
    }

    /**
     * This reads the same skill_learned_ flag, so completing a task and learning the skill with
     * that index are one stored state.
     */
    public static boolean isTaskCompleted(Context context, int index) {
        return isSkillLearned(context, index);
    }

    /** The rate dialog shows until the user has answered it (state -1). */
    public static boolean shouldShowRateDialog(Context context) {
        // Any state other than -1, including the absent default 0, keeps the dialog showing.
        return prefs(context).getInt("rate_dialog_state", 0) != -1;
    }

    public static void setRateDialogState(Context context, int state) {
        prefs(context).edit().putInt("rate_dialog_state", state).apply();
    }

    /** A new version is announced until its red dot has been dismissed. */
    public static boolean shouldNotifyNewVersion(Context context, int versionCode) {
        // The default is true, so each new versionCode starts with its dot shown until
        // setVersionRedDot stores false under that version's own key.
        return prefs(context).getBoolean("version_red_dot_" + versionCode, true);
    }

    public static void setVersionRedDot(Context context, int versionCode, boolean show) {
        prefs(context).edit().putBoolean("version_red_dot_" + versionCode, show).apply();
    }

    /** Records whether the built-in music is copied for the given app version. */
    public static void setMusicCopied(Context context, boolean copied, int versionCode) {
        // Both values go through one editor, so a single apply stores them together; isMusicCopied
        // needs both of them.
        prefs(context).edit().putBoolean("music_copied", copied).putInt("music_copied_version", versionCode).apply();
    }

    public static boolean isMusicCopied(Context context, int versionCode) {
        // The copied flag counts only for the matching version: with version 11 stored, a check
        // for versionCode 12 reads false.
        return prefs(context).getBoolean("music_copied", false) && prefs(context).getInt("music_copied_version", 0) == versionCode;
    }

    /** Records whether the built-in resources are copied for the given app version name. */
    public static void setResourceCopied(Context context, boolean copied, String versionName) {
        prefs(context).edit().putBoolean("resource_copied", copied).putString("resource_copied_version", versionName).apply();
    }

    public static boolean isResourceCopied(Context context, String versionName) {
        // String.valueOf turns a null versionName into the text null, which never equals the
        // absent default, so that check reads false.
        return prefs(context).getBoolean("resource_copied", false)
                && String.valueOf(versionName).equals(prefs(context).getString("resource_copied_version", null));
    }

    /**
     * These three contact values come from string resources through the application instance, not
     * from preferences, and need no Context.
     */
    public static String getQqGroupNumber() {
        return VideoEditorApplication.getInstance().getString(R.string.qq_group_number);
    }

    public static String getQqGroupKey() {
        return VideoEditorApplication.getInstance().getString(R.string.qq_group_key);
    }

    public static String getWechatAccount() {
        return VideoEditorApplication.getInstance().getString(R.string.wechat_account);
    }

    /**
     * An absent status reads 0.
     */
    public static int getAdStatus(Context context) {
        return prefs(context).getInt("ad_status", 0);
    }

    public static int getBackstageButtonState(Context context, int def) {
        return prefs(context).getInt("backstage_button_state", def);
    }

    /**
     * The date text is stored exactly as given, so callers decide its format and compare it as
     * text.
     */
    public static String getBusinessTaskDate(Context context, String def) {
        return prefs(context).getString("business_task_date", def);
    }

    public static void setBusinessTaskDate(Context context, String value) {
        prefs(context).edit().putString("business_task_date", value).apply();
    }

    /**
     * The default comes from the caller, so each caller picks the mode used before any choice is
     * saved.
     */
    public static int getExportMode(Context context, int def) {
        return prefs(context).getInt("export_mode", def);
    }

    public static void setExportMode(Context context, int value) {
        prefs(context).edit().putInt("export_mode", value).apply();
    }

    public static int getExportQuality(Context context, int def) {
        return prefs(context).getInt("export_quality", def);
    }

    public static void setExportQuality(Context context, int value) {
        prefs(context).edit().putInt("export_quality", value).apply();
    }

    public static int getFileScanDialogChoice(Context context) {
        return prefs(context).getInt("file_scan_dialog_choice", 0);
    }

    public static void setFileScanDialogChoice(Context context, int value) {
        prefs(context).edit().putInt("file_scan_dialog_choice", value).apply();
    }

    public static int getFileScanSetting(Context context) {
        return prefs(context).getInt("file_scan_setting", 0);
    }

    public static void setFileScanSetting(Context context, int value) {
        prefs(context).edit().putInt("file_scan_setting", value).apply();
    }

    public static String getFirstUseDate(Context context, String def) {
        return prefs(context).getString("first_use_date", def);
    }

    public static void setFirstUseDate(Context context, String value) {
        prefs(context).edit().putString("first_use_date", value).apply();
    }

    /**
     * An empty string, never null, comes back when no JSON is stored, so callers must handle ""
     * before parsing.
     */
    public static String getFxMaterialJson(Context context) {
        return prefs(context).getString("fx_material_json", "");
    }

    public static void setFxMaterialJson(Context context, String value) {
        prefs(context).edit().putString("fx_material_json", value).apply();
    }

    /**
     * An absent count reads 0. The setter overwrites the count, so counting up is a read followed
     * by a write in the caller.
     */
    public static int getHwEncodeErrorCount(Context context) {
        return prefs(context).getInt("hw_encode_error_count", 0);
    }

    public static void setHwEncodeErrorCount(Context context, int value) {
        prefs(context).edit().putInt("hw_encode_error_count", value).apply();
    }

    public static void setHwEncodeState(Context context, int value) {
        prefs(context).edit().putInt("hw_encode_state", value).apply();
    }

    /**
     * Export is taken as not yet succeeded until setHwExportSucceeded stores true.
     */
    public static boolean isHwExportSucceeded(Context context) {
        return prefs(context).getBoolean("hw_export_succeeded", false);
    }

    public static void setHwExportSucceeded(Context context, boolean value) {
        prefs(context).edit().putBoolean("hw_export_succeeded", value).apply();
    }

    public static void setSwEncodeForced(Context context, boolean value) {
        prefs(context).edit().putBoolean("sw_encode_forced", value).apply();
    }

    public static String getLoginRewardsDate(Context context, String def) {
        return prefs(context).getString("login_rewards_date", def);
    }

    public static void setLoginRewardsDate(Context context, String value) {
        prefs(context).edit().putString("login_rewards_date", value).apply();
    }

    /**
     * The default comes from the caller, which matters before the first reward day is saved.
     */
    public static int getLoginRewardsDay(Context context, int def) {
        return prefs(context).getInt("login_rewards_day", def);
    }

    public static void setLoginRewardsDay(Context context, int value) {
        prefs(context).edit().putInt("login_rewards_day", value).apply();
    }

    public static int getLoginRewardsPushType(Context context) {
        return prefs(context).getInt("login_rewards_push_type", 0);
    }

    public static boolean isLoginRewardsClosed(Context context, boolean def) {
        return prefs(context).getBoolean("login_rewards_closed", def);
    }

    public static void setLoginRewardsClosed(Context context, boolean value) {
        prefs(context).edit().putBoolean("login_rewards_closed", value).apply();
    }

    /**
     * This flag is kept apart from login_rewards_closed, so the rewards and their push can be
     * closed one at a time.
     */
    public static boolean isLoginRewardsPushClosed(Context context, boolean def) {
        return prefs(context).getBoolean("login_rewards_push_closed", def);
    }

    public static void setLoginRewardsPushClosed(Context context, boolean value) {
        prefs(context).edit().putBoolean("login_rewards_push_closed", value).apply();
    }

    /**
     * This reads main_activity_state, the same key as getMainActivityStartedFlag and
     * getMainStartedFlag. The value is text, "false" when unset, so callers compare strings.
     */
    public static String getMainActivityOpened(Context context) {
        return prefs(context).getString("main_activity_state", "false");
    }

    public static void setMainActivityState(Context context, String value) {
        prefs(context).edit().putString("main_activity_state", value).apply();
    }

    public static String getMainActivityStartedFlag(Context context) {
        return prefs(context).getString("main_activity_state", "false");
    }

    public static String getMainStartedFlag(Context context) {
        return prefs(context).getString("main_activity_state", "false");
    }

    /**
     * The storage chosen for the app's output: 0 the phone, 1 the SD card. The output path
     * screen writes it under this name in the application's preferences.
     */
    public static int getSavePathIndex(Context context, int def) {
        // Unlike the rest, this reads the preferences from VideoEditorApplication.getPreferences
        // under output_path_type, so it is kept apart from the settings file.
        return VideoEditorApplication.getPreferences().getInt("output_path_type", def);
    }

    public static void setSavePathIndex(Context context, int value) {
        VideoEditorApplication.getPreferences().edit().putInt("output_path_type", value).apply();
    }

    /** Records the app folder the output goes to, under the phone's or the SD card's slot. */
    public static void saveStoragePath(Context context, boolean second, String path) {
        // second picks the key, storage_path_second when true and storage_path otherwise, so the
        // two slots are overwritten one at a time.
        prefs(context).edit().putString(second ? "storage_path_second" : "storage_path", path).apply();
    }

    public static int getShareAdMode(Context context) {
        return prefs(context).getInt("share_ad_mode", 0);
    }

    /** How the media picker orders its albums: 0 by how many files they hold, 1 by name. */
    public static int getSortType(Context context) {
        // The default 1 orders albums by name until another order is saved.
        return prefs(context).getInt("sort_type", 1);
    }

    public static int getSquareMode(Context context) {
        return prefs(context).getInt("square_mode", 0);
    }

    public static void setSquareMode(Context context, int value) {
        prefs(context).edit().putInt("square_mode", value).apply();
    }

    public static int getTrimExportMode(Context context) {
        return prefs(context).getInt("trim_export_mode", 0);
    }

    public static void setTrimExportMode(Context context, int value) {
        prefs(context).edit().putInt("trim_export_mode", value).apply();
    }

    public static int getVideoBackground(Context context, int def) {
        return prefs(context).getInt("video_background", def);
    }

    /**
     * setVideoBackground, setBgColor and saveBackgroundColorType all write video_background, so
     * the last of them called wins.
     */
    public static void setVideoBackground(Context context, int value) {
        prefs(context).edit().putInt("video_background", value).apply();
    }

    public static void setBgColor(Context context, int value) {
        prefs(context).edit().putInt("video_background", value).apply();
    }

    public static void saveBackgroundColorType(Context context, int value) {
        prefs(context).edit().putInt("video_background", value).apply();
    }

    public static int getWatermarkSetting(Context context) {
        return prefs(context).getInt("watermark_setting", 0);
    }

    public static void setWatermarkSetting(Context context, int value) {
        prefs(context).edit().putInt("watermark_setting", value).apply();
    }

    /**
     * The default comes from the caller; the value is written with commit by
     * setVideoRateControlId.
     */
    public static int getVideoRateControlId(Context context, int def) {
        return prefs(context).getInt("video_rate_control_id", def);
    }

    /**
     * The be_pro_ flags all read false until their setters store true.
     */
    public static boolean isActivated(Context context) {
        return prefs(context).getBoolean("be_pro_activated", false);
    }

    public static void setActivated(Context context, boolean value) {
        prefs(context).edit().putBoolean("be_pro_activated", value).apply();
    }

    public static boolean isAdDone(Context context) {
        return prefs(context).getBoolean("be_pro_ad_done", false);
    }

    public static void setAdDone(Context context, boolean value) {
        prefs(context).edit().putBoolean("be_pro_ad_done", value).apply();
    }

    public static boolean isEditingSkillDone(Context context) {
        return prefs(context).getBoolean("be_pro_editing_skill_done", false);
    }

    public static void setEditingSkillDone(Context context, boolean value) {
        prefs(context).edit().putBoolean("be_pro_editing_skill_done", value).apply();
    }

    public static boolean isFollowDone(Context context) {
        return prefs(context).getBoolean("be_pro_follow_done", false);
    }

    public static void setFollowDone(Context context, boolean value) {
        prefs(context).edit().putBoolean("be_pro_follow_done", value).apply();
    }

    public static boolean isShareDone(Context context) {
        return prefs(context).getBoolean("be_pro_share_done", false);
    }

    public static void setShareDone(Context context, boolean value) {
        prefs(context).edit().putBoolean("be_pro_share_done", value).apply();
    }

    /**
     * The numbered tasks read the named flags: first is editing skill, second share, third follow,
     * fourth ad. setShareDone, for example, also changes what isSecondProTaskDone returns.
     */
    public static boolean isFirstProTaskDone(Context context) {
        return prefs(context).getBoolean("be_pro_editing_skill_done", false);
    }

    public static boolean isSecondProTaskDone(Context context) {
        return prefs(context).getBoolean("be_pro_share_done", false);
    }

    public static boolean isThirdProTaskDone(Context context) {
        return prefs(context).getBoolean("be_pro_follow_done", false);
    }

    public static boolean isFourthProTaskDone(Context context) {
        return prefs(context).getBoolean("be_pro_ad_done", false);
    }

    /**
     * The default is true, so hardware acceleration counts as on until it is turned off.
     */
    public static boolean isHardwareAccelerationOn(Context context) {
        return prefs(context).getBoolean("hardware_acceleration", true);
    }

    public static void setHardwareAccelerationOn(Context context, boolean value) {
        prefs(context).edit().putBoolean("hardware_acceleration", value).apply();
    }

    /**
     * The default is false, so downloads are not limited to Wi-Fi until this is set.
     */
    public static boolean isWifiSwitchOn(Context context) {
        return prefs(context).getBoolean("wifi_only", false);
    }

    public static void setWifiSwitchOn(Context context, boolean value) {
        prefs(context).edit().putBoolean("wifi_only", value).apply();
    }

    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean("push_enabled", true);
    }

    /**
     * This writes push_enabled, the key isPushEnabled reads, whose default is true.
     */
    public static void setNotificationsEnabled(Context context, boolean value) {
        prefs(context).edit().putBoolean("push_enabled", value).apply();
    }

    /**
     * The default is true, so the answer is true until setNeedDraftToJson stores false.
     */
    public static boolean needDraftToJson(Context context) {
        return prefs(context).getBoolean("need_draft_to_json", true);
    }

    public static void setNeedDraftToJson(Context context, boolean value) {
        prefs(context).edit().putBoolean("need_draft_to_json", value).apply();
    }

    public static void setNewContestFlag(Context context, boolean value) {
        prefs(context).edit().putBoolean("new_contest", value).apply();
    }

    public static boolean isSoVerified(Context context) {
        return prefs(context).getBoolean("so_verified", false);
    }

    public static boolean isDebugLogEnabled(Context context) {
        return prefs(context).getBoolean("debug_log_enabled", false);
    }

    public static boolean isBackgroundTipDisabled(Context context) {
        return prefs(context).getBoolean("background_tip_disabled", false);
    }

    public static boolean isCaptionMarkerSeen(Context context) {
        return prefs(context).getBoolean("caption_marker_seen", false);
    }

    public static boolean isThemeMarkerSeen(Context context) {
        return prefs(context).getBoolean("theme_marker_seen", false);
    }

    /**
     * The tip and marker flags from here down default to true, so each shows on a fresh install
     * until it is stored as false.
     */
    public static boolean isNewTagShown(Context context) {
        return prefs(context).getBoolean("new_tag_shown", true);
    }

    public static boolean isGlobalSettingsTipOn(Context context) {
        return prefs(context).getBoolean("global_settings_tip", true);
    }

    public static boolean isSelectClipTipOn(Context context) {
        return prefs(context).getBoolean("select_clip_tip", true);
    }

    /**
     * This reads precise_time_tip, the same key as shouldShowPreciseTimeTip, so both always agree.
     */
    public static boolean isPreciseTimeTipEnabled(Context context) {
        return prefs(context).getBoolean("precise_time_tip", true);
    }

    public static boolean shouldShowPreciseTimeTip(Context context) {
        return prefs(context).getBoolean("precise_time_tip", true);
    }

    public static boolean isTipEnabled(Context context) {
        return prefs(context).getBoolean("music_tip", true);
    }

    public static boolean needShowClipSelectTip(Context context) {
        return prefs(context).getBoolean("clip_select_tip", true);
    }

    public static boolean needShowSettingsTip(Context context) {
        return prefs(context).getBoolean("settings_tip", true);
    }

    public static boolean shouldShowCaptureTip(Context context) {
        return prefs(context).getBoolean("capture_tip", true);
    }

    public static boolean shouldShowDurationTip(Context context) {
        return prefs(context).getBoolean("duration_tip", true);
    }

    public static boolean shouldShowSubtitleMarker(Context context) {
        return prefs(context).getBoolean("subtitle_marker", true);
    }

    public static boolean shouldShowTip(Context context) {
        return prefs(context).getBoolean("draw_tip", true);
    }

    public static boolean shouldShowTrimTip(Context context) {
        return prefs(context).getBoolean("trim_tip", true);
    }

    /** The export mode chosen when there is no overlay permission: 0 none yet, 1 foreground. */
    public static int getVideoExportBackground(Context context, int def) {
        // The default comes from the caller, which gets it back until a mode is saved.
        return prefs(context).getInt("video_export_background", def);
    }

    public static void setVideoExportBackground(Context context, int value) {
        prefs(context).edit().putInt("video_export_background", value).apply();
    }

    public static void setExportFlag(Context context, int value) {
        prefs(context).edit().putInt("export_flag", value).apply();
    }

    /** The theme list of the material server's last answer, as JSON; empty when none is stored. */
    public static String getThemeListJson(Context context) {
        // An empty string, not null, comes back when no theme list is stored.
        return prefs(context).getString("theme_material_json", "");
    }

    public static void setThemeListJson(Context context, String value) {
        prefs(context).edit().putString("theme_material_json", value).apply();
    }

    public static boolean isMusicEntranceClicked(Context context) {
        return prefs(context).getBoolean("music_entrance_clicked", false);
    }

    public static void setMusicEntranceClicked(Context context, boolean value) {
        prefs(context).edit().putBoolean("music_entrance_clicked", value).apply();
    }

    /**
     * The default is true, so the text tool is marked new until setTextToolNew stores false.
     */
    public static boolean isTextToolNew(Context context) {
        return prefs(context).getBoolean("text_tool_new", true);
    }

    public static void setTextToolNew(Context context, boolean value) {
        prefs(context).edit().putBoolean("text_tool_new", value).apply();
    }

    /** Whether the mute button's tip is shown. */
    public static boolean isMuteEnabled(Context context) {
        // This reads mute_tip, a flag for showing the mute button's tip.
        return prefs(context).getBoolean("mute_tip", true);
    }

    public static boolean isFacebookTipShown(Context context) {
        return prefs(context).getBoolean("facebook_tip_shown", false);
    }

    public static void setFacebookTipShown(Context context, boolean value) {
        prefs(context).edit().putBoolean("facebook_tip_shown", value).apply();
    }
}
