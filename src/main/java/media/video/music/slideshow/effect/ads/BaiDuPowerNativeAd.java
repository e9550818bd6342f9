/*
 * Holds one shared placement id for a power-screen ad and tells whether that id is the incentive
 * variant. initAds stores the context first and then resolves the id once. When the online string
 * is not an integer, getdefId uses the stored context to choose between a unit id and that id
 * minus one.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.listener.GuideCallback;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.AdStateUtil;
import media.video.music.slideshow.effect.util.MathUtil;

public class BaiDuPowerNativeAd {
	private static final String TAG = "PowerAd";

	private static BaiDuPowerNativeAd sBaiDuAds = new BaiDuPowerNativeAd();

	private Context mContext;
	private boolean isLoaded = false;
	public int mBaiduAdPid = -1;

	public boolean isOnClicked = false;
	private int UNIT_ID_MAIN=137549;
	private int UNIT_ID_LITE=137547;

	private GuideCallback mPowerAdclick;
	
	
	private BaiDuPowerNativeAd() {

	}

	public static BaiDuPowerNativeAd getInstance() {
		return sBaiDuAds;
	}

	public void initAds(Context context, String adOnLinePID) {
		try {
			int defuPid=0;
			if (VideoEditorApplication.isNormalVersion()) {
				defuPid=UNIT_ID_MAIN;
			} else if (VideoEditorApplication.isLiteVersion()){
				defuPid=UNIT_ID_LITE;
			}
			mContext = context;
			LogUtil.info("video_show_ad_log",  "baidu=power广告初始化并加载物料");
			if(mBaiduAdPid == -1){
				// mContext must already be set here, because getdefId reads it through
				// AdStateUtil.isAdAllowed.
				mBaiduAdPid =  getAdId(adOnLinePID);
			}
			LogUtil.debug(TAG, "baidu id="+mBaiduAdPid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	public void setListener(GuideCallback powerAdClick){
		mPowerAdclick=powerAdClick;
	}
	public void loadAd(){
	}
	
	public boolean isLoaded() {
		return isLoaded;
	}

	public void setIsLoaded(boolean isLoaded) {
		this.isLoaded = isLoaded;
	}

	private int getAdId(String paramString) {
		try {
			if(MathUtil.isInteger(paramString)){
				return Integer.valueOf(paramString);
			}
			return getdefId();
		}catch (Exception e) {
			return getdefId();
		}
	}
	/**
	 * Any build that is not the normal version, labs included, takes the lite ids.
	 */
	private int getdefId() {
		if (VideoEditorApplication.isNormalVersion()) {
			if (AdStateUtil.isAdAllowed(mContext)) {
				return UNIT_ID_MAIN-1;
			}else {
				return UNIT_ID_MAIN;
			}
		}else {
			if (AdStateUtil.isAdAllowed(mContext)) {
				return UNIT_ID_LITE-1;
			}else {
				return UNIT_ID_LITE;
			}
		}
	}
	/**
	 * True when the resolved id is the unit id minus one: 137548 on a normal build or 137546 on a
	 * lite build. An online id equal to that number also counts.
	 */
	public boolean isIncebtiveAd() {
		if (VideoEditorApplication.isNormalVersion()) {
			if (mBaiduAdPid == UNIT_ID_MAIN-1) {
				return true;
			}
			return false;
		}else {
			if (mBaiduAdPid == UNIT_ID_LITE-1) {
				return true;
			}
			return false;
		}
	}
}
