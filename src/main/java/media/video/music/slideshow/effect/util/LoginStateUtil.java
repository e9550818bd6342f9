/*
 * Clears the saved community login: the request id, then the account name and user id for the
 * provider named by the stored login type, and finally the type itself.
 */
package media.video.music.slideshow.effect.util;

import com.videomaker.editor.VsCommunity.Api.VsCommunityKeySharedPreferences;
import com.videomaker.editor.VsCommunity.Api.VscUserinfoSession;

import media.video.music.slideshow.effect.VideoEditorApplication;

public class LoginStateUtil {
	public static int getLoginType() {
		// Always 0, whatever login type is stored.
		return 0;
	}

	/**
	 * Clears the stored account data of the current login type and resets the login type.
	 */
	public static void clearLoginInfo() {
		VscUserinfoSession.setLoginRequestId("");
		// Type 3 clears only the Google keys and type 1 only the Facebook keys; any other stored
		// value, 0 included, clears both pairs. Keys are set to empty strings rather than removed.
		if (VsCommunityKeySharedPreferences.getInt(VideoEditorApplication.getAppContext(), "xvideoshoweditor_logintype") == 3) {
			VsCommunityKeySharedPreferences.put(VideoEditorApplication.getAppContext(), "xvideoshoweditor_googleaccountname", "");
			VsCommunityKeySharedPreferences.put(VideoEditorApplication.getAppContext(), "xvideoshoweditor_googleuserid", "");
		} else if (VsCommunityKeySharedPreferences.getInt(VideoEditorApplication.getAppContext(), "xvideoshoweditor_logintype") == 1) {
			VsCommunityKeySharedPreferences
				.put(VideoEditorApplication.getAppContext(), "xvideoshoweditor_facebookaccountname", "");
			VsCommunityKeySharedPreferences.put(VideoEditorApplication.getAppContext(), "xvideoshoweditor_facebookuserid", "");
		} else {
			VsCommunityKeySharedPreferences.put(VideoEditorApplication.getAppContext(), "xvideoshoweditor_googleaccountname", "");
			VsCommunityKeySharedPreferences.put(VideoEditorApplication.getAppContext(), "xvideoshoweditor_googleuserid", "");
			VsCommunityKeySharedPreferences
				.put(VideoEditorApplication.getAppContext(), "xvideoshoweditor_facebookaccountname", "");
			VsCommunityKeySharedPreferences.put(VideoEditorApplication.getAppContext(), "xvideoshoweditor_facebookuserid", "");
		}
		// Written last so the branches above still read the type stored before the reset.
		VsCommunityKeySharedPreferences.put(VideoEditorApplication.getAppContext(), "xvideoshoweditor_logintype", 0);
	}
}
