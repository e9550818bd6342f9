/*
 * Wraps android.util.Log so that messages are written only while debugEnabled is true. Each
 * message gets the calling thread's name appended and is logged under the given tag, or under the
 * default tag when the tag is null or empty. initDebug must run first to turn logging on. The
 * one-letter and log methods forward to the long-named ones, and the join helpers build " |
 * "-separated strings for messages.
 */
package media.video.music.slideshow.effect.tool;

import android.content.Context;
import android.util.Log;

import com.xvideostudio.videoeditor.activity.Tools;

import java.io.PrintWriter;
import java.io.StringWriter;

public class LogUtil
{
	/**
	 * Public and static, so any code may switch logging on or off; initDebug only ever sets it to
	 * true.
	 */
	public static boolean debugEnabled = false;
	private static String defaultTag = "videoshow";

	public static void initDebug(Context context)
	{
		// Either check enables logging; when both fail the flag keeps its current value rather
		// than being cleared.
		if (com.videomaker.editor.paths.ExportPaths.hasDebugFlag(context))
		{
			debugEnabled = true;
		} else if (Tools.isDebugMode(context))
		{
			debugEnabled = true;
		}
	}

	public static void error(String tag, String message)
	{
		// A null message is dropped silently, even with debugging on.
		if (debugEnabled && message != null)
		{
			// Example: message "saved" logged on the main thread becomes "saved | main".
			message += " | " + Thread.currentThread().getName();
			if (tag != null && tag.length() > 0)
			{
				Log.e(tag, message);
			} else
			{
				Log.e(defaultTag, message);
			}
		}
	}

	public static void error(String tag, String message, Throwable t)
	{
		// These overloads log nothing at all when the throwable is null, not even the message.
		if (debugEnabled && message != null && t != null)
		{
			message += " | " + Thread.currentThread().getName();

			if (tag != null && tag.length() > 0)
			{
				Log.e(tag, message, t);
			} else
			{
				Log.e(defaultTag, message, t);
			}
		}
	}

	public static void info(String tag, String message)
	{
		if (debugEnabled && message != null)
		{
			message += " | " + Thread.currentThread().getName();
			if (tag != null && tag.length() > 0)
			{
				Log.i(tag, message);
			} else
			{
				Log.i(defaultTag, message);
			}
		}
	}

	public static void info(String tag, String message, Throwable t)
	{
		if (debugEnabled && message != null && t != null)
		{
			message += " | " + Thread.currentThread().getName();

			if (tag != null && tag.length() > 0)
			{
				Log.i(tag, message, t);
			} else
			{
				Log.i(defaultTag, message, t);
			}
		}
	}

	public static void warn(String tag, String message)
	{
		if (debugEnabled && message != null)
		{
			message += " | " + Thread.currentThread().getName();

			if (tag != null && tag.length() > 0)
			{
				Log.w(tag, message);
			} else
			{
				Log.w(defaultTag, message);
			}
		}
	}

	public static void debug(String tag, String message)
	{
		if (debugEnabled && message != null)
		{
			message += " | " + Thread.currentThread().getName();
			if (tag != null && tag.length() > 0)
			{
				Log.d(tag, message);
			} else
			{
				Log.d(defaultTag, message);
			}
		}
	}

	public static void verbose(String tag, String message)
	{
		if (debugEnabled && message != null)
		{
			message += " | " + Thread.currentThread().getName();

			if (tag != null && tag.length() > 0)
			{
				Log.v(tag, message);
			} else
			{
				Log.v(defaultTag, message);
			}
		}
	}

	public static void e(String tag, String message)
	{
		error(tag, message);
	}

	public static void e(String tag, String message, Throwable t)
	{
		error(tag, message, t);
	}

	public static void i(String tag, String message)
	{
		info(tag, message);
	}

	public static void d(String tag, String message)
	{
		debug(tag, message);
	}

	/** The export service's progress trace, at debug level. */
	public static void log(String tag, String message)
	{
		debug(tag, message);
	}

	/**
	 * Writes the full trace, causes included, into memory; tr must not be null.
	 */
	public static String stackTraceToString(Throwable tr)
	{
		StringWriter writer = new StringWriter();
		tr.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}
	
	public static String joinObjects(Object[] arr)
	{
		String msg = null;
		// Null or empty input returns null, not an empty string.
		if (arr == null || arr.length == 0)
		{
			return msg;
		}
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < arr.length; i++)
		{
			// Null elements append as "null", so {1, "a", null} gives "1 | a | null".
			strBuf.append(arr[i]);
			if (i != arr.length - 1)
			{
				strBuf.append(" | ");
			}			
		}
		msg = strBuf.toString();
		return msg;
	}
	
	public static String joinInts(int[] arr)
	{
		String msg = null;
		if (arr == null || arr.length == 0)
		{
			return msg;
		}
		StringBuffer strBuf = new StringBuffer();
		for (int i = 0; i < arr.length; i++)
		{
			strBuf.append(arr[i]);
			if (i != arr.length - 1)
			{
				strBuf.append(" | ");
			}			
		}
		msg = strBuf.toString();
		return msg;
	}
}
