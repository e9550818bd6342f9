/*
 * Decides when to ask a server whether the launcher icon should carry a badge, then applies the
 * answer. checkFirstTime stamps the last check time and fetches the first interval. checkBadge
 * lets a request through only once the first interval (before the first check) or the repeat
 * interval has passed since that stamp. checkRepeatedly requests status with no time gate. Both
 * status paths store the server's interval_time, in hours, as the next repeat interval, set or
 * clear the badge, and keep the isBadgeShown flag in step. The network work runs on a new thread,
 * so callbacks run off the calling thread.
 */
package media.video.music.slideshow.effect.fx;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.umeng.analytics.MobclickAgent;
import com.xvideostudio.videoeditor.activity.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.control.ResponseCallback;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.BadgeIconUtil;
import media.video.music.slideshow.effect.util.NetworkUtil;
import media.video.music.slideshow.effect.util.UrlEncodeUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.ConfigServer;

/**
 * 运营图标逻辑
 */
public class BadgeTaskManager {

	private final int mode = 1;

	private Handler handler;

	private Context context;

	/**
	 * Turns server hours into milliseconds; for example, 24 becomes 86,400,000. The int times long
	 * product is computed as long.
	 */
	public long intervalFactor = 60 * 60 * 1000;// 间隔倍数，小时转毫秒

	/**
	 * Connection timeout in milliseconds for the badge requests.
	 */
	public static int connectTimeout = 5000;

	/**
	 * Once the stored interval has passed, asks the server whether the app icon should be marked.
	 */
	public void checkBadge(final Context context, Intent intent) {
		// One timestamp serves both for the elapsed-time test and as the stored last check time.
		final long currentTime = System.currentTimeMillis();
		this.context = context;
		handler = new Handler();
		long firstIntervalTime = AppSettings.getBadgeFirstInterval(context);// 第一次间隔时间
		long repeatIntervalTime = AppSettings.getBadgeRepeatInterval(context);// 重复间隔时间

		// The first-check flag is cleared only after the first interval has passed, so an early
		// return keeps using the first interval. For example, with the last check at T and a
		// 2-hour first interval, a call at T+1h returns and a call at T+2h goes on to request.
		if (AppSettings.isBadgeFirstCheck(context)) {// 运营图标第一次开启
			// Developer mode applies the same comparison. In the first-check branch it only adds a
			// timestamped toast.
			if (Tools.isDeveloperMode(context)) {// 开发者模式
				if ((currentTime - AppSettings.getBadgeLastCheckTime(context)) < firstIntervalTime)
					return;
				TimedToast.show("------第一次标记----1--"
						+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.format(new Date()));
			} else {
				if ((currentTime - AppSettings.getBadgeLastCheckTime(context)) < firstIntervalTime)
					return;
			}
			AppSettings.setBadgeFirstCheck(context, false);
		} else {// 运营图标非第一次开
			if (Tools.isDeveloperMode(context)) {// 开发者模式
				if ((currentTime - AppSettings.getBadgeLastCheckTime(context)) < repeatIntervalTime)
					return;
			} else {
				if ((currentTime - AppSettings.getBadgeLastCheckTime(context)) < repeatIntervalTime)
					return;
			}
		}

		// Stamping before the request means a failed or slow request still delays the next attempt
		// by a full interval. On success the callback overwrites the stamp with the completion
		// time.
		AppSettings.setBadgeLastCheckTime(context, currentTime);
		requestBadgeStatus(context, new ResponseCallback() {

			@Override
			public void onSuccess(Object data) {
				try {
					long lastTime = System.currentTimeMillis();
					AppSettings.setBadgeLastCheckTime(context, lastTime);
					JSONObject jsonObject =(JSONObject) data;
					int intervalTime = jsonObject
							.getInt("interval_time");
					LogUtil.info("BadgesTaskManager", "====正常重复====interval_time=="
							+ intervalTime);
					// The server value becomes the repeat interval used by the next checkBadge
					// call.
					long showBadgeNextTime = intervalTime * intervalFactor;
					AppSettings.setBadgeRepeatInterval(context, showBadgeNextTime);
					int status = jsonObject.getInt("status");
					// Only status 1 means show the badge; any other value clears it. The
					// isBadgeShown flag makes the analytics event and the badge change happen once
					// per transition rather than on every check.
					if (status == 1) {// 运营图标需要标记
						if (!AppSettings.isBadgeShown(context)) {// 之前未标记
							MobclickAgent.onEvent(context, "BGS_BADGE_APP_ICON");
							BadgeIconUtil.setBadgeCount(context, 1);// 为app添加运营图标
							AppSettings.setBadgeShown(context, true);
						}
					} else {// 运营图标去掉
						if (AppSettings.isBadgeShown(context)) {// 之前已经标记
							BadgeIconUtil.clearBadge(context);
							AppSettings.setBadgeShown(context, false);
						}
					}
				} catch (Exception e) {

				}
				AppSettings.setBadgeRequestSucceeded(context, true);
			}

			@Override
			public void onFailed(String msg) {
				// Any failure, including no network, removes a badge that is currently shown.
				if (AppSettings.isBadgeShown(context)) {// 之前已经标记
					BadgeIconUtil.clearBadge(context);
					AppSettings.setBadgeShown(context, false);
				}
				AppSettings.setBadgeRequestSucceeded(context, false);
			}
		});
	}

	/**
	 * Check for the first time
	 */
	public void checkFirstTime(Context context) {
		this.context = context;
		handler = new Handler();
		final long currTime = System.currentTimeMillis();

		// This stamp starts the first-interval countdown that checkBadge measures against.
		AppSettings.setBadgeLastCheckTime(context, currTime);
		requestIntervalTime(context, new ResponseCallback() {

			@Override
			public void onSuccess(Object data) {
				long lastTime = System.currentTimeMillis();
				AppSettings.setBadgeLastCheckTime(context, lastTime);
				// requestIntervalTime hands over an Integer, not the JSON object.
				int intervalTime = (Integer) data;
				LogUtil.info("BadgesTaskManager", "====第一次====interval_time=="
						+ intervalTime);
				long showBadgeNextTime = intervalTime * intervalFactor;
				AppSettings.setBadgeFirstInterval(context, showBadgeNextTime);
			}

			// requestIntervalTime never calls onFailed, so a failed fetch leaves the stored first
			// interval unchanged.
			@Override
			public void onFailed(String msg) {

			}
		});

	}

	/**
	 * checkRepeatedly
	 */
	public void checkRepeatedly(final Context context) {
		// There is no elapsed-time gate here, and the last check time is updated only after a
		// successful response.
		this.context = context;
		handler = new Handler();
		requestBadgeStatus(context, new ResponseCallback() {

			@Override
			public void onSuccess(Object data) {
				try {
					long lastTime = System.currentTimeMillis();
					AppSettings.setBadgeLastCheckTime(context, lastTime);
					JSONObject jsonObject =(JSONObject)data;
					int intervalTime = jsonObject
							.getInt("interval_time");
					LogUtil.info("BadgesTaskManager", "====重复====interval_time=="
							+ intervalTime);
					long showBadgeNextTime = intervalTime * intervalFactor;
					AppSettings.setBadgeRepeatInterval(context, showBadgeNextTime);
					int status = jsonObject.getInt("status");
					if (status == 1) {// 运营图标需要标记
						if (!AppSettings.isBadgeShown(context)) {// 之前未标记
							MobclickAgent.onEvent(context, "BGS_BADGE_APP_ICON");
							BadgeIconUtil.setBadgeCount(context, 1);// 为app添加运营图标
							AppSettings.setBadgeShown(context, true);
						}
					} else {// 运营图标去掉
						if (AppSettings.isBadgeShown(context)) {// 之前已经标记
							BadgeIconUtil.clearBadge(context);
							AppSettings.setBadgeShown(context, false);
						}
					}
				} catch (Exception e) {

				}
				AppSettings.setBadgeRequestSucceeded(context, true);
			}

			@Override
			public void onFailed(String msg) {
				if (AppSettings.isBadgeShown(context)) {// 之前已经标记
					BadgeIconUtil.clearBadge(context);
					AppSettings.setBadgeShown(context, false);
				}
				AppSettings.setBadgeRequestSucceeded(context, false);
			}
		});

	}

	/**
	 * Requests the first badge interval from the server.
	 */
	public static void requestIntervalTime(final Context context,
			final ResponseCallback callback) {
		// A null context or no network returns silently, with no callback.
		if (context == null) {
			return;
		}
		if (!NetworkUtil.isNetworkConnected(context))
			return;
		new Thread(new Runnable() {
			public void run() {
				try {
					VideoEditorApplication.getInstance()
							.initLanguage();
					String url = ConfigServer.getBadgeAppIconUrl()
							+ "getAppVerRedDot" + "&lang=" + VideoEditorApplication.lang
							+ "&osTpye=" + "1" + "&pkgName="
							+ VideoEditorApplication.appPackageName + "&versionName="
							+ UrlEncodeUtil.doubleEncode(VideoEditorApplication.versionName)
							+ "&versionCode=" + VideoEditorApplication.versionCode;

					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							connectTimeout);
					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpGet);

					// 判断请求是否成功
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 获取返回的数据
						HttpEntity entity = httpResponse.getEntity();

						if (entity != null) {
							String content = EntityUtils.toString(entity);
							JSONObject jsonObject = new JSONObject(content);
							// Only ret equal to 1 reaches the callback. Other codes, non-200
							// responses and exceptions are only logged.
							if (jsonObject.getInt("ret") == 1) {
								callback.onSuccess(jsonObject.getInt("interval_time"));
							}
						}
					}
				} catch (Exception e) {
					LogUtil.info("BadgesTaskManager", "e====" + e.getMessage());
				}
			}
		}).start();
	}

	/**
	 * Request the network to query whether the app needs to be marked.
	 */
	public static void requestBadgeStatus(final Context context,
			final ResponseCallback callback) {
		// Unlike requestIntervalTime, every early exit and error here calls onFailed.
		if (context == null) {
			callback.onFailed("不标记app");
			return;
		}
		if (!NetworkUtil.isNetworkConnected(context)) {
			callback.onFailed("不标记app");
			return;
		}
		new Thread(new Runnable() {
			@SuppressWarnings("deprecation")
			public void run() {
				try {
					VideoEditorApplication.getInstance()
							.initLanguage();
					String url = ConfigServer.getBadgeAppIconUrl()
							+ "getAppVerRedDot" + "&lang=" + VideoEditorApplication.lang
							+ "&osTpye=" + "1" + "&pkgName="
							+ VideoEditorApplication.appPackageName + "&versionName="
							+ UrlEncodeUtil.doubleEncode(VideoEditorApplication.versionName)
							+ "&versionCode=" + VideoEditorApplication.versionCode;

					HttpClient httpClient = new DefaultHttpClient();
					httpClient.getParams().setParameter(
							CoreConnectionPNames.CONNECTION_TIMEOUT,
							connectTimeout);
					HttpGet httpGet = new HttpGet(url);
					HttpResponse httpResponse = httpClient.execute(httpGet);

					// 判断请求是否成功
					if (httpResponse.getStatusLine().getStatusCode() == 200) {
						// 获取返回的数据
						HttpEntity entity = httpResponse.getEntity();

						if (entity != null) {
							String content = EntityUtils.toString(entity);
							JSONObject jsonObject = new JSONObject(content);
							// Reading status before checking ret means a response without a status
							// key fails through the catch block, even when ret is 1.
							LogUtil.info("BadgesTaskManager", "status========"
									+ jsonObject.getInt("status"));
							if (jsonObject.getInt("ret") == 1) {
								callback.onSuccess(jsonObject);
							} else {
								callback.onFailed("不标记app");
							}
						} else {
							callback.onFailed("不标记app");
						}
					} else {
						callback.onFailed("不标记app");
					}
				} catch (Exception e) {
					LogUtil.info("BadgesTaskManager", "e====" + e.getMessage());
					callback.onFailed("不标记app");
				}
			}
		}).start();
	}
}
