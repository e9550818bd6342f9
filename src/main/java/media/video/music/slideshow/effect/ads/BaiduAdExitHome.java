/*
 * Keeps one lazily created exit-screen ad object with its placement id and shared image display
 * options. getInstance builds the instance and both option sets on first use and reuses them
 * afterwards. initAds stores the context and resolves the placement id once, either from the
 * online string or from the version's default.
 */
package media.video.music.slideshow.effect.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.ImageLoaderUtil;
import media.video.music.slideshow.effect.util.MathUtil;

public class BaiduAdExitHome extends BaseExitHomeAds {

    public static final int ID_NORMAL = 11422;
    public static final int ID_LABS = 11427;
    public static final int ID_LITE = 11432;
	private static final String TAG = "ExitHome";
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static BaiduAdExitHome sBaiduAdExitHome;
	private static DisplayImageOptions mOptions = null;
	private static DisplayImageOptions mIconOptions = null;
	
	
	private Context mContext;
	/**
	 * 0 means unresolved, and initAds assigns it only while it is still 0.
	 */
	private int mBaiduID = 0;

	public static BaiduAdExitHome getInstance() {
		if (sBaiduAdExitHome == null) {
			sBaiduAdExitHome = new BaiduAdExitHome();
		}
		if (mOptions == null) {
			// Uses the exit_empty_photo drawable as the placeholder; the three flags pass straight
			// to ImageLoaderUtil.
			mOptions = ImageLoaderUtil.createDisplayOptions(R.drawable.exit_empty_photo, true, true, true);
		}

		if (mIconOptions == null) {
			// Caches in memory and on disk, decodes as RGB_565 and honours EXIF orientation.
			mIconOptions = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.cacheOnDisk(true)
			.considerExifParams(true)
			.build();
		}

		return sBaiduAdExitHome;
	}

	private BaiduAdExitHome() {
		
	}

	public void initAds(Context context, String paramStringAdOnlineID) {
		try {
			mContext = context;
			int defuPid=0;
			if (VideoEditorApplication.isNormalVersion()) {
				defuPid=11422;
			}else if (VideoEditorApplication.isLabsVersion()) {
				defuPid=11427;
			} else if (VideoEditorApplication.isLiteVersion()){
				defuPid=11432;
			}
			
			LogUtil.info("video_show_ad_log",  "baidu退出广告初始化并加载物料");
			// Example: a labs build passing "xyz" stores 11427, and later calls keep that value. A
			// build with no version flag and no integer string leaves 0, so the next call retries.
			if (mBaiduID == 0) {
				mBaiduID = getAdId(paramStringAdOnlineID, defuPid);
			}
			
			LogUtil.debug(TAG, paramStringAdOnlineID+"== baiduExit init = " + mBaiduID);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void loadAd() {
	}

	private int getAdId(String paramString, int defaultID) {
		try {
			if (MathUtil.isInteger(paramString)) {
				return Integer.valueOf(paramString);
			}
		} catch (Exception e) {
			return defaultID;
		}
		return defaultID;

	}

	@Override
	protected void fillAds(final ImageView mainImage, final ImageView iconView,
			final TextView titleTextView, final TextView contentTextView,
			final Button actionBtn, final LinearLayout webViewLayout,
			final LinearLayout posterLayout) {
	}
}
