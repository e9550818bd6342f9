/*
 * Shows and updates one export-progress notification drawn from a custom RemoteViews layout. The
 * outer class gets the NotificationManager and creates one NotificationHelper. It forwards update
 * calls only when ThirdPartGalleryLauncher.isNotFromThirdPart() is true. The helper owns a single
 * Notification and its RemoteViews, which every update fills and reposts under the same id. An
 * autoCancel update removes the notification instead. The context passed in must be an Activity,
 * because setup casts it to build the tap intent.
 */
package media.video.music.slideshow.effect.fx;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.SystemClock;
import android.widget.RemoteViews;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.bean.ExportNotifyBean;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;

/**
 * @Description: 显示兼容系统通知与自定义的通知Api
 */ 

public class BadgeNotifier {

	/**
	 * Each new instance starts at 0 and is incremented once in the constructor, so every
	 * BadgeNotifier posts and cancels under id 1.
	 */
	private int refCount = 0; // 通知ID
	private NotificationHelper helper = null;
	private Context context = null;
	private NotificationManager notificationManager;

	public BadgeNotifier(Context context) {
		this.context = context;
		this.refCount++;

		if (this.notificationManager == null) {
			this.notificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}

		if (this.helper == null) {
			this.helper = new NotificationHelper(context);
		}
	}

	/**
	 * When autoCancel is true the bean is ignored and the notification is removed. When called
	 * from a third-party launch, nothing happens at all.
	 */
	public void update(ExportNotifyBean bean, boolean autoCancel) {
		if (ThirdPartGalleryLauncher.isNotFromThirdPart()){
			helper.update(bean, refCount, autoCancel);
		}
	}

	/**
	 * 生成并更新导出进度通知
	 */
	class NotificationHelper {

		private Context context = null;

		private Notification notification = null;
		private RemoteViews remoteViews = null;
		private String activityName;

		public NotificationHelper(Context context) {
			super();
			this.context = context;
			this.init();
		}

		/**
		 * The small icon ignores the build flavor on Lollipop and newer, which always get the
		 * white icon. Older systems check beta, then pro, then lite, and fall back to the default
		 * launcher icon.
		 */
		private void init() {
			notification = new Notification();
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				notification.icon = R.mipmap.ic_launcher_white;
			} else if (VideoEditorApplication.isBetaVersion()) {
				notification.icon = R.mipmap.ic_launcher_beta;
			} else if (VideoEditorApplication.isProVersion()) {
				notification.icon = R.mipmap.ic_launcher_pro;
			} else if (VideoEditorApplication.isLiteVersion()) {
				notification.icon = R.mipmap.ic_launcher_lite;
			}else {
				notification.icon = R.mipmap.ic_launcher;
			}
			// The cast throws ClassCastException for a non-Activity context. getLocalClassName
			// gives the activity name relative to the package, which createPendingIntent expands.
			PendingIntent contentIntent = createPendingIntent(context,
					((Activity) context).getLocalClassName());

			notification.contentIntent = contentIntent;
			remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.layout_export_video_notify_view);
			notification.contentView = remoteViews;
		}

		/**
		 * Records clsName in activityName so that update can tell when the tap target changes. A
		 * name already containing the package is used as is. Otherwise it is prefixed: for example
		 * "ui.MainActivity" in package "a.b" becomes "a.b.ui.MainActivity".
		 */
		public PendingIntent createPendingIntent(Context context,
				String clsName) {
			this.activityName = clsName;
			Intent intent = new Intent();
			if (clsName.contains(context.getPackageName())) {
				intent.setComponent(new ComponentName(context.getPackageName(),
						clsName));
			} else {
				intent.setComponent(new ComponentName(context.getPackageName(),
						context.getPackageName() + "." + clsName));
			}
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			// Sets auto-cancel on the shared notification as a side effect, so tapping it
			// dismisses it.
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// The request code comes from SystemClock uptime cast to int. FLAG_UPDATE_CURRENT
			// makes a matching existing PendingIntent take this intent's extras.
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					(int) SystemClock.uptimeMillis(), intent,
					PendingIntent.FLAG_UPDATE_CURRENT);
			return contentIntent;
		}

		public void update(ExportNotifyBean bean, int refCount,
				boolean autoCancel) {
			if (autoCancel) {
				cancel(refCount);
			} else if (bean != null) {
				remoteViews
						.setTextViewText(media.video.music.slideshow.effect.R.id.tv_export_video_notify_name,
								bean.title);
				remoteViews.setTextViewText(
						media.video.music.slideshow.effect.R.id.tv_export_video_notify_speed, bean.tip);
				// The progress is shown as text with a percent sign; for example, 42 is shown as
				// "42%".
				remoteViews.setTextViewText(
						media.video.music.slideshow.effect.R.id.tv_export_video_notify_progress, bean.progress
								+ "%");

				if (VideoEditorApplication.isBetaVersion()) {
					remoteViews.setImageViewResource(
							media.video.music.slideshow.effect.R.id.iv_export_video_notify_icon,
							R.mipmap.ic_launcher_beta);
				} else if (VideoEditorApplication.isProVersion()) {
					remoteViews.setImageViewResource(
							media.video.music.slideshow.effect.R.id.iv_export_video_notify_icon,
							R.mipmap.ic_launcher_pro);
				} else if (VideoEditorApplication.isLiteVersion()) {
					remoteViews.setImageViewResource(
							media.video.music.slideshow.effect.R.id.iv_export_video_notify_icon,
							R.mipmap.ic_launcher_lite);
				} else {
					remoteViews.setImageViewResource(
							media.video.music.slideshow.effect.R.id.iv_export_video_notify_icon,
							R.mipmap.ic_launcher);
				}
				// The bar has a fixed maximum of 100 and is determinate (the false argument), so
				// bean.progress is read as a percentage.
				remoteViews.setProgressBar(
						media.video.music.slideshow.effect.R.id.pb_export_video_notify_progress_datalen, 100,
						bean.progress, false);
				notification.tickerText = bean.title;

				// The content intent is rebuilt only when the bean names a different activity than
				// the last one. A null or unchanged clsName keeps the current tap target.
				if (bean.clsName != null) {
					if (activityName != null && !activityName.equals(bean.clsName)) {
						PendingIntent contentIntent = createPendingIntent(
								context, bean.clsName);
						notification.contentIntent = contentIntent;
					}
				}

				// Notifying again with the same id makes the system replace the shown notification
				// rather than add a new one.
				show(refCount);
			}
		}

		private void show(int refCount) {
			notificationManager.notify(refCount, notification);
		}

		private void cancel(int refCount) {
			notificationManager.cancel(refCount);
		}
	}
}
