/*
 * Decides whether a material download can start, and starts it. prepareDownload calls
 * checkTaskState, which reloads stored tasks when the application's task map is empty and checks
 * free storage. It then maps the outcome to a message and code pair. On success it looks the
 * material up in the task map and either reports it as already present or calls startDownload.
 * Tasks are keyed by materialID when materialCategory is 0 and by materialGiphyId otherwise.
 * startDownload rewrites legacy URLs and paths for some material types and clears the bean's
 * notification, listener and fetcher references. It then hands the bean to FileDownloaderService
 * through an Intent.
 */
package media.video.music.slideshow.effect.materialdownload;

import android.content.Context;
import android.content.Intent;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.StorageUtil;

import org.dradelor.videoeditor.database.ConfigServer;

public class DownloadUtils
{
	public static String[] prepareDownload(SiteInfoBean bean, Context context)
	{
		// Slot 0 holds the user-facing text and slot 1 the status code as a string. checkTaskState
		// runs before the network test, so its map changes happen even when the result is code -1
		// for no network.
		String strResult[] = new String[2];

		int taskstate = checkTaskState(bean, context);
		LogUtil.debug("DownloadUtils", "taskState" + taskstate);

		if (!ServiceUtils.isNetworkAvailable(context))
		{
			strResult[0] = "网络错误，请检查网络状态";
			strResult[1] = "-1";
		} else if (taskstate == -3)
		{
			strResult[0] = "您的SD不存在，或插入不正确";
			strResult[1] = "-3";

		} else if (taskstate == -6)
		{
			strResult[0] = "SD卡空间已满";
			strResult[1] = "-6";
		} else if (taskstate == -7)
		{
			strResult[0] = "内存空间已满";
			strResult[1] = "-7";

		} else if (taskstate == -8)
		{
			strResult[0] = "存储空间已满";
			strResult[1] = "-8";
		} else
		{

			// This is the same lookup checkTaskState made. If that call replaced a state-3 entry
			// with this bean, temp is now this very bean.
			SiteInfoBean temp = VideoEditorApplication.getInstance().getDownloadTaskMap()
			        .get(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId);

			if (temp != null)
			{
				if (temp.state == 3)
				{
					VideoEditorApplication.getInstance().getDownloadTaskMap().remove(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId);
					VideoEditorApplication.getInstance().getDownloadTaskMap().put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, bean);

				} else
				{
					// A stored entry that is not in state 3 wins, so its state, file path and
					// length drive the rest.
					bean = temp;
				}
				LogUtil.debug("DownloadUtils", "bean.state" + bean.state);

				// States 0 and -1 set taskstate 0, so nothing restarts. State 1 and a state-2 task
				// whose file is missing restart the download. Any other state leaves taskstate at
				// -2, which also restarts it below.
				if (bean.state == 0 || bean.state == -1)
				{
					VideoEditorApplication.getInstance().getDownloadStateMap()
					        .put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, 1);
					taskstate = 0;
				} else if (bean.state == 1)
				{
					VideoEditorApplication.getInstance().getDownloadStateMap()
					        .put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, 1);
					taskstate = 1;
				} else if (bean.state == 2)
				{
					String tempFileName = temp.sFilePath + "/" + bean.sFileName;
					// The path is sFilePath, then "/", then the file name with its last four
					// characters cut; e.g. "dir" and "a.zip" give "dir/a".
					tempFileName = tempFileName.substring(0, tempFileName.length() - 4);
					boolean isfileExit = ServiceUtils.fileExists(tempFileName);
					if (isfileExit)
					{
						VideoEditorApplication.getInstance().getDownloadStateMap()
						        .put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, 1);
						taskstate = 0;
					} else
					{
						temp.downloadLength = 0;
						taskstate = 2;

					}

				}
				// Any taskstate other than 0 here starts the download, including -2 for a mapped
				// task in a state outside 0, 1 and 2.
				if (taskstate != 0)
				{
					startDownload(bean, context);
				}
			}

			// Reached with -2 in two cases. A material not in the map starts here. A mapped one in
			// another state was already started above, so only its state-map entry is set.
			if (taskstate == -2)
			{
				LogUtil.info(
						"DownloadUtils",
				        "bean.materialID" +(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId)+ "bean.sFilePath"
				                + bean.sFilePath);

				if (temp == null)
				{
					startDownload(bean, context);
				}
				VideoEditorApplication.getInstance().getDownloadStateMap()
				        .put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, 1);
			}
			// For the started case the code is always "0", whatever taskstate was, so callers can
			// tell the two cases apart only by the message text.
			if (taskstate == 0)
			{
				strResult[0] = bean.materialName + "下载已存在!";
				strResult[1] = "" + taskstate;
			} else
			{
				strResult[0] = bean.materialName + "已开始下载!";
				strResult[1] = "0";
			}
		}
		return strResult;

	}

	public static void startDownload(SiteInfoBean bean, Context context)
	{
		LogUtil.debug(
				"DownloadUtils",
		        "taskstate == -2addDownloadTaskbean" + bean.state + "," + bean.materialID + "," + bean.materialIcon + ","
		                + bean.materialName + "," + bean.downloadLength + "," + bean.downloadstateHeader + ","
		                + bean.fileSize + "," + bean.nSplitter + "," + bean.place + "," + bean.sFileName + ","
		                + bean.sFilePath);

		// Types 5 and 10 swap the legacy material URL prefix for a zone URL path and move a legacy
		// directory path to the theme or fx directory. Type 12 only moves the path to the fx
		// directory.
		if (bean.materialType == 5)
		{
			if (bean.zipUrl.contains(ConfigServer.getMaterialUrl(false) + "downMaterialItem&")) bean.zipUrl = bean.zipUrl
			        .replace(ConfigServer.getMaterialUrl(false) + "downMaterialItem&",
			                ConfigServer.getZoneUrl(false) + "/themeClient/downloadMaterial.htm?");

			if (bean.sFilePath.contains(StoragePaths.getLegacyMaterialDir())) bean.sFilePath = bean.sFilePath
			        .replace(StoragePaths.getLegacyMaterialDir(), StoragePaths.getThemeDir());
		} else if (bean.materialType == 10)
		{
			if (bean.zipUrl.contains(ConfigServer.getMaterialUrl(false) + "downMaterialItem&")) bean.zipUrl = bean.zipUrl
			        .replace(ConfigServer.getMaterialUrl(false) + "downMaterialItem&",
			                ConfigServer.getZoneUrl(false) + "/fxClient/downloadMaterial.htm?");

			if (bean.sFilePath.contains(StoragePaths.getLegacyMaterialDir())) bean.sFilePath = bean.sFilePath
			        .replace(StoragePaths.getLegacyMaterialDir(), StoragePaths.getFxDir());

		} else if (bean.materialType == 12)
		{
			if (bean.sFilePath.contains(StoragePaths.getLegacyMaterialDir())) bean.sFilePath = bean.sFilePath
			        .replace(StoragePaths.getLegacyMaterialDir(), StoragePaths.getFxDir());

		}

		// State -1 and header 2 are set before the bean is sent; the service sets state -1 again
		// on receipt.
		bean.state = -1;

		bean.downloadstateHeader = 2;

		Intent intent = new Intent();
		intent.setClass(context, FileDownloaderService.class);
		// The bean sent in the Intent carries none of these references. The service sets itself as
		// notification, the application's active listener, and a new fetcher.
		bean.notification = null;
		bean.listener = null;
		bean.siteFileFecth = null;
		intent.putExtra("download_bean", bean);
		context.startService(intent);
		// Persists the rewritten path, the URL and state -1 through the application's controller
		// storage.
		VideoEditorApplication.getInstance().getDownloadController().storage.update(bean);

	}

	public static int checkTaskState(SiteInfoBean bean, Context context)
	{
		// An empty task map triggers a reload from storage through the controller before the
		// lookup.
		if (VideoEditorApplication.getInstance().getDownloadTaskMap().size() == 0)
		{
			VideoEditorApplication.getInstance().getDownloadController().loadSettings();

		}
		// -2 is the only non-error value; every other return is a storage error code that
		// prepareDownload turns into a message.
		int state = -2;
		SiteInfoBean temp = VideoEditorApplication.getInstance().getDownloadTaskMap()
		        .get(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId);
		if (temp != null)
		{
			// A state-3 entry is replaced in the map by the caller's bean. Otherwise the stored
			// entry's place and fileSize are the ones checked.
			if (temp.state == 3)
			{
				VideoEditorApplication.getInstance().getDownloadTaskMap().remove(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId);
				VideoEditorApplication.getInstance().getDownloadTaskMap().put(bean.materialCategory == 0 ? bean.materialID : bean.materialGiphyId, bean);

			} else
			{
				bean = temp;
			}
			// Place 0 needs an SD card (-3 otherwise) and at least fileSize external free bytes;
			// e.g. fileSize 5000 with 4000 free returns -6. Any other place checks internal bytes
			// and returns -7.
			if (bean.place == 0)
			{
				if (!StorageUtil.hasSdCard()) return -3;
				if (ServiceUtils.getAvailableExternalBytes() < bean.fileSize) return -6;
			} else if (ServiceUtils.getAvailableInternalBytes() < bean.fileSize) return -7;
			state = -2;
		} else
		// 添加
		{
			// A new task needs strictly more external bytes than fileSize, else -8, and is
			// assigned place 0. Equal sizes pass the check for stored tasks above but return -8
			// here.
			if (ServiceUtils.getAvailableExternalBytes() > bean.fileSize)
			{
				state = -2;
				bean.place = 0;
			} else return -8;

		}
		return state;
	}

}
