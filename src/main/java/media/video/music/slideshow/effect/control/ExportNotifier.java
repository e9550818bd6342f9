/*
 * Shows and updates a status-bar notification with a progress bar for an export.
 * showExportNotification builds the notification and stores the context, the manager and the
 * notification in static fields. updateExportProgress and cancelExportNotification reuse those
 * fields, so showExportNotification must run first. Every call shares one notification object,
 * whatever id is passed.
 */
package media.video.music.slideshow.effect.control;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.tool.LogUtil;

public class ExportNotifier {

    private static Context appContext;
    private static NotificationManager notificationManager;
    private static Notification notification;

    /**
     * The tap intent targets the caller's own class through context.getClass(), so the context
     * needs to be an Activity that accepts a MAIN/LAUNCHER intent. appId serves as both the
     * PendingIntent request code and the notification id, and FLAG_UPDATE_CURRENT replaces the
     * extras of an earlier intent that has the same code.
     */
    public static void showExportNotification(String appName, int appId, Context context) {
        appContext = context;
        notificationManager = (NotificationManager) appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // 定义Notification的各种属性
        notification = new Notification();
        notification.icon = R.drawable.main_title_save; // 设置图标
        // 通知显示的视图类，自定义的通知布局
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.export_notification_layout);

        // 进度条最大值100，初始进度0
        contentView.setProgressBar(media.video.music.slideshow.effect.R.id.notification_progress, 100, 0,false);
        contentView.setTextViewText(media.video.music.slideshow.effect.R.id.notification_textview,context.getResources().getString(R.string.export_output_init));
        contentView.setTextViewText(media.video.music.slideshow.effect.R.id.notification_app_name, appName);
        notification.contentView = contentView;
       // 下面四个方法将指定您要启动的 Activity
        LogUtil.info("cxs","class name = "+context.getClass());
        Intent intent = new Intent(appContext, context.getClass());
        intent.setData(Uri.parse("package:"));
        // The id travels as a String extra, not an int, so the receiver must read it as a String.
        intent.putExtra("app_id", "" + appId);
        intent.setAction("android.intent.action.MAIN");
        intent.addCategory("android.intent.category.LAUNCHER");
        PendingIntent contentIntent = PendingIntent.getActivity(context, appId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contentIntent;
        notificationManager.notify(appId, notification);
    }

    // 更新通知中的进度
    public static void updateExportProgress(String appName, int appId, int progress) {
        RemoteViews views = new RemoteViews(appContext.getPackageName(), R.layout.export_notification_layout);
        // 更新进度条
        views.setProgressBar(media.video.music.slideshow.effect.R.id.notification_progress, 100, progress,false);
        views.setTextViewText(media.video.music.slideshow.effect.R.id.notification_app_name, appName);
        if (progress >= 100) {
            views.setTextViewText(media.video.music.slideshow.effect.R.id.notification_textview, appContext.getResources().getString(R.string.export_output_success));
            notification.icon = R.drawable.main_title_save;
        } else if (progress == -1) {
            views.setTextViewText(media.video.music.slideshow.effect.R.id.notification_textview, appContext.getResources().getString(R.string.export_output_faild));
        } else {
            views.setTextViewText(media.video.music.slideshow.effect.R.id.notification_textview, progress + "%");
            LogUtil.info("cxs","progress update="+progress);
        }

        notification.contentView = views;
        notificationManager.notify(appId, notification);
    }

    /**
     * Relies on the manager stored by showExportNotification.
     */
    public static void cancelExportNotification(int appId) {
        notificationManager.cancel(appId);
    }

}
