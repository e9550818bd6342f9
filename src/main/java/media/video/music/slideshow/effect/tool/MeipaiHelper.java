/*
 * Hands a video file to the app named by PACKAGE with a send intent, but only after checking that
 * the file exists and the app is installed. Every failure reaches the caller in one way only: as
 * onShareFailed. The app's answer arrives later as an intent, and ResponseHandler reads its
 * EXTRA_RESULT. The single shared instance holds that handler under three field names. share and
 * its alias startShare are static and need no instance.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/**
 * Shares a video to the Meipai app: an ACTION_SEND of the file to its package. When the app is
 * missing or the share cannot start, the callback is told, and the screen shows its tip instead.
 */
public final class MeipaiHelper {

    public static final String PACKAGE = "com.meitu.meipaimv";
    /** Oldest Meipai version that takes shared videos. */
    static final int MIN_VERSION_CODE = 3000;
    /** Extra of a share's answer intent: 0 shared, anything else failed. */
    public static final String EXTRA_RESULT = "meipai_share_result";

    public interface ShareCallback {
        void onShareFailed();
    }

    /** Reads the answer Meipai sends back to the sharing screen. */
    public static class ResponseHandler {
        public void handleIntent(Intent intent, ShareCallback callback) {
            // A missing extra counts as no answer rather than a failure, and hasExtra is checked
            // before the 0 default could apply. Only a present, non-zero result calls back.
            if (intent != null && callback != null && intent.hasExtra(EXTRA_RESULT)
                    && intent.getIntExtra(EXTRA_RESULT, 0) != 0) {
                callback.onShareFailed();
            }
        }

        public void handle(Intent intent, ShareCallback callback) {
            handleIntent(intent, callback);
        }
    }

    private static final MeipaiHelper instance = new MeipaiHelper();

    public final ResponseHandler api = new ResponseHandler();
    /**
     * client and callback point to the same object as api, so all three names reach one handler.
     */
    public final ResponseHandler client = api;
    public final ResponseHandler callback = api;

    private MeipaiHelper() {
    }

    public static MeipaiHelper getInstance() {
        return instance;
    }

    public static boolean isAppInstalled(Context context) {
        return packageInfo(context) != null;
    }

    public static boolean isVersionSupported(Context context) {
        PackageInfo info = packageInfo(context);
        // A missing app fails this check. Otherwise versionCode 2999 fails and 3000 passes.
        return info != null && info.versionCode >= MIN_VERSION_CODE;
    }

    /**
     * Flags 0 asks only for the basic package record. NameNotFoundException for an absent package
     * becomes null, so callers test presence with a null check.
     */
    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void share(Context context, ShareCallback callback, String videoPath) {
        File file = videoPath == null ? null : new File(videoPath);
        // A null path, a directory, a missing file or a missing app all stop here, before any
        // intent is built. With a null callback the failure is silent.
        if (file == null || !file.isFile() || !isAppInstalled(context)) {
            if (callback != null) {
                callback.onShareFailed();
            }
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage(PACKAGE);
        intent.setType("video/*");
        intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
        // NEW_TASK lets the send start from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (RuntimeException e) {
            // ActivityNotFoundException, or the file URI refused on newer Android versions
            if (callback != null) {
                callback.onShareFailed();
            }
        }
    }

    public static void startShare(Context context, ShareCallback callback, String videoPath) {
        share(context, callback, videoPath);
    }
}
