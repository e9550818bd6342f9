/*
 * Shows or cancels one custom-layout local notification for the file-scan prompt.
 * LocalPushNotifier gets the system NotificationManager and creates an inner NotificationBuilder
 * that keeps a single Notification object for reuse. showNotification forwards to the builder's
 * show with a fixed id, so each posting replaces the previous one and a cancel removes it. show
 * fills in the layout, the tap and delete intents and the sound and light defaults, then posts,
 * logs an analytics event and stores the show time in settings.
 */
package media.video.music.slideshow.effect.fx;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.widget.RemoteViews;

import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.receiver.LocalPushDeleteReceiver;
import media.video.music.slideshow.effect.tool.SettingsUtil;

public class LocalPushNotifier {
    /**
     * Per instance, so it counts only this object's single construction.
     */
    private int constructCount = 0;
    private Context context = null;
    private NotificationManager notificationManager;
    /**
     * Fixed id shared by posting and cancelling, so only one such notification is ever on screen.
     */
    private int notificationId = 1002;
    private NotificationBuilder builder = null;
    /**
     * Time in milliseconds of the last show that requested sound and lights, read and updated by
     * the inner builder to keep such alerts at least one second apart.
     */
    private long lastShowTime = 0;

    public LocalPushNotifier(Context context) {
        this.context = context;
        this.constructCount++;
        // The field always starts null here, so each construction fetches the service; the builder
        // is handled the same way.
        if (null == notificationManager) {
            notificationManager = (NotificationManager) context
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        if (builder == null) {
            builder = new NotificationBuilder(context);
        }

    }

    /**
     * With cancel true, the intent and bitmap are ignored and the posted notification is removed;
     * a null bitmap falls back to the app icon.
     */
    public void showNotification(Intent contentIntent, boolean cancel, Bitmap bitmap) {
        builder.show(contentIntent, notificationId, cancel, bitmap);
    }



    class NotificationBuilder {
        /**
         * 系统的通知
         */
        private Notification notification;

        // RemoteViews
        private RemoteViews remoteViews;

        private Context context;

        /**
         * 构造方法
         */
        public NotificationBuilder(Context context) {
            this.context = context;
            initNotification();
        }

        /**
         * 初始化通知
         */
        private void initNotification() {
            /**初始化通知*/
            this.notification = new Notification();

            // The icon is chosen once per builder, checking beta first, then pro, then the
            // standard icon; show reuses it as the fallback image.
            if (VideoEditorApplication.isBetaVersion()) {
                notification.icon = R.mipmap.ic_launcher_beta;

            } else if (VideoEditorApplication.isProVersion()) {
                notification.icon = R.mipmap.ic_launcher_pro;
            } else {
                notification.icon = R.mipmap.ic_launcher;
            }

        }

        public void show(Intent intent, int notificationId, boolean cancel, Bitmap bitmap) {
            //判断要不要取消
            if (cancel) {
                //1.删除通知
                cancelNotification(notificationId);
            } else {
                /**RemoteViews的 新建 自定义 Notification*/
                try{
                    // Taken before building, so the one-second spacing below is measured from the
                    // start of this call.
                    long currentTime = System.currentTimeMillis();
                    this.remoteViews = new RemoteViews(context.getPackageName(),
                            R.layout.layout_file_scan_notify_view);
                    //2.设置通知相关属性；
                    if (bitmap != null){
                        remoteViews.setImageViewBitmap(R.id.iv_login_rewards_notify_icon, bitmap);
                    }else {
                        remoteViews.setImageViewResource(R.id.iv_login_rewards_notify_icon, notification.icon);
                    }
                    remoteViews.setTextViewText(R.id.tv_login_rewards_notify_title, context.getResources().getString(R.string.file_scan_notification_title));
                    remoteViews.setTextViewText(R.id.tv_login_rewards_tip, context.getResources().getString(R.string.file_scan_notification_content));
                    notification.contentView = this.remoteViews;
                    //3.设置通知在任务栏显示的内容；
                    notification.tickerText = context.getResources().getString(R.string.file_scan_notification_title);
                    //设置通知触发的类
                    PendingIntent contentIntent =PendingIntent.getActivity(
                    context, (int) SystemClock.uptimeMillis(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
                    //4.通知的属性同于标志位
                    notification.flags |= Notification.FLAG_AUTO_CANCEL;
                    // The tap PendingIntent uses the uptime as its request code, which changes
                    // between calls, so each show gets its own PendingIntent rather than updating
                    // an earlier one.
                    notification.contentIntent = contentIntent;
                    //4.设置删除按钮触发的intent
                    Intent delIntent =new Intent(context, LocalPushDeleteReceiver.class);
                    // Request code 0 and flags 0 give the same broadcast PendingIntent each time;
                    // it fires when the user dismisses the notification.
                    PendingIntent deletePendingIntent = PendingIntent.getBroadcast(context, 0, delIntent, 0);
                    notification.deleteIntent = deletePendingIntent;

                    // Sound and lights are requested only from 9:00 to 20:59 local time, and at
                    // most once per second. The same Notification object is reused, so these
                    // defaults are cleared before each show and added back only when allowed.
                    notification.defaults &= ~(Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS);
                    int hour_of_day = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
                    //只在9点到20点之间响铃闪灯
                    if (hour_of_day >= 9 && hour_of_day <= 20 && (currentTime - lastShowTime > 1000)){
                        lastShowTime = currentTime;
                        notification.defaults |= Notification.DEFAULT_SOUND;  //声音
                        notification.defaults |= Notification.DEFAULT_LIGHTS;//闪灯
                    }

                    //5.利用NotificationManager的notify()方法，构建通知，发送通知；
                    postNotification(notificationId);
                    // Reached only if posting did not throw; any exception while building or
                    // posting skips the analytics event and the stored time and is only printed.
                    MobclickAgent.onEvent(context, "NEWPUSH_LOCAL_MSG_SHOW");
                    SettingsUtil.putLong(context, "new_local_push_msg_show_date", System.currentTimeMillis());
                }catch (Exception e){
                    e.printStackTrace();
                }

            }
        }

        /**
         * 构建通知
         */
        private void postNotification(int notificationId) {
            // Posting again with the same id replaces the notification already shown.
            notificationManager.notify(notificationId, notification);
        }

        // 删除通知
        private void cancelNotification(int notificationId) {
            notificationManager.cancel(notificationId);
        }


    }



}
