/*
 * Installs one shared handler for uncaught exceptions on threads that have none of their own, and
 * replaces the previous default without calling it. Each crash is reported from a fresh thread,
 * and the process is killed a few seconds later only when the crashed thread is named main. init
 * must run before any crash is caught.
 */
package media.video.music.slideshow.effect.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.tool.LogUtil;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	// 单例设计模式
	private static CrashHandler instance = new CrashHandler();

	//程序的上下文 
	private Context context;

	private Handler handler = null;

	public static CrashHandler getInstance() {

		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		Thread.setDefaultUncaughtExceptionHandler(getInstance());
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	public void uncaughtException(Thread thread, Throwable ex) {
		handleException(thread, ex);
	}

	/**
	 * Reports the crash, forwards it to the handler and exits the app if the main thread crashed.
	 */
	private void handleException(final Thread thread, final Throwable ex) {
		new Thread() {
			@Override
			public void run() {
				// Looper.prepare gives this new thread its own message queue; the loop at the end
				// keeps the thread running after the report.
				Looper.prepare();
				StringBuilder excepSb = new StringBuilder();
				excepSb.append("At thread:").append(thread.getName()).append("\n");
				excepSb.append("Exception cause:").append(ex.getMessage());
				excepSb.append("\nStack callback trace: \n");
				excepSb.append(LogUtil.stackTraceToString(ex));
				// The same report string, with thread name, message and full stack trace, goes to
				// the analytics event, the log and the optional Handler.
				MobclickAgent.onEvent(context, "UNEXCEPTIONMANAGER", excepSb.toString());
				LogUtil.error("UnExceptionManager", excepSb.toString());
				if (handler != null) {
					android.os.Message msg = android.os.Message.obtain();
					// what = -1 marks the message as a crash report for the Handler's owner; obj
					// carries the report text.
					msg.what = -1;
					msg.obj = excepSb.toString();
					handler.sendMessage(msg);
				}
				// Only a thread named exactly main leads to exit; crashes on other threads are
				// only logged and the process keeps running.
				if (thread.getName().equals("main")) {
					exitApp(thread, ex);
				} else if (thread.getName().startsWith("AdWorker")) {
					LogUtil.error("Admob", "Admob Error");
				} else {
					LogUtil.error("Unkown", "Unknow Error threadName:" + thread.getName());
				}
				Looper.loop();
			}
		}.start();
	}

	private void exitApp(final Thread thread, final Throwable ex) {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				try {
					// The 3 s pause gives the report thread time to send its event and message
					// before the process is killed.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				//万一无法结束,进行强行的结束 
				//直接退出
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(1);
				Looper.loop();
			}
		}.start();

	}
}
