/*
 * Android Service that runs material downloads one after another on a single-thread executor.
 * onStart takes the SiteInfoBean from the Intent and attaches itself as the bean's notification
 * target, plus the application's active listener if one is set. It then wraps the bean in a
 * SiteFileFetch and queues it unless the fetch reports aborted. After that it records the task in
 * storage for materialCategory 0, in the task map and in the id list. onError posts to a Handler
 * that shows a toast, and onFinish decrements the shared pendingCount.
 */
package media.video.music.slideshow.effect.materialdownload;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.umeng.analytics.MobclickAgent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;

public class FileDownloaderService extends Service implements MaterialDownloadListener {
	/**
	 * Static flag read by onError; while it is true, errors are not reported.
	 */
	public static boolean stopped = false;

	private ExecutorService executor;

	/**
	 * Static counter shared by all instances, starting at -1; here only onFinish changes it, by
	 * one per finished download.
	 */
	public static int pendingCount = -1;

	public FileDownloaderService() {
		// A single worker thread, so queued fetches run one at a time in submission order.
		executor = Executors.newFixedThreadPool(1);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		SiteFileFetch siteFileFetch;
		if (intent != null) {
			SiteInfoBean bean = (SiteInfoBean) intent.getSerializableExtra("download_bean");
			LogUtil.info("FileDownloaderService", "bean" + bean.state + 
					((bean.materialCategory == 0) ? bean.materialID : bean.materialGiphyId) + bean.materialIcon
					+ bean.materialName + bean.downloadLength + "  " + bean.downloadstateHeader + "  " + bean.fileSize
					+ "  " + bean.nSplitter + "  " + bean.place + "  " + bean.sFileName + "  " + bean.sFilePath);

			// The bean is used without a null check, so the Intent must carry one under
			// "download_bean", as startDownload puts it.
			bean.notification = this;
			bean.state = -1;
			if (VideoEditorApplication.getInstance().activeDownloadListener != null) {
				bean.listener = VideoEditorApplication.getInstance().activeDownloadListener;
			}
			siteFileFetch = new SiteFileFetch(bean);
			// An aborted fetch returns before registration, so the bean is neither stored, mapped
			// nor listed.
			if (siteFileFetch.aborted) {
				return;
			}
			bean.siteFileFecth = siteFileFetch;
			executor.execute(siteFileFetch);

			MobclickAgent.onEvent(this, "MATERIAL_DOWNLOAD_START");
			// Only category 0 beans are inserted into storage; other categories are kept only in
			// the in-memory map and id list.
			if (bean.materialCategory==0) {
				VideoEditorApplication.getInstance().getDownloadController().storage.insert(bean);
			}
			VideoEditorApplication.getInstance().getDownloadTaskMap().put((bean.materialCategory == 0) ? bean.materialID : bean.materialGiphyId, bean);
			// Keeps the id list free of duplicates when a material is started again.
			if (!VideoEditorApplication.getInstance().getDownloadIdList().contains((bean.materialCategory == 0) ? bean.materialID : bean.materialGiphyId)) {
				VideoEditorApplication.getInstance().getDownloadIdList().add((bean.materialCategory == 0) ? bean.materialID : bean.materialGiphyId);
			}

		}

		super.onStart(intent, startId);
	}

	@Override
	public void onStart(Object target) {

	}

	@Override
	public synchronized void onError(final Exception exception, final String msg, final Object target) {
		// The work runs on a new thread that posts to messageHandler, so the toast is shown on the
		// handler's looper thread.
		new Thread(new Runnable() {
			public void run() {
				if (!stopped) {
					SiteInfoBean bean = (SiteInfoBean) target;
					bean.state = 6;
					int materialId = 0;
					if (bean.materialCategory == 0) {
						// materialID is parsed only for category 0; other categories send id 0.
						materialId = Integer.parseInt(bean.materialID);
					}

					Message message = new Message();
					// 3 is the only what value handleMessage acts on.
					message.what = 3;
					message.getData().putString("materialName", bean.materialName);
					message.getData().putInt("materialID", materialId);
					message.getData().putString("msg", msg);
					messageHandler.sendMessage(message);
				}

			}
		}).start();

	}

	@Override
	public void onFinish(Object target) {
		LogUtil.info("FileDownloaderService", "updateFinish");
		--FileDownloaderService.pendingCount;
	}

	private Handler messageHandler = new Handler() {
		public void handleMessage(Message message) {
			switch (message.what) {
			case 3:
				String materialName = message.getData().getString("materialName");
				String msg = message.getData().getString("msg");
				// A null or empty msg shows no toast; otherwise the text is the material name
				// directly followed by msg.
				if (msg != null && !msg.equals("")) {
					TimedToast.show(materialName + msg, -1, 0);
				}
				break;
			}
		}
	};

}
