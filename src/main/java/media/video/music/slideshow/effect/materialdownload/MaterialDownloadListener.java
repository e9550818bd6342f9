/*
 * Callbacks of one download. SiteFileFetch calls onStart as it begins, then onFinish on success or
 * onError on failure. A paused download reports neither onFinish nor onError.
 */
package media.video.music.slideshow.effect.materialdownload;

/**
 * In FileDownloaderService, the target argument is the SiteInfoBean being downloaded.
 */
public interface MaterialDownloadListener {

	public void onError(Exception exception, String msg,
	                     Object target);

	public void onStart(Object target);

	public void onFinish(Object target);

}
