package media.video.music.slideshow.effect.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.Iterator;
import java.util.List;

import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * application front-end and background for application.
 * 
 */
public class AppForegroundUtil {
	public static String logTag = "AppRuntimeEnviUtil";

	/**
	 * Returns true when the app's process is found and not in the foreground, false otherwise.
	 */
	public static boolean isAppInForeground(Context context) {

		// Returns a list of application processes that are running on the
		// device
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
		ActivityManager.RunningAppProcessInfo appProcess;
		if (appProcesses != null) {
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
			while (iterator.hasNext()) {
				appProcess = iterator.next();
				// Only a process named exactly the package name matches, so the app's other
				// processes with ":suffix" names are ignored.
				if (appProcess.processName.equals(context.getPackageName())) {
					LogUtil.info(logTag, "importance:" + appProcess.importance + " name:" + appProcess.processName);
					if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
						LogUtil.info(logTag, "App is running on foreground. ");
						return false;
					} else {
						LogUtil.info(logTag, "App is running on background. ");
						return true;
					}
				}
			}
		}
		return false;
	}
}
