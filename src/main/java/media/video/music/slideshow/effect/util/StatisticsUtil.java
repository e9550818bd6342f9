/*
 * Gates every analytics call behind the enabled flag set by init and passes along the context
 * stored there; release clears both, so later calls do nothing until init runs again.
 */
package media.video.music.slideshow.effect.util;

import android.content.Context;

import com.xvideostudio.videoeditor.activity.Tools;

import org.json.JSONObject;

import media.video.music.slideshow.effect.tool.LogUtil;

public class StatisticsUtil {
	private static Context context;
	public static boolean enabled = false;

	public static void init(Context context, boolean enabled) {
		StatisticsUtil.context = context;
		StatisticsUtil.enabled = enabled;
		if (StatisticsUtil.enabled) {
			// These calls on com.e.a.a.e.c() run only when enabled, with one more each when
			// LogUtil debugging or Tools debug mode is on.
			com.e.a.a.e.c().g();
			com.e.a.a.e.c().f();
			if (LogUtil.debugEnabled) {
				com.e.a.a.e.c().d();
			}
			if (Tools.isDebugMode(context)) {
				com.e.a.a.e.c().e();
			}
		}
	}

	public static void onResume() {
		if (enabled) {
			com.e.a.a.e.c().a(context);
		}
	}

	public static void onPause() {
		if (enabled) {
			com.e.a.a.e.c().b(context);
		}
	}

	public static void onEvent(String evt, JSONObject data) {
		if (enabled) {
			com.e.a.a.e.c().b(context, evt, data);
		}
	}

	public static void onEventObject(String evt, JSONObject data) {
		if (enabled) {
			com.e.a.a.e.c().a(context, evt, data);
		}
	}

	/** Stops reporting when the home screen goes away; init turns it on again. */
	public static void release() {
		enabled = false;
		context = null;
	}
}
