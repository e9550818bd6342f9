/*
 * Receives Umeng push messages, decides whether and how to show them, and posts a custom-layout
 * system notification. onMessage parses the JSON body and picks a target type: main screen,
 * material list, web link or in-app activity. It fills the title and text from fallbacks, applies
 * a once-a-day gate unless forced, and builds click and dismiss intents aimed at
 * MyOpenNotificationService. Text messages go straight to showTextNotification. Image templates go
 * through loadPushImage and downloadImage, whose background thread later calls
 * showImageNotification with a bitmap or null. Both notification builders read the shared
 * notificationId and lastNotifyTime fields.
 */
package media.video.music.slideshow.effect.umengpush;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengMessageService;
import com.umeng.message.entity.UMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.control.AppConfigFetcher;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.SettingsUtil;

import org.json.JSONObject;

public class MyPushIntentService extends UmengMessageService {
    private static final String TAG = MyPushIntentService.class.getName();
    /**
     * Maps the customType extra string to the numeric target type; "material" and "emoji" share
     * type 1, and an unknown string leaves the default 0.
     */
    private static Map<String, Integer> customTypes = new HashMap<String, Integer>();

    static {
        customTypes.put("main", 0);
        customTypes.put("material", 1);
        customTypes.put("emoji", 1);
        customTypes.put("url", 2);
        customTypes.put("activity", 3);
    }

    /**
     * Serves both as the NotificationManager id and as the base for PendingIntent request codes;
     * onMessage overwrites it before each show call, so the value in effect is the one set by the
     * latest message.
     */
    private int notificationId = 1001;
    private Handler handler = new Handler();

    /**
     * Shared by both builders, so sound and lights are rate-limited across text and image
     * notifications alike.
     */
    private long lastNotifyTime = 0L;   //上一次播放提示音和闪灯的时间戳 毫秒

    @Override
    public void onMessage(Context context, Intent intent) {
        LogUtil.debug(TAG, "onMessage()");
        try {
            // Both arrival events fire before the settings check, so they also count messages that
            // are then dropped.
            MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_ARRIVE");
            MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SUCCESS");

            if (!SettingsUtil.isPushEnabled(context)) {
                MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SEETING_CLOSE");
                return;
            }

            // A missing or malformed body makes the JSONObject constructor throw, which the outer
            // catch logs, so no notification is shown.
            String message = intent.getStringExtra("body");
            UMessage msg = new UMessage(new JSONObject(message));
            LogUtil.debug(TAG, "message=" + message);
            LogUtil.debug(TAG, "custom=" + msg.custom);

            Map<String, String> extra = msg.extra;
            if (extra == null) {
                extra = new HashMap<String, String>();
            }

            String linkUrl = null;
            int customType = 0; //0: 显示应用主界面  1: 显示素材列表界面 2：链接 3: activity
            if (msg.url != null && (msg.url.toLowerCase().startsWith("http://") || msg.url.toLowerCase().startsWith("https://"))) {
                customType = 2;
                linkUrl = msg.url;
            } else if (msg.activity != null && msg.activity.startsWith("media.video.music.slideshow.effect.activity")) {
                customType = 3;
                linkUrl = msg.activity;
            } else {
                if (extra.containsKey("customType") && customTypes.containsKey(extra.get("customType"))) {
                    customType = customTypes.get(extra.get("customType"));
                }
            }
            String title = "";
            // An empty title falls back to the "title" extra; if that is absent too, the title
            // stays empty.
            if (msg.title != null && !msg.title.equals("")) {
                title = msg.title;
            } else if (extra.get("title") != null) {
                title = extra.get("title");
            }

            String content = "";
            if (msg.text != null && !msg.text.equals("")) {
                content = msg.text;
            } else if (msg.custom != null) {
                content = msg.custom;
            }
            if (TextUtils.isEmpty(content)) {
                content = extra.get("context");
            }

            long nowtime = System.currentTimeMillis();
            long datetime = SettingsUtil.getLong(context, "new_local_push_msg_show_date");
            String force = extra.get("force") == null ? "0" : extra.get("force");
            // Shows the message only if more than 86,400,000 ms (one day) has passed since the
            // stored time, or force is anything but "0". For example, stored at 10:00 yesterday
            // and now 09:00 gives 23 hours, which is blocked unless force is "1".
            boolean isShowbyDay = (nowtime - datetime) > 1000 * 60 * 60 * 24 || !force.equals("0");
            if (!isShowbyDay) {
                return;
            }

            // The dismiss intent carries uActionType 0 and the raw JSON body, so the receiving
            // service can tell a swipe-away from a tap (uActionType 1) and rebuild the UMessage;
            // PushStatus reads the same uCustomType and uMessage extras.
            Intent dismissIntent = new Intent(context, MyOpenNotificationService.class);
            dismissIntent.putExtra("uCustomType", customType);
            dismissIntent.putExtra("uActionType", 0);
            dismissIntent.putExtra("uMessage", message);
            // Only templateType "img", in any letter case, selects the image layout; any other
            // value, including a missing one, gives the text layout.
            String templateType = extra.get("templateType") == null ? "" : extra.get("templateType").toLowerCase();

            // All four branches build the same kind of click intent. They differ in the extra that
            // tells the service where to go and in notificationId. Only links use 1002, so a link
            // notification sits beside another message, while the other types replace one another.
            switch (customType) {
                case 1: {
                    notificationId = 1001;
                    Intent clickIntent = new Intent(context, MyOpenNotificationService.class);
                    clickIntent.putExtra("uCustomType", customType);
                    clickIntent.putExtra("uActionType", 1);
                    clickIntent.putExtra("uMessage", message);
                    if (templateType.equals("img")) {
                        String imgUrl = extra.get("customImg");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            msg.img = imgUrl;
                        }
                        showPushWithImage(clickIntent, dismissIntent, title, content, extra.get("customContent"), msg);
                    } else {
                        showTextNotification(clickIntent, dismissIntent, title, content);
                    }

                    break;
                }
                case 2: {
                    // A url taken from msg.url wins; a type 2 reached through the customType extra
                    // "url" reads its address from the "url" extra instead.
                    String url = linkUrl == null ? extra.get("url") : linkUrl;
                    notificationId = 1002;
                    Intent clickIntent = new Intent(context, MyOpenNotificationService.class);
                    clickIntent.putExtra("uCustomType", customType);
                    clickIntent.putExtra("uActionType", 1);
                    clickIntent.putExtra("uMessage", message);
                    clickIntent.putExtra("browserUrl", url);

                    if (templateType.equals("img")) {
                        String imgUrl = extra.get("customImg");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            msg.img = imgUrl;
                        }
                        showPushWithImage(clickIntent, dismissIntent, title, content, extra.get("customContent"), msg);
                    } else {
                        showTextNotification(clickIntent, dismissIntent, title, content);
                    }

                    break;
                }
                case 3: {
                    // Type 3 from the activity field uses that name; type 3 reached through the
                    // customType extra "activity" reads the "activity" extra, which is not checked
                    // against the package prefix.
                    String activity = linkUrl == null ? extra.get("activity") : linkUrl;
                    notificationId = 1001;
                    Intent clickIntent = new Intent(context, MyOpenNotificationService.class);
                    clickIntent.putExtra("uCustomType", customType);
                    clickIntent.putExtra("uActionType", 1);
                    clickIntent.putExtra("uMessage", message);
                    clickIntent.putExtra("activity", activity);

                    if (templateType.equals("img")) {
                        String imgUrl = extra.get("customImg");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            msg.img = imgUrl;
                        }
                        showPushWithImage(clickIntent, dismissIntent, title, content, extra.get("customContent"), msg);
                    } else {
                        showTextNotification(clickIntent, dismissIntent, title, content);
                    }

                    break;
                }
                default: {
                    notificationId = 1001;
                    Intent clickIntent = new Intent(context, MyOpenNotificationService.class);
                    clickIntent.putExtra("uCustomType", customType);
                    clickIntent.putExtra("uActionType", 1);
                    clickIntent.putExtra("uMessage", message);
                    if (templateType.equals("img")) {
                        String imgUrl = extra.get("customImg");
                        if (!TextUtils.isEmpty(imgUrl)) {
                            msg.img = imgUrl;
                        }
                        showPushWithImage(clickIntent, dismissIntent, title, content, extra.get("customContent"), msg);
                    } else {
                        showTextNotification(clickIntent, dismissIntent, title, content);
                    }
                    break;
                }
            }
            // These events and the timestamp are recorded as soon as the show call returns; for
            // image templates that is before the download finishes and the notification appears.
            MobclickAgent.onEvent(context, "CLICK_PUSH_MESSAGE_INTO_SUCCESS_NOTIFICATION");
            MobclickAgent.onEvent(context, "NEWPUSH_UMENG_MSG_SHOW");
            SettingsUtil.putLong(context, "new_umeng_push_msg_show_date", System.currentTimeMillis());

        } catch (Exception e) {
            LogUtil.warn(TAG, e.getMessage());
        }
    }

    /**
     * Builds a notification from the custom text layout; a null body becomes empty, while the
     * subject is shown as given.
     */
    public void showTextNotification(Intent clickIntent, Intent dismissIntent, String subjectString, String bodyString) {
        if (bodyString == null) {
            bodyString = "";
        }

        long currentTime = System.currentTimeMillis();
        Context appContext = getApplicationContext();

        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Request codes derived from the notification id keep click and dismiss apart, and keep
        // each notification id's PendingIntents apart.
        // FLAG_UPDATE_CURRENT swaps in the newest extras, so only the latest message's data
        // survives in an unsent intent. FLAG_ONE_SHOT allows each one to fire once.
        PendingIntent click = PendingIntent.getService(appContext, notificationId * 2, clickIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        dismissIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dismissIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        PendingIntent dismiss = PendingIntent.getService(appContext, notificationId * 2 + 1, dismissIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        RemoteViews mDrawerContent = new RemoteViews(
                appContext.getPackageName(), R.layout.layout_push_notify_view);
        mDrawerContent.setTextViewText(R.id.tv_push_notify_title, subjectString);
        mDrawerContent.setTextViewText(R.id.tv_push_notify_content, bodyString);
        // The time is formatted with the device's default time zone at the moment of posting.
        mDrawerContent.setTextViewText(R.id.tv_push_notify_time, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));

        Notification newMessage = new Notification();
        newMessage.contentView = mDrawerContent;
        newMessage.tickerText = subjectString;
        // From API 21 the ic_launcher_white icon is used in the status bar; older versions get
        // ic_launcher.
        if (Build.VERSION.SDK_INT >= 21) {
            newMessage.icon = R.mipmap.ic_launcher_white;
        } else {
            newMessage.icon = R.mipmap.ic_launcher;
        }
        newMessage.contentIntent = click;
        newMessage.deleteIntent = dismiss;
        // FLAG_AUTO_CANCEL removes the notification once it is tapped.
        newMessage.flags |= Notification.FLAG_AUTO_CANCEL;

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // Alerts happen only from 09:00 to 20:59, since hour 20 still passes; outside that window
        // the notification posts silently. Inside it, a message within 1000 ms of the last alert
        // is also silent: with alerts at t and t+500 ms, only the first rings.
        if (hour >= 9 && hour <= 20) {
            if ((currentTime - lastNotifyTime) > 1000) {    //距上一次提醒超过1秒时，才播放提示音和闪灯
                lastNotifyTime = currentTime;
                newMessage.defaults |= Notification.DEFAULT_SOUND;
                newMessage.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }

        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting with an id that is already showing replaces that notification.
        mgr.notify(notificationId, newMessage);
    }

    public void showPushWithImage(Intent clickIntent, Intent dismissIntent, String subjectString, String bodyString, String customContent, UMessage uMessage) {
        loadPushImage(MyPushIntentService.this, clickIntent, dismissIntent, subjectString,
                bodyString, customContent, uMessage);
    }

    /**
     * Starts the download and returns at once. The callback runs on the download thread, and both
     * outcomes post a notification, with a null bitmap on failure.
     */
    public void loadPushImage(final Context context, final Intent clickIntent, final Intent dismissIntent, final String subjectString, final String bodyString, final String customContent, final UMessage uMessage) {
        try {

            downloadImage(uMessage.img, new AppConfigFetcher.ResponseCallback() {
                @Override
                public void onSuccess(Object bitmap) {
                    LogUtil.info("xxw", "getPushImgData onSuccess =" + bitmap);
                    showImageNotification(context, clickIntent, dismissIntent, subjectString,
                            bodyString, customContent, uMessage, (Bitmap) bitmap);
                }

                @Override
                public void onFailed(String errMsg) {
                    LogUtil.info("xxw", "getPushImgData onFailed =" + errMsg);
                    showImageNotification(context, clickIntent, dismissIntent, subjectString,
                            bodyString, customContent, uMessage, null);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the download thread after onMessage has returned. It builds the image layout with
     * the title, time, body, the customContent line and the picture, and shows the launcher icon
     * when the bitmap is null.
     */
    @SuppressLint("NewApi")
    public void showImageNotification(Context context, Intent clickIntent, Intent dismissIntent, String subjectString, String bodyString, String customContent, UMessage uMessage, Bitmap bitmap) {
        long currentTime = System.currentTimeMillis();
        RemoteViews mDrawerContent = new RemoteViews(
                this.getPackageName(), R.layout.notification_img_view);

        mDrawerContent.setTextViewText(R.id.notification_title, subjectString);
        mDrawerContent.setTextViewText(R.id.notification_time, new SimpleDateFormat("HH:mm").format(Calendar.getInstance().getTime()));
        mDrawerContent.setTextViewText(R.id.notification_msg, bodyString == null ? "" : bodyString);
        mDrawerContent.setTextViewText(R.id.notification_custom_msg, customContent == null ? "" : customContent);

        mDrawerContent.setImageViewResource(R.id.notification_large_icon, R.mipmap.ic_launcher);
        if (bitmap == null) {
            mDrawerContent.setImageViewResource(R.id.notification_img,
                    R.mipmap.ic_launcher);
        } else {
            mDrawerContent.setImageViewBitmap(R.id.notification_img, bitmap);
        }

        clickIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        clickIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        // Uses the same request-code scheme as the text builder: id 1001 gives 2002 for click and
        // 2003 for dismiss, and id 1002 gives 2004 and 2005. A text and an image notification with
        // the same id therefore share PendingIntents.
        PendingIntent click = PendingIntent.getService(context, notificationId * 2, clickIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        dismissIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        dismissIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        PendingIntent dismiss = PendingIntent.getService(context, notificationId * 2 + 1, dismissIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Notification notification = new Notification();

        notification.contentView = mDrawerContent;
        if (Build.VERSION.SDK_INT >= 21) {
            notification.icon = R.mipmap.ic_launcher_white;
        } else {
            notification.icon = R.mipmap.ic_launcher;//通知图标
        }
        notification.tickerText = subjectString;

        notification.contentIntent = click;
        notification.deleteIntent = dismiss;
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        try {
            // On API levels above 16, the same views also serve as the expanded layout.
            if (Build.VERSION.SDK_INT > 16) {
                notification.bigContentView = mDrawerContent;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (Build.VERSION.SDK_INT <= 10) {
            notification.contentView = mDrawerContent;
        }

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        if (hour >= 9 && hour <= 20) {
            if ((currentTime - lastNotifyTime) > 1000) {    //距上一次提醒超过1秒时，才播放提示音和闪灯
                lastNotifyTime = currentTime;
                notification.defaults |= Notification.DEFAULT_SOUND;
                notification.defaults |= Notification.DEFAULT_LIGHTS;
            }
        }

        NotificationManager mgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mgr.notify(notificationId, notification);
    }

    /**
     * Fetches the image on a new thread, trying only url strings that start with "http", with a 10
     * s connect timeout. A 200 response is decoded and passed to onSuccess, which receives null if
     * the data does not decode. A null or non-http url, any other status, or an exception ends in
     * onFailed(null).
     */
    private void downloadImage(final String url, final AppConfigFetcher.ResponseCallback responseCallback) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    if (url != null && url.startsWith("http")) {
                        URL Url = new URL(url);
                        connection = (HttpURLConnection) Url.openConnection();
                        connection.setConnectTimeout(10 * 1000);
                        connection.setRequestMethod("GET");
                        int code = connection.getResponseCode();
                        if (code == 200) {
                            InputStream is = connection.getInputStream();
                            Bitmap bitmap = BitmapFactory.decodeStream(is);
                            is.close();
                            if (responseCallback != null) {
                                responseCallback.onSuccess(bitmap);
                                // Returning here skips the onFailed call below; the finally block
                                // still disconnects.
                                return;
                            }
                        }
                    }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }

                if (responseCallback != null) {
                    responseCallback.onFailed(null);
                }
            }
        }).start();
    }

    /**
     * These lifecycle overrides only defer to UmengMessageService, apart from the debug log in
     * onDestroy.
     */
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return super.onBind(intent);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        LogUtil.debug(TAG, "onDestroy()");
        super.onDestroy();
    }
}
