/*
 * Returns the current epoch milliseconds and formats a millisecond time in the default time zone
 * and locale. The format is either readable with date and time, or a compact digit-only stamp.
 */
package media.video.music.slideshow.effect.common;

import android.annotation.SuppressLint;

import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateUtils {

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}
	
	public static String formatTime(long srcTimeMills, boolean isShowDate) {
		SimpleDateFormat f;
		if (isShowDate) {
			f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		} else {
			f = new SimpleDateFormat("yyyyMMddHHmmss");
		}
		return f.format(new Date(srcTimeMills));
	}

}
