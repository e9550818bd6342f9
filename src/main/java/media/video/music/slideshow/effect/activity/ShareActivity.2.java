package media.video.music.slideshow.effect.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Handler;
import android.os.Messenger;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.videomaker.editor.VsCommunity.Api.VSApiInterFace;
import com.xvideostudio.videoeditor.activity.Tools;

import java.io.File;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.ExportState;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.control.MediaScanner;
import media.video.music.slideshow.effect.model.ThirdPartGalleryLauncher;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.tool.MeipaiHelper;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SerializeEditData;

/**
 * Runs an export through Tools and, once the file is written, either returns it to a third-party
 * caller, records it, or hands it to the share target chosen by a channel number.
 */
public class ShareActivity extends BaseActivity implements VSApiInterFace
{
	/**
	 * Static, so the value outlives this activity instance and is seen by every instance.
	 */
	public static boolean finishRequested = false;
	private ImageView thumbnailView;
	private Context context;
	Tools exportTool;
	String outputPath;
	/**
	 * Built during field initialization, so it binds to the Looper of the thread that creates the
	 * activity; posted runnables run on that thread.
	 */
	private Handler handler = new Handler();
	private String audioPath = "";
	private int ordinal = 0;
	int exportCount = 0;
	boolean flagDone = false;
	private  FrameLayout moreLayout;
	private FrameLayout frameLayout;
	/**
	 * -1 means no export is run: both export methods then only hide the export layout.
	 */
	private int editType = -1;
	private String editorType = "";
	private String outputFormat = "";
	public static boolean adLoaded = false;

	String facebookUrl = VideoEditorApplication.playStoreUrl + "apps/details?id=com.facebook.katana";
	String weixinUrl = "http://weixin.qq.com/";
	String youkuUrl = "http://mobile.youku.com/index/wireless";
	String weiboUrl = "http://m.weibo.com/web/cellphone.php?topnav=1&wvr=4#android";
	String meipaiUrl = "http://u.meitu.com/eu2e6rh";

	private boolean exportDone = false;
	Messenger messenger = null;
	Dialog confirmDialog = null;

	/**
	 * Channels 3, 4, 5, 6, 7 and 11 read resolveInfo.activityInfo, so resolveInfo must be non-null
	 * for them; channels 2, 8 and 9 use fixed components instead.
	 */
	private void shareVideo(final int shareChannel, final SerializeEditData data, final ResolveInfo resolveInfo,
	                        final int newEditType, final String oldPath) {

		 LinearLayout exLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_share_ex);
		 if (editType != -1) {
			 // Export starts from a posted runnable, so it begins after the current message on the
			 // handler's thread has finished.
			 handler.post(new Runnable() {
				 @Override
				 public void run() {

					 exportTool = new Tools(ShareActivity.this, editType, null, data, editorType);
					 if (exportTool.canExport) {
						 prepareTools();
						 exportTool.startExport(ShareActivity.this);
					 } else {
						 TimedToast.show(context
								 .getResources().getString(R.string.export_output_faild), -1, 1);
						 finish();
					 }

					 exportTool.setOnExportListener(new Tools.OnExportListener() {
						 @Override
						 public void onExportFinished(String filePath, MediaDatabase exe) {
							 reportExportSuccess();
							 MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
							 LogUtil.info("ShareActivity", "EXPORT_VIDEO_SUCCESS---3");
							 MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
							 LogUtil.info("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS");
							 // Finishes the editor and clears the static reference so that editor
							 // instance is no longer held.
							 if (EditorActivity.instance != null) {
								 EditorActivity.instance.finish();
								 EditorActivity.instance = null;
							 }
							 outputPath = filePath;
							 // A pending third-party request takes priority: the file goes back to
							 // the caller, this activity finishes, the request is cleared, and no
							 // recording or sharing happens.
							 if (VideoEditorApplication.getInstance().thirdPartRequest != null) {
								 ThirdPartGalleryLauncher.returnToThirdPartApp(ShareActivity.this, outputPath, 1,
										 "video export ok");
								 ShareActivity.this.finish();
								 ThirdPartGalleryLauncher.clearThirdPartResult(context);
								 return;
							 }
							 // The second argument is true only when audioPath is non-empty; null
							 // is not possible here because the field starts as "".
							 VideoEditorApplication.getInstance().addExportedVideo(outputPath, !TextUtils.isEmpty(audioPath), ordinal);
							 exportCount = 1;
							 showOutputPath();
							 new MediaScanner(context, new File(outputPath));
							 MainActivity.sdCardEnabled = true;
							 exportDone = true;
							 ExportState.exportData = null;
							 // check share channel
							 if (shareChannel == 1) {
								 Intent intent = new Intent();
								 intent.setClass(context, ShareResultActivity.class);
								 intent.putExtra("shareChannel", shareChannel);
								 intent.putExtra("export2share", true);
								 intent.putExtra("trimOrCompress", true);
								 intent.putExtra("path", outputPath);
								 intent.putExtra("exporttype", editType);
								 intent.putExtra("editorType", editorType);
								 intent.putExtra("editTypeNew", newEditType);
								 intent.putExtra("oldPath", oldPath);
								 intent.putExtra("date", exe);
								 context.startActivity(intent);
								 ShareActivity.this.finish();
							 } else if (shareChannel == 15) {
								 // nothing further to do for this channel
							 } else {
								 if (shareChannel == 2) {// share to weixin
									 if (outputPath != null) {
										 Intent intent = new Intent();
										 ComponentName comp = new ComponentName("com.tencent.mm",
												 "com.tencent.mm.ui.tools.ShareImgUI");
										 intent.setComponent(comp);
										 intent.setAction("android.intent.action.SEND");
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 File file = new File(outputPath);
										 // If the exported path is missing or is not a regular
										 // file, nothing is started and no message is shown.
										 if (file != null && file.exists() && file.isFile()) {
											 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
												 intent.setType("audio/*");
											 } else {
												 intent.setType("video/*");
											 }
											 intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
											 startActivity(intent);
										 }
									 }
								 } else if (shareChannel == 16) {
									 MeipaiHelper.getInstance().client.handleIntent(getIntent(), null);
									 MeipaiHelper.share(ShareActivity.this, meipaiShareCallback, outputPath);
								 } else if (shareChannel == 3) {
									 if (outputPath != null) {
										 ActivityInfo activity = resolveInfo.activityInfo;
										 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
												 activity.name);
										 Intent intent = new Intent(Intent.ACTION_SEND);
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 intent.setComponent(name);
										 File file = new File(outputPath);
										 if (file != null && file.exists() && file.isFile()) {
											 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
												 intent.setType("audio/*");
											 } else {
												 intent.setType("video/*");
											 }
											 intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
											 startActivity(intent);
										 }
									 }
								 } else if (shareChannel == 4) {
									 if (outputPath != null) {
										 Intent intent = new Intent();
										 ActivityInfo activity = resolveInfo.activityInfo;
										 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
												 activity.name);
										 intent.setComponent(name);
										 intent.setAction("android.intent.action.SEND");
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 File file = new File(outputPath);

										 if (file != null && file.exists() && file.isFile()) {
											 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
												 intent.setType("audio/*");
											 } else {
												 intent.setType("video/*");
											 }
											 intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
											 startActivity(intent);
										 }
									 }
								 } else if (shareChannel == 5) {
									 if (outputPath != null) {
										 // Unlike the channels that use Uri.fromFile, the stream
										 // here is the path parsed as-is, and the file is not
										 // checked for existence.
										 Uri uri = Uri.parse(outputPath);
										 ActivityInfo activity = resolveInfo.activityInfo;
										 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
												 activity.name);
										 Intent intent = new Intent(Intent.ACTION_SEND);
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 intent.setComponent(name);
										 intent.putExtra(Intent.EXTRA_TITLE, "Title");
										 intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
										 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
										 intent.putExtra(Intent.EXTRA_STREAM, uri);
										 startActivity(intent);
									 }
								 } else if (shareChannel == 6) {// share to youtube
									 // Channel 6 registers the file with MediaStore and shares the
									 // resulting content URI instead of a file URI.
									 Uri uri = null;
									 ContentValues values = new ContentValues(4);
									 long current = System.currentTimeMillis();
									 // DATE_ADDED is stored in seconds; integer division drops the
									 // remainder, e.g. 12345 ms gives 12.
									 values.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(current / 1000));
									 values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
									 LogUtil.info("cxs", "share path = " + outputPath);
									 values.put(MediaStore.Video.Media.DATA, outputPath);
									 uri = context.getContentResolver().insert(
											 MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
									 // With no URI from the insert, an existing entry is looked up
									 // by path; if that also yields null, an error toast and a
									 // failure event are sent and sharing stops.
									 if (uri == null) {
										 String videoUri = ShareActivity.getVideoUriByPath(context, outputPath);
										 if (videoUri != null) {
											 uri = Uri.parse(videoUri);
										 } else {
											 TimedToast.show(context
													 .getResources().getString(R.string.share_info_error), -1, 1);
											 MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
											 return;
										 }
									 }
									 ActivityInfo activity = resolveInfo.activityInfo;
									 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
											 activity.name);
									 Intent intent = new Intent(Intent.ACTION_SEND);
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 intent.setType("audio/*");
									 } else {
										 intent.setType("video/*");
									 }
									 intent.setComponent(name);
									 intent.putExtra(Intent.EXTRA_TITLE, "Title");
									 intent.putExtra(Intent.EXTRA_SUBJECT,
											 "Created by Video Maker:https://play.google.com/store/apps/details?id=media.video.music.slideshow.effect");
									 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
									 intent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(intent);
								 } else if (shareChannel == 7) {// default share target
									 // From this channel on, outputPath is not null-checked; new
									 // File(null) would throw a NullPointerException.
									 Uri uri = Uri.fromFile(new File(outputPath));
									 // Only the package name compared here goes through the
									 // MediaStore route below; every other target gets the file
									 // URI sent straight to its component.
									 if (!resolveInfo.activityInfo.packageName.equals("com.pelverio.android.youtube")) {
										 LogUtil.debug("shareDefault", "packageName" + resolveInfo.activityInfo.packageName
												 + "name" + resolveInfo.activityInfo.name);

										 Intent shareIntent = new Intent(Intent.ACTION_SEND);
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 shareIntent.setType("audio/*");
										 } else {
											 shareIntent.setType("video/*");
										 }
										 shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
										 shareIntent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
										 shareIntent.setComponent(new ComponentName(resolveInfo.activityInfo.packageName,
												 resolveInfo.activityInfo.name));
										 startActivity(shareIntent);
									 } else {
										 // share to youtube by contentProvider
										 Uri uri2 = null;
										 ContentValues values = new ContentValues(4);
										 long current = System.currentTimeMillis();
										 values.put(MediaStore.Video.Media.DATE_ADDED, Long.valueOf(current / 1000));
										 values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
										 LogUtil.info("cxs", "share path = " + outputPath);
										 values.put(MediaStore.Video.Media.DATA, outputPath);
										 uri2 = context.getContentResolver().insert(
												 MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);

										 if (uri2 == null) {
											 String videoUri = ShareActivity.getVideoUriByPath(context, outputPath);
											 if (videoUri != null) {
												 uri2 = Uri.parse(videoUri);
											 } else {
												 TimedToast.show(context
														 .getResources().getString(R.string.share_info_error), -1, 1);
												 MobclickAgent.onEvent(context, "SHARE_VIA_YOUTUBE_FAIL");
												 return;
											 }
										 }
										 ActivityInfo activity = resolveInfo.activityInfo;
										 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
												 activity.name);
										 Intent intent = new Intent(Intent.ACTION_SEND);
										 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
											 intent.setType("audio/*");
										 } else {
											 intent.setType("video/*");
										 }
										 intent.setComponent(name);
										 intent.putExtra(Intent.EXTRA_TITLE, "Title");
										 intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
										 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
										 intent.putExtra(Intent.EXTRA_STREAM, uri2);
										 startActivity(intent);
									 }
								 } else if (shareChannel == 8) {// line
									 Uri uri = null;
									 uri = Uri.parse(outputPath);
									 ComponentName comp = new ComponentName("jp.naver.line.android",
											 "jp.naver.line.android.activity.selectchat.SelectChatActivity");
									 Intent intent = new Intent(Intent.ACTION_SEND);
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 intent.setType("audio/*");
									 } else {
										 intent.setType("video/*");
									 }
									 intent.setComponent(comp);
									 intent.putExtra(Intent.EXTRA_TITLE, "Title");
									 intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
									 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
									 intent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(intent);
								 } else if (shareChannel == 9) {// whatsapp
									 Uri uri = null;
									 uri = Uri.parse(outputPath);

									 ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
									 Intent intent = new Intent(Intent.ACTION_SEND);
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 intent.setType("audio/*");
									 } else {
										 intent.setType("video/*");
									 }

									 intent.setComponent(comp);
									 intent.putExtra(Intent.EXTRA_TITLE, "Title");
									 intent.putExtra(Intent.EXTRA_SUBJECT, "Subject");
									 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
									 intent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(intent);
								 } else if (shareChannel == 10) {// SMS
									 Uri uri = null;
									 File file = new File(outputPath);
									 // The keys "subject" and "body" are plain strings, not Intent
									 // constants; the body text comes from a string resource.
									 Intent sendIntent = new Intent(Intent.ACTION_SEND, Uri.parse("smsto:"));
									 sendIntent.putExtra("subject", file.getName());

									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 sendIntent.setType("audio/*");
									 } else {
										 sendIntent.setType("video/*");
									 }

									 sendIntent
											 .putExtra(
													 "body",
													 context
															 .getResources()
															 .getString(
																	 R.string.send_to_friend_sms));

									 uri = Uri.fromFile(file);
									 sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(sendIntent);// 启动短信发送界面

								 } else if (shareChannel == 11) {
									 Uri uri = null;
									 File file = new File(outputPath);
									 uri = Uri.fromFile(file);

									 ActivityInfo activity = resolveInfo.activityInfo;
									 ComponentName name = new ComponentName(activity.applicationInfo.packageName,
											 activity.name);
									 Intent intent = new Intent(Intent.ACTION_SEND);
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 intent.setType("audio/*");
									 } else {
										 intent.setType("video/*");
									 }
									 intent.setComponent(name);
									 intent.putExtra(Intent.EXTRA_TEXT, "#videoshowapp made with @videoshowapp");
									 intent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(intent);
								 } else if (shareChannel == 14) {
									 buildFileUri();
								 } else if (shareChannel == 13) {
									 Uri uri = null;
									 File file = new File(outputPath);
									 // Same extras as channel 10, but without a preset data URI
									 // and without a fixed component, so the system resolves the
									 // receiver.
									 Intent sendIntent = new Intent(Intent.ACTION_SEND);
									 sendIntent.putExtra("subject", file.getName());
									 if (outputFormat != null && outputFormat.equalsIgnoreCase("mp3")) {
										 sendIntent.setType("audio/*");
									 } else {
										 sendIntent.setType("video/*");
									 }

									 sendIntent
											 .putExtra(
													 "body",
													 context
															 .getResources()
															 .getString(
																	 R.string.send_to_friend_sms));

									 uri = Uri.fromFile(file);
									 sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
									 startActivity(sendIntent);

								 }
							 }

						 }
					 });
				 }
			 });
		 } else {
			 exLayout.setVisibility(View.GONE);
		 }
	 }

	/**
	 * Same export flow as shareVideo, but the edit data comes from the launching intent under
	 * "date", and the result is shown here rather than shared.
	 */
	protected void quickExport() {
		 LinearLayout exLayout = (LinearLayout) findViewById(media.video.music.slideshow.effect.R.id.ln_share_ex);
		  if (editType != -1) {
			 handler.post(new Runnable() {
				 @Override
				 public void run() {
					 SerializeEditData data = (SerializeEditData) getIntent()
							 .getSerializableExtra("date");
					 exportTool = new Tools(ShareActivity.this,	editType, null, data, editorType);
					 if (exportTool.canExport) {
						 prepareTools();
						 exportTool.startExport(ShareActivity.this);
					 } else {
						 TimedToast.show(context
								 .getResources().getString(R.string.export_output_faild), -1, 1);
						 finish();
					 }

					 exportTool.setOnExportListener(new Tools.OnExportListener() {
						 @Override
						 public void onExportFinished(String filePath, final MediaDatabase exe) {
							 // createVideoThumbnail can return null; the current image is then
							 // left as it is.
							 Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(filePath, MediaStore.Images.Thumbnails.MINI_KIND);
							 if(bitmap!=null){
								 thumbnailView.setImageBitmap(bitmap);
							 }
							 reportExportSuccess();
							 MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS");
							 LogUtil.info("ShareActivity", "EXPORT_VIDEO_SUCCESS---4");
							 MobclickAgent.onEvent(ShareActivity.this, "EXPORT_VIDEO_SUCCESS_NEW_NORMAL");
							 LogUtil.info("ShareActivity", "EXPORT_VIDEO_SUCCESS_NEW_NORMAL TOOLS QUICK EXPORT");
							 if (EditorActivity.instance != null) {
								 EditorActivity.instance.finish();
								 EditorActivity.instance = null;
							 }
							 outputPath = filePath;
							 // As in shareVideo, a third-party request ends the flow before
							 // scanning, draft saving and showing the result.
							 if (VideoEditorApplication.getInstance().thirdPartRequest != null) {
								 ThirdPartGalleryLauncher.returnToThirdPartApp(ShareActivity.this, outputPath, 1,
										 "video export ok");
								 ShareActivity.this.finish();
								 ThirdPartGalleryLauncher.clearThirdPartResult(context);
								 return;
							 }
							 exportCount = 1;
							 showOutputPath();
							 new MediaScanner(context, new File(outputPath));
							 MainActivity.sdCardEnabled = true;
							 // Unlike shareVideo, the finished project is saved as a draft and the
							 // video is not passed to addExportedVideo.
							 if(exe != null){
								 // isComplete is set only for non-draft projects; a draft keeps
								 // its existing value.
								 if(!exe.isDraft){
									 exe.isComplete=true;
								 }
								 // The save runs off the handler thread; exe is changed before
								 // start(), and Thread.start() guarantees the new thread sees that
								 // change.
								 new Thread(){
									 @Override
									 public void run() {
										 VideoEditorApplication.getInstance().getDraftBoxHandler().saveDraft(exe);
									 }
								 }.start();

							 }
							 showExportResult();

						 }
					 });
				 }
			 });
		  } else {
			  exLayout.setVisibility(View.GONE);
		  }
	 }


	/**
	 * Does nothing unless the watermark is recorded as removed; then it closes any confirmation
	 * dialog and shows a one-time notice.
	 */
	private void handleWatermarkRemoval() {
		if (!AppSettings.isWatermarkRemoved(context)) {
			return;
		}

		if (confirmDialog != null) {
			if (confirmDialog.isShowing()) {
				confirmDialog.dismiss();
			}
			// Dropping the reference after dismissing means a later call will not touch the old
			// dialog again.
			confirmDialog = null;
		}
		// The flag is persisted right after the toast, so the notice appears at most once across
		// calls while the stored setting stays set.
		if (!AppSettings.isWatermarkNoticeShown(context)) {
			TimedToast.show(getString(R.string.remove_watermark_success));
			AppSettings.setWatermarkNoticeShown(context, true);
		}
	}
}
