/*
 * Holds one shared ad placement id along with loaded and clicked flags. initAds picks a default id
 * from the app's version flags and then resolves the real id once from an online string. The
 * loaded flag changes only through setIsLoaded.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.MathUtil;

public class BaiDuAdMaterialDialog {
	private static final String TAG = "MaterialDialog";

	private static BaiDuAdMaterialDialog sBaiDuAds = new BaiDuAdMaterialDialog();

	private Context mContext;
	private boolean isLoaded = false;
	/**
	 * -1 marks an unresolved id, and initAds assigns it only while it is still -1.
	 */
	public int mBaiduAdPid = -1;

	public boolean isOnClicked = false;
	
	public static final int ID_NORMAL = 13802; 
	public static final int ID_LITE = 13816;

	private BaiDuAdMaterialDialog() {

	}

	public static BaiDuAdMaterialDialog getInstance() {
		return sBaiDuAds;
	}

	public void initAds(Context context, String adOnLinePID) {
		try {
			LogUtil.debug(TAG, "baidu="+mBaiduAdPid+"=="+adOnLinePID);
			mContext = context;
			int defuPid=-1;
			if (VideoEditorApplication.isNormalVersion()) {
				defuPid=13802;
			}else if (VideoEditorApplication.isLabsVersion()) {
				defuPid=13802;
			} else if (VideoEditorApplication.isLiteVersion()){
				defuPid=13816;
			}
			LogUtil.info("video_show_ad_log",  "baidu素材激励广告初始化并加载物料");
			// If no version flag matches and the string is not an integer, the id stays -1, so the
			// next call tries again.
			if(mBaiduAdPid == -1){
				mBaiduAdPid =  getAdId(adOnLinePID,defuPid);
			}
			LogUtil.debug(TAG, "baidu id="+mBaiduAdPid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadAd() {
	}

	public boolean isLoaded() {
		return isLoaded;
	}



	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Returns the parsed string when MathUtil.isInteger accepts it and defaultID otherwise; a
	 * parse exception such as overflow also yields defaultID.
	 */
	private int getAdId(String paramString, int defaultID) {
		try {
			if(MathUtil.isInteger(paramString)){
				return Integer.valueOf(paramString);
			}
		} catch (Exception e) {
			return defaultID;
		}
		return defaultID;

	}
}
