/*
 * Holds one shared placement id and state flags for a share-screen ad. initAds chooses a default
 * unit id from the version flags and resolves the stored id once from an online string.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.MathUtil;

public class BaiDuNativeAdShareDialog{
	private static final String TAG = "ShareDialog";

	private static BaiDuNativeAdShareDialog sBaiDuAds = new BaiDuNativeAdShareDialog();

	private Context mContext;
	private boolean isLoaded = false;
	public int mBaiduAdPid = -1;
	
	public boolean isErrorBaidu=false;
	public boolean isOnClicked = false;
	
	
			
	private int UNIT_ID_MAIN=11446;
	private int UNIT_ID_LITE=11448;

	private BaiDuNativeAdShareDialog() {

	}

	public static BaiDuNativeAdShareDialog getInstance() {
		return sBaiDuAds;
	}

	public void initAds(Context context, String adOnLinePID) {
		try {
			// Stays 0 when neither the normal nor the lite flag is set, so in that case only a
			// valid online id gives a nonzero result.
			int defuPid=0;
			if (VideoEditorApplication.isNormalVersion()) {
				defuPid=UNIT_ID_MAIN;
			} else if (VideoEditorApplication.isLiteVersion()){
				defuPid=UNIT_ID_LITE;
			}

			mContext = context;
			LogUtil.info("video_show_ad_log",  "baidu去水印激励广告初始化并加载物料");
			// Example: a normal build passing "abc" stores 11446, and later calls leave it
			// unchanged whatever string they pass.
			if(mBaiduAdPid == -1){
				mBaiduAdPid =  getAdId(adOnLinePID,defuPid);
			}
			LogUtil.debug(TAG, "baidu id="+mBaiduAdPid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	public boolean isLoaded() {
		return isLoaded;
	}



	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	/**
	 * Parses the string if MathUtil.isInteger accepts it; otherwise, or on any exception, returns
	 * defaultID.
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
	public void loadAd(){
	}
	
}
