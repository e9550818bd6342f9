/*
 * Wraps a StorageChecker built from the given Context. loadSettings replaces the application's
 * taskList with whatever the checker's queryAll returns. cacheBean sets a non-null bean's state to
 * 1, stops its fetcher if one is attached, and then writes the bean back through the checker.
 */
package media.video.music.slideshow.effect.materialdownload;

import android.content.Context;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;
import media.video.music.slideshow.effect.manager.StorageChecker;

public class DownloadController
{
	public StorageChecker storage;
	private final int type = 1;

	public DownloadController(Context context)
	{
		storage = new StorageChecker(context);
	}

	public void loadSettings()
	{
		VideoEditorApplication.getInstance().taskList = storage.queryAll();
	}

	public void cacheBean(SiteInfoBean bean)
	{
		if (bean != null)
		{
			bean.state = 1;
			if (bean.siteFileFecth != null)
			{
				bean.siteFileFecth.stopDownload();
			}

			storage.update(bean);

		}
	}

}
