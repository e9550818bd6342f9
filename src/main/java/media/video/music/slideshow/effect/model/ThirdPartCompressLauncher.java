/*
 * Static checks on whether the separate compression app is installed and able to receive the
 * conversion-result intent of this app.
 */
package media.video.music.slideshow.effect.model;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.util.DeviceUtil;

public class ThirdPartCompressLauncher {

    public static boolean isCompressInstalled(Context context) {
        //先判断是否安装了压缩应用
        return VideoEditorApplication.isAppInstalled(context, "com.videomaker.editor.videocompress");
    }

    public static boolean isCompressUnsupported(Context context) {
        //再判断压缩应用版本，版本号小于4不支持
        int versionCode = DeviceUtil.getVersionCodeOfPackage(context, "com.videomaker.editor.videocompress");
        // Unsupported when no activity resolves the conversion-result action, or when the
        // installed version code is below 4; either condition alone is enough.
        return !hasActivityForAction(context, "com.kingvideostudio.videoslideshowwithmusic.param.action.THIRD_PART_CONVERT_RESULT") || versionCode < 4;
    }

    /**
     * Because of MATCH_DEFAULT_ONLY, only activities declaring the default category match; an
     * empty result means the action cannot be started.
     */
    public static boolean hasActivityForAction(Context context, String action) {
        PackageManager packageManager = context.getPackageManager();
        Intent intent = new Intent(action);
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return activities.size() > 0;
    }
}
