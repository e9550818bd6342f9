/*
 * Percent-encodes a string twice as UTF-8: "a b" becomes "a+b", then "a%2Bb".
 */
package media.video.music.slideshow.effect.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlEncodeUtil {
	public static String doubleEncode(String toEncode) throws UnsupportedEncodingException {
		toEncode = URLEncoder.encode(toEncode, "utf-8");
		return URLEncoder.encode(toEncode, "utf-8");
	}
}
