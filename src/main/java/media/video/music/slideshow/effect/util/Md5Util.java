/*
 * Returns the lowercase 32-character hex MD5 of a string: null for null input, and "" if the
 * digest cannot be computed.
 */
package media.video.music.slideshow.effect.util;

import java.security.MessageDigest;

public class Md5Util {
	public static String md5(String src) {
		MessageDigest md;
		try {
			md = MessageDigest.getInstance("MD5");
			if (src == null)
		        return null;
			char[] array = src.toCharArray();
		    byte[] bytes = new byte[array.length];

		    for (int i = 0; i < array.length; ++i) {
		        // Each char is cut to its low byte, so characters above U+00FF hash differently
		        // from their UTF-8 encoding.
		        bytes[i] = (byte)array[i];
		    }
		    byte[] bs = md.digest(bytes);
		    StringBuffer hexValue = new StringBuffer();
		    for (int i = 0; i < bs.length; i++) {
		        int val = bs[i] & 0xff;
		        // Pads every byte to two hex digits, e.g. 0x0a becomes "0a".
		        if (val < 16)
		            hexValue.append("0");
		        hexValue.append(Integer.toHexString(val));
		    }
		    String string = hexValue.toString();
		    return string;
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}
}
