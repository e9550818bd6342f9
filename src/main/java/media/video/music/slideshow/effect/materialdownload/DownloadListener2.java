package media.video.music.slideshow.effect.materialdownload;

/**
 * In FileDownloaderService, the target argument is the SiteInfoBean being downloaded.
 */
public interface DownloadListener2 {

	public void onError2(Exception exception, String msg,
	                     Object target);

	public void onStart2(Object target);

	public void onFinish(Object target);

}
