/*
 * Grants a material unlock only when the stored fast-charge count equals the stored target
 * exactly. On success it reports the type as an analytics event, resets the count to 0, sets the
 * limit to 5 and records the current time. Otherwise it returns false and changes nothing.
 */
package media.video.music.slideshow.effect.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import media.video.music.slideshow.effect.AppSettings;

public class FastChargeUnlockUtil {

	/**
	 * 快充开锁素材
	 */
	public static boolean unlockByFastCharge(Context context, String type) {
		if(AppSettings.getFastChargeUnlockCount(context) == AppSettings.getFastChargeUnlockTarget(context)) {
			String tag = "FAST_CHARGE_UNLOCK_MATERIAL_SUCCESS";
			MobclickAgent.onEvent(context, tag, type);
			
			AppSettings.setFastChargeUnlockCount(context, 0);

			AppSettings.setFastChargeUnlockLimit(context, 5);  
			AppSettings.setFastChargeUnlockTime(context, System.currentTimeMillis());
			
			return true;
		}
		
		return false;
	}
	
}
