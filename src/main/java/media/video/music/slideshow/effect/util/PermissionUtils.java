/*
 * Checks permissions and opens an app's system settings page. hasOverlayPermission uses checkOp on
 * API 19 and later, and the package manager's SYSTEM_ALERT_WINDOW grant before that. checkOp calls
 * AppOpsManager through reflection. checkPermissionGranted wraps ContextCompat and logs the
 * outcome, and openAppSettings builds a settings intent suited to the API level.
 */
package media.video.music.slideshow.effect.util;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.support.v4.content.ContextCompat;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import media.video.music.slideshow.effect.tool.LogUtil;

public class PermissionUtils {
    public static String TAG="PermissionUtil";

    /**
     * 判断是否有悬浮窗权限
     */
    public static boolean hasOverlayPermission(Context context) {
        boolean result = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) { // 19系统上用AppOpsManager
            try {
                result = checkOp(context, 24); // OP_SYSTEM_ALERT_WINDOW常量值为24
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else { // 19以前
            String pkgName = context.getPackageName();
            int ret = context.getPackageManager()
                    .checkPermission(Manifest.permission.SYSTEM_ALERT_WINDOW,
                            pkgName);

            if (ret == PackageManager.PERMISSION_GRANTED) {
                result = true;
            }
        }
        return result;
    }

    /*
    通过反射调用AppOpsManager.checkOp判断指定操作是否被允许
     */
    public static boolean checkOp(Context context, int op)
            throws IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchMethodException,
            ClassNotFoundException {
        AppOpsManager manager = (AppOpsManager) context
                .getSystemService(Context.APP_OPS_SERVICE);
        // The checkOp overload taking an int op is not part of the public SDK, so it is looked up
        // by reflection.
        Class clazz = manager.getClass();
        Method method = clazz.getMethod("checkOp", int.class, int.class,
                String.class);
        // Only MODE_ALLOWED counts as granted, and any other mode returns false.
        // Binder.getCallingUid gives this process's own uid when not inside a binder call.
        return ((Integer) method.invoke(manager, op, Binder.getCallingUid(),
                context.getApplicationContext().getPackageName())) == AppOpsManager.MODE_ALLOWED;

    }

    /**
     * 跳转到指定应用的详情设置页
     */
    public static void openAppSettings(Context context, String packageName) {
        Intent intent = new Intent();
        final int apiLevel = android.os.Build.VERSION.SDK_INT;
        // From API 9, the public details-settings action with a package: URI is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            Uri uri = Uri.fromParts("package", packageName, null);
            intent.setData(uri);
        } else {
            // 2.2 or before
            String appPkgName = (apiLevel == 8 ? "pkg"
                    : "com.android.settings.ApplicationPkgName");
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings",
                    "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, packageName);
        }
        // No FLAG_ACTIVITY_NEW_TASK is set, so callers should pass an Activity context.
        context.startActivity(intent);
    }

    public static boolean checkPermissionGranted(Context context, String permission) {
        boolean granted = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        LogUtil.i(TAG, "permission:" + permission + " grant:" + granted);
        return granted;
    }
}
