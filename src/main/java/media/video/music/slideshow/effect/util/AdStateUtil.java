/*
 * Decides whether ads may be shown from the app-wide ad-free flag plus either stored settings or
 * the current render state, answering with a boxed Boolean.
 */
package media.video.music.slideshow.effect.util;

import android.content.Context;

import hl.productor.fxlib.FxConfig;
import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.tool.SettingsUtil;

public class AdStateUtil {
	public static Boolean isAdAllowed(Context context) {
		// All three must hold: not ad-free, ads not removed for this context, and a stored ad
		// status of exactly 0; any other status blocks ads.
		if (!VideoEditorApplication.isAdFree() && !AppSettings.isAdsRemoved(context)
			&& SettingsUtil.getAdStatus(context) == 0) {
			return true;
		} else {
			return false;
		}
	}

	public static Boolean isBackgroundAdAllowed(Context context) {
		// The context is not read; the answer depends only on the ad-free flag and the FxConfig
		// render state.
		if (!VideoEditorApplication.isAdFree() && FxConfig.renderPasses == 0 && FxConfig.isLoading) {
			return true;
		} else {
			return false;
		}
	}
}
