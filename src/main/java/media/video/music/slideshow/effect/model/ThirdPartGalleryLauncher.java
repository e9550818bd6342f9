/*
 * Handles the round trip with an external app that launched this one. It checks whether the
 * gallery vault package can take results, hands exported videos to it, and returns results to
 * whichever app supplied VideoEditorApplication.thirdPartParams. thirdPartParams is the shared
 * state: isNotFromThirdPart reads it, returnToThirdPartApp requires it, and clearThirdPartResult
 * clears it and finishes every activity on the stack. Results go out through
 * startActivityForResult with request code 1000.
 */
package media.video.music.slideshow.effect.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import java.io.File;
import java.io.IOException;
import java.util.List;

import media.video.music.slideshow.effect.ActivityStack;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.MyStudioActivity;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.FileUtil;

public class ThirdPartGalleryLauncher {

    public static boolean isGalleryVaultInstalled(Context context) {
        //先判断是否存在gallery vault
        return VideoEditorApplication.isAppInstalled(context, "com.thinkyeah.galleryvault");
    }

    public static boolean isGalleryVaultUnsupported(Context context) {
        //再判断gallery vault版本，版本号小于102不支持
        int versionCode = DeviceUtil.getVersionCodeOfPackage(context, "com.thinkyeah.galleryvault");
        // Unsupported when no activity resolves the edit-result action, or when the installed
        // version code is below 102.
        return !hasActivityForAction(context, "com.kingvideostudio.videoslideshowwithmusic.param.action.THIRD_PART_EDIT_RESULT") || versionCode < 102;
    }

    /**
     * Sends an explicit intent to the gallery vault package carrying the output path, result code
     * 1 and a success message.
     */
    public static void saveVideoToGalleryVault(Activity activity, String outPutFilePath) {
        LogUtil.debug("ThirdPartParam", "saveVideoToThirdPartAppGalleryVault outPutFilePath:" + outPutFilePath);

        //把导出的视频交给gallery vault
        Intent refreshIntent = new Intent();
        refreshIntent.setAction("com.kingvideostudio.videoslideshowwithmusic.param.action.THIRD_PART_EDIT_RESULT");
        refreshIntent.putExtra("com.kingvideostudio.videoslideshowwithmusic.param.reback_output_file_path", outPutFilePath);
        refreshIntent.putExtra("com.kingvideostudio.videoslideshowwithmusic.param.reback_result_code", 1);
        refreshIntent.putExtra("com.kingvideostudio.videoslideshowwithmusic.param.reback_result_msg", "video export ok");
        refreshIntent.setPackage("com.thinkyeah.galleryvault");
        activity.startActivityForResult(refreshIntent, 1000);
    }

    /**
     * Records the export, sets MyStudioActivity.pendingRestart and starts a media scan of the
     * file. Any exception is printed and swallowed, so the caller carries on.
     */
    public static void addToGalleryVault(Context context, String filePath) {
        try {
            //记录导出的视频并通知媒体库扫描
            VideoEditorApplication.getInstance().saveExportedVideo(filePath, false, 0);
            MyStudioActivity.pendingRestart = true;
            new MediaScanner(context, new File(filePath));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * returnToThirdPartApp reads the params, so it must run before this; afterwards
     * isNotFromThirdPart returns true.
     */
    public static void clearThirdPartResult(Context context) {
        //清空第三方传入的参数
        VideoEditorApplication.getInstance().thirdPartParams = null;
        ActivityStack.getInstance().finishAll(context);
    }

    /**
     * thirdPartParams must be non-null, because its values are read with no check. The action
     * falls back to the default edit-result action when the caller supplied none. The intent is
     * limited to the caller's package only when one was given, and the whole parameter bundle is
     * sent back under the data key.
     */
    public static void returnToThirdPartApp(Activity activity, String outPutFilePath, int result_code, String result_msg) {

        Bundle data = VideoEditorApplication.getInstance().thirdPartParams;
        String thirdpart_action = data.getString("com.kingvideostudio.videoslideshowwithmusic.param.back_result_action");

        LogUtil.debug("ThirdPartParam", "returnThirdPartApp outPutFilePath:" + outPutFilePath);
        LogUtil.debug("ThirdPartParam", "returnThirdPartApp thirdpart_action:" + thirdpart_action + " thirdpart_package:" + data.getString("com.kingvideostudio.videoslideshowwithmusic.param.package_name"));

        Intent refreshIntent = new Intent();
        refreshIntent.setAction(thirdpart_action == null ? "com.kingvideostudio.videoslideshowwithmusic.param.action.THIRD_PART_EDIT_RESULT" : thirdpart_action);

        refreshIntent.putExtra("com.kingvideostudio.videoslideshowwithmusic.param.reback_result_code", result_code);
        refreshIntent.putExtra("com.kingvideostudio.videoslideshowwithmusic.param.reback_result_msg", result_msg);
        refreshIntent.putExtra("com.kingvideostudio.videoslideshowwithmusic.param.reback_output_file_path", outPutFilePath);
        refreshIntent.putExtra("com.kingvideostudio.videoslideshowwithmusic.param.data", data);

        String thirdpart_package = data.getString("com.kingvideostudio.videoslideshowwithmusic.param.package_name");
        if (thirdpart_package != null) {
            refreshIntent.setPackage(thirdpart_package);
        }

        // The caller's temp directory is deleted only when it lies outside the app's own storage.
        // The export is then recorded and scanned before the result intent is launched.
        String mTempDir = data.getString("com.kingvideostudio.videoslideshowwithmusic.param.temp_dir_path");
        if (mTempDir != null && !isInsideOwnStorage(activity, mTempDir)) {
            FileUtil.deleteDir(mTempDir);
        }

        addToGalleryVault(activity, outPutFilePath);
        activity.startActivityForResult(refreshIntent, 1000);
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as /data/data/appx
     * does not count as inside /data/data/app. The roots are the app data directory and the parent
     * of the external files directory, which is skipped when external storage is unavailable.
     * Example: /data/data/app/cache/tmp becomes /data/data/app/cache/tmp/, which starts with
     * /data/data/app/, so the result is true. An IOException also returns true, so the directory
     * is kept.
     */
    private static boolean isInsideOwnStorage(Context context, String path) {
        try {
            String target = new File(path).getCanonicalPath() + File.separator;
            File external = context.getExternalFilesDir(null);
            File[] roots = {new File(context.getApplicationInfo().dataDir), external == null ? null : external.getParentFile()};
            for (File root : roots) {
                if (root != null && target.startsWith(root.getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
            return false;
        } catch (IOException e) {
            return true;
        }
    }

    public static boolean isNotFromThirdPart() {
        return VideoEditorApplication.getInstance().thirdPartParams == null;
    }

    /**
     * True when at least one default-category activity resolves the action, the same check as in
     * ThirdPartCompressLauncher.
     */
    public static boolean hasActivityForAction(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }
}
