/*
 * Groups static clock helpers, date formatting and parsing, and one per-instance guard against
 * repeated clicks. startTimer and getElapsedTime share one static start time. The click guard
 * keeps a per-view record in the instance reached through getInstance.
 */
package media.video.music.slideshow.effect.util;

import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import media.video.music.slideshow.effect.tool.LogUtil;

public class TimeUtil {
	/**
	 * Stays 0 until startTimer runs, so getElapsedTime called before then returns the full epoch
	 * milliseconds.
	 */
	private static long timerStartMillis = 0;

	public static long nowMillis() {
		return System.currentTimeMillis();
	}

	public static void startTimer() {
		timerStartMillis = nowMillis();
	}

	public static TimeUtil instance = null;

	public static TimeUtil getInstance() {

		if (instance == null) {
			instance = new TimeUtil();
		}
		return instance;

	}

	public static long getElapsedTime() {
		long caluTime = nowMillis() - timerStartMillis;
		return caluTime;
	}

	public static String formatTimestamp(long timestamp, boolean hasSplt) {
		String formatString = "yyyyMMddHHmmssSSS";
		// Without separators the result is 17 digits from year to milliseconds; with them, dashes,
		// a space, colons and a dot are added. Both use the default time zone.
		if (hasSplt) {
			formatString = "yyyy-MM-dd HH:mm:ss.SSS";
		}
		SimpleDateFormat sdf = new SimpleDateFormat(formatString);
		String format = sdf.format(new Date(timestamp));
		return format;
	}

	public static long currentTime() {
		return System.currentTimeMillis();
	}

	/**
	 * Formats a timestamp given in seconds as yyyy-MM-dd.
	 */
	public static String formatDate(long timeStamp) {
		String dateString = "2000-01-01";
		try {
			Calendar c1 = Calendar.getInstance();
			// The argument is in seconds and is scaled to milliseconds; any failure leaves the
			// preset default string.
			c1.setTimeInMillis(timeStamp * 1000);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			Date d1 = c1.getTime();
			dateString = sdf.format(d1);
		} catch (Exception e) {

		}
		return dateString;
	}

	public static String formatCurrentTime(String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		long currentTime = nowMillis();
		return sdf.format(new Date(currentTime));
	}

	public static String formatTime(long time, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(new Date(time));
	}

	/**
	 * Returns the number of whole days from startDate to endDate, or 0 if parsing fails.
	 */
	public static long dateDiff(String startDate, String endDate, String format) {
		long days = 0;
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		Date d1;
		Date d2;
		try {
			d1 = sdf.parse(endDate);
			d2 = sdf.parse(startDate);
			// End minus start, so an end before the start gives a negative count.
			long diff = d1.getTime() - d2.getTime();
			// Division truncates toward zero: 36 hours apart gives 1 day and 23 hours gives 0.
			long diffDays = diff / (1000 * 60 * 60 * 24);
			days = diffDays;
			LogUtil.info(null, "TimeUtil.dateDiff 时间相差：" + diffDays + "天" + ((diff % (1000 * 60 * 60 * 24)) / (1000 * 60 * 60))
				+ "小时" + ((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) / (1000 * 60) + "分钟"
				+ (((diff % (1000 * 60 * 60 * 24)) % (1000 * 60 * 60)) % (1000 * 60)) / 1000 + "秒");
		} catch (Exception e) {
			e.printStackTrace();
			days = 0;
		}
		return days;

	}

	HashMap<View, ClickRecord> clickRecords = new HashMap<View, ClickRecord>();
	private static String tag = "TimeUtil";

	public boolean isFastDoubleClick(final View view, long faster) {
		long first_clickTime_temp = 0;
		ClickRecord oldClickRecord = clickRecords.get(view);
		long currentPositionTime = System.currentTimeMillis();
		// On the first click for a view first_clickTime_temp stays 0, so timeDouble equals the
		// current epoch time and the click is not judged fast.
		if (oldClickRecord == null) {
			oldClickRecord = new ClickRecord();
			oldClickRecord.view = view;
			oldClickRecord.lastClickTime = currentPositionTime;
			clickRecords.put(view, oldClickRecord);
		} else {
			first_clickTime_temp = oldClickRecord.lastClickTime;
		}
		long timeDouble = currentPositionTime - first_clickTime_temp;
		LogUtil.info(tag, "isFastDoubleClick timeDouble:" + timeDouble);
		// A 0 ms gap is not fast. A fast click returns before the record is updated, so the window
		// runs from the last accepted click: with faster 500, clicks at 0, 300 and 600 ms are
		// accepted, rejected, accepted.
		if (0 < timeDouble && timeDouble < faster) {
			LogUtil.info(tag,
				"isFastDoubleClick " + view.getClass().getName() + " is clicked too faster,please slower more....");
			return true;
		}
		oldClickRecord.lastClickTime = currentPositionTime;
		return false;
	}

	class ClickRecord {
		public long lastClickTime;
		View view;
	}

}
