/*
 * Asks the system to kill the background processes of other packages and logs available memory
 * before and after. getInstance lazily creates one shared instance. startPeriodicClear runs
 * clearBackgroundProcesses at once and then every 20 seconds on a Timer thread. It does so only
 * when KILL_BACKGROUND_PROCESSES is granted and the context is an Activity. The static started
 * flag turns later calls into no-ops, even when the first call scheduled nothing.
 */
package media.video.music.slideshow.effect.util;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import media.video.music.slideshow.effect.tool.LogUtil;

public class MemoryClearUtil {
	
	private static MemoryClearUtil instance = null;
	
	public static MemoryClearUtil getInstance() {
		if(instance == null) {
			instance = new MemoryClearUtil();
		}
		
		return instance;
	}
	
	private String logTag = "MemoryClearUtil";
	
	public void clearBackgroundProcesses(Activity c) {

		ActivityManager manager = (ActivityManager) c.getSystemService(Context.ACTIVITY_SERVICE);

		// 系统中正在运行的进程相关信息
		List<RunningAppProcessInfo> runningProcesses = manager.getRunningAppProcesses();

		//RunningServiceInfo表示一个系统正在运行的Service的相关信息,maxNum表示希望返回的最大值
		List<ActivityManager.RunningServiceInfo> runningServices  = manager.getRunningServices(100);
		
		long memClearBegin = DeviceUtil.getAvailableMemory(c);
		LogUtil.info(logTag, "-----------before clear --- memory size: " + FileUtil.formatSize(memClearBegin, 1073741824L));

		int killCount = 0, currentProcessCount = 0;
		if (runningProcesses != null) {
			currentProcessCount = runningProcesses.size();
			LogUtil.info(logTag, "process size:"+currentProcessCount);
			for (int processIndex = 0; processIndex < currentProcessCount; ++processIndex) {
				RunningAppProcessInfo run = runningProcesses.get(processIndex);
				LogUtil.info(logTag, "process importance: " + run.importance + " name : " + run.processName);
				// 只处理非可见进程
				if (run.importance > RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
					// 获取该进程中所有包
					String[] packageArray = run.pkgList;
					if (packageArray != null) {
						int packageSize = packageArray.length;
						LogUtil.info(logTag, "child process size:" + packageSize);
						for (int packageIndex = 0; packageIndex < packageSize; packageIndex++) {
							// Any package whose name contains "com.videomaker.editor" is passed
							// over and not counted.
							if (packageArray[packageIndex].contains("com.videomaker.editor")) //跳过自己的App
								continue;

							LogUtil.info(logTag, "It will be killed, package name : " + packageArray[packageIndex]);
							// 杀死该应用进程
							manager.killBackgroundProcesses(packageArray[packageIndex]);
							killCount++;

						}
					}
				}
			}
		}
		long memClearEnd = DeviceUtil.getAvailableMemory(c);
		LogUtil.info(logTag, "-----------afte clear --- memory size: " + FileUtil.formatSize(memClearEnd, 1073741824L));
		// The released figure is end minus begin, and it is negative if free memory dropped in the
		// meantime.
		LogUtil.info(logTag, "clear " + killCount + " process, release:" + FileUtil.formatSize((memClearEnd - memClearBegin), 1073741824L));

	}

	private static boolean started = false;
	
	public void startPeriodicClear(final Context c) {
		if(started) {
			return;
		}
		
		started = true;
		boolean killBackgroundProcessPermGranted = PermissionUtils.checkPermissionGranted(c, Manifest.permission.KILL_BACKGROUND_PROCESSES);
		// Both conditions must hold; otherwise no timer is created, yet started stays true.
		if(killBackgroundProcessPermGranted && c instanceof Activity) {
			Timer timer = new Timer();
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					// Runs on the Timer's own thread and keeps a reference to the Activity for as
					// long as the timer lives.
					MemoryClearUtil.getInstance().clearBackgroundProcesses((Activity) c);
				}
			}, 0, 20000);
		}
	}
	
}
