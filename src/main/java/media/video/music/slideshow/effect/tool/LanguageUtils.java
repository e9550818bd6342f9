/*
 * Sets the app's resource locale from a numeric language id and stores that id, plus a separate
 * flag for whether a language was set, in the private language_choice preferences. Id 0 maps to
 * the system default, 1 to English, 2 to simplified Chinese, 3 to Arabic, and any other value to
 * the default. applySavedLanguage reads the stored id and runs applyLanguage with it.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import java.util.Locale;

public class LanguageUtils {
	/*
	 * 
	 * 设置语言标示
	 */
	public static void applyLanguage(Context mContext, int language_id) {
		if (mContext == null) {
			return;
		}
		Resources resources = mContext.getResources();
		Configuration configuration = resources.getConfiguration();
		DisplayMetrics dm = resources.getDisplayMetrics();
		switch (language_id) {
		case 0:
			configuration.locale = Locale.getDefault();
			break;
		case 1:
			configuration.locale = Locale.ENGLISH;
			break;
		case 2:
			configuration.locale = Locale.SIMPLIFIED_CHINESE;
			break;
		case 3:
			configuration.locale = new Locale("ar");
			break;
		default:
			configuration.locale = Locale.getDefault();
			break;
		}
		// Only resources looked up after this call use the new locale, so views that were already
		// inflated keep their old text.
		resources.updateConfiguration(configuration, dm);
		// The raw id is saved even when it is unknown, so 7 is stored as 7 and keeps mapping to
		// the default locale every time it is applied.
		saveLanguageId(mContext, language_id);
	}
	
	public static void applySavedLanguage(Context mContext) {
		if (mContext == null) {
			return;
		}
		int id = getLanguageId(mContext);
		applyLanguage(mContext, id);
	}

	/*
	 * 获取语言标示
	 */
	public static int getLanguageId(Context mContext) {
		if (mContext == null) {
			return 0;
		}
		// A missing entry reads as 0, which means the system default.
		return mContext.getSharedPreferences("language_choice", 0).getInt("id",
				0);
	}

	/*
	 * 保存语言标示
	 */
	public static void saveLanguageId(Context mContext, int language_id) {
		if (mContext == null) {
			return;
		}
		mContext.getSharedPreferences("language_choice", 0).edit()
				.putInt("id", language_id).commit();
	}
	/*
	 * 是否设置过语言
	 */

	public static boolean isLanguageFlagSet(Context mContext) {
		if (mContext == null) {
			return false;
		}
		return mContext.getSharedPreferences("language_choice", 0).getBoolean("flag", false);
	}
	/*
	 * 语言设置过的标记
	 */
	public static void setLanguageFlag(Context mContext, boolean bl) {
		if (mContext == null) {
			return ;
		}
		mContext.getSharedPreferences("language_choice", 0).edit().putBoolean("flag", bl).commit();
	}
	
	public static boolean isNotChineseOrEnglish() {
		String systemLan = Locale.getDefault().getLanguage();
		boolean hasCHLanguage1 = systemLan.equalsIgnoreCase("zh");
		boolean hasCHLanguage2 = systemLan.equalsIgnoreCase("en");

		// For example, a system language of ar gives true, while zh or en gives false.
		if (!hasCHLanguage1 && !hasCHLanguage2) {
			return true;
		} else {
			return false;
		}
	}
}
