/*
 * Shows text in one shared toast, built once from the toast-style layout, choosing Toast's short
 * or long length from a millisecond duration. Past 3500 ms it shows the long toast, and then a
 * Timer calls show again every 100 ms for the extra time. Every overload funnels into the
 * five-argument show. All state is static and is shared by every caller and by the timer thread.
 */
package media.video.music.slideshow.effect.tool;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.util.TimeUtil;

/**
 * 
 * The toast which can show in a specific seconds.
 * 
 */
public class TimedToast {

	private static final String TAG = "EdToast";

	private static Toast toast = null;

	// toast消息
	public static String message = null;

	// 记录循环次数
	private static int counter = 0;
    /**
     * Guards the timer, task and counters shared with the timer thread.
     */
    private static final byte[] lock = new byte[0];
	// 循环计时器
	private static Timer timer = null;
	private static TimerTask timerTask = null;

	// 最后要到达的次数
	private static int targetCount = 0;
	
	private static TextView contentView;

	/**
	 * 显示信息
	 * @param resID 文本资源ID
	 */
	public static void show(int resID) {
		show(VideoEditorApplication.getInstance().getResources().getString(resID));
	}

	/**
	 * 显示信息
	 * @param resID 文本资源ID
	 * @param gravity 显示位置
	 */
	public static void show(int resID, int gravity) {
		show(VideoEditorApplication.getInstance().getResources().getString(resID), gravity);
	}

	/**
	 * 显示信息
	 * @param resID 文本资源ID
	 * @param gravity 显示位置
	 * @param duration 显示时间，单位毫秒
	 */
	public static void show(int resID, int gravity, int duration) {
		show(VideoEditorApplication.getInstance().getResources().getString(resID), gravity, duration);
	}

	/**
	 * 显示信息
	 * @param str 文本字符串
	 */
	public static void show(String str) {
		// -1 keeps whatever gravity the shared toast already has.
		show(str, -1);
	}

	/**
	 * 显示信息
	 * @param str 文本字符串
	 * @param gravity 显示位置
	 */
	public static void show(String str, int gravity) {
		// Duration 0 equals Toast.LENGTH_SHORT, so no timer starts.
		show(str, gravity, 0);
	}

	/**
	 * 显示信息
	 * @param str 文本字符串
	 * @param gravity 显示位置
	 * @param duration 显示时间，单位毫秒
	 */
	public static void show(String str, int gravity, int duration) {

		show(str, gravity, duration, 0, 0);
	}

	/**
	 * 显示信息
	 * @param str 文本字符串
	 * @param gravity 显示位置
	 * @param duration 显示时间，单位毫秒
	 * @param xOffset 基于显示位置偏移一定的x坐标
	 * @param yOffset 基于显示位置偏移一定的y坐标
	 */
	public static void show(String str, int gravity, int duration,
			int xOffset, int yOffset) {
		if (str != null) {
			// Built once; later calls reuse it, and contentView is set only here.
			if (toast == null) {
                View view = LayoutInflater.from(VideoEditorApplication.getInstance()).inflate(R.layout.layout_toast_style, null);
                contentView = (TextView)view.findViewById(media.video.music.slideshow.effect.R.id.tv_toast_content);
				toast = new Toast(VideoEditorApplication.getInstance());
				toast.setView(view);
			}
			// -1 表示使用默认位置
			if (gravity != -1) {
				toast.setGravity(gravity, xOffset, yOffset);
			}
			contentView.setText(str);
			// 0 或 1 直接作为Toast时长使用
			if (Toast.LENGTH_SHORT == duration || Toast.LENGTH_LONG == duration) {
				toast.setDuration(duration);
				displayToast();
			} else if (duration <= 2000) {
				toast.setDuration(Toast.LENGTH_SHORT);
				displayToast();
			} else if (duration <= 3500) {
				toast.setDuration(Toast.LENGTH_LONG);
				displayToast();
			} else if (duration > 3500) {
				toast.setDuration(Toast.LENGTH_LONG);
				displayToast();
				// Example: 5000 ms gives (5000 - 3500) / 100 = 15 repeats; 3560 gives 0.6, rounded
				// half up to 1; 3520 gives 0.2, rounded down to 0.
				double mul = duration * 1.0 / 3500;
				if (mul > 1.0) {
					// 超出部分按每100毫秒重复显示一次
					mul = (duration - 3500) * 1.0 / 100;
					int count = (int) mul;
					if (mul - count >= 0.5) {
						count += 1;
					}
					TimeUtil.startTimer();
					// A later long show restarts the countdown instead of adding to it.
					startCountdown(0, 100, count);
				}
			}
		}
	}
	/**
	 * 显示信息
	 */
	private static void displayToast() {
		if (toast != null) {
			try {
				toast.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * 开始一个显示计时分隔
	 * @param delay 延迟的毫秒数
	 * @param period 每一分隔的毫秒数
	 * @param count 分隔次数
	 */
	private static void startCountdown(int delay, int period, int count) {
		synchronized(lock){
		targetCount = count;
		counter = 0;
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
                // Runs outside the lock, so a task cancelled mid-run may still show the toast
                // once.
                displayToast();
                synchronized(lock){
                    // A run of a task replaced by a newer startCountdown leaves the new counters
                    // alone.
                    if (timerTask != this) {
                        return;
                    }
                    ++counter;
                    LogUtil.info(TAG, "Showing GapTime:"+ TimeUtil.getElapsedTime() + "ms");
                    // Stops after targetCount runs; with targetCount 0 the first run still shows
                    // once and then stops.
                    if (counter >= targetCount) {
    					timerTask.cancel();
    					timerTask = null;
                        timer.cancel();
                        timer = null;
                        counter = 0;
                        LogUtil.info(TAG, "Finished GapTime:"+ TimeUtil.getElapsedTime() + "ms");
					}
                }
			}
		};
		// Delay 0 fires the first run at once, then every period ms.
		timer.schedule(timerTask, delay, period);
		}
	}
}
