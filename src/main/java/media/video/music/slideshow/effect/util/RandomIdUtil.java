/*
 * Builds ids from the nanosecond timer followed by six random letters or digits, and reads a whole
 * stream into a string.
 */
package media.video.music.slideshow.effect.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

public class RandomIdUtil {
	private static String cachedIdPrefix = null;
	private static String cachedIdSuffix = null;

	public static String generateId() {
		// nanoTime has no fixed origin, so the prefix is not a wall-clock time; the 62^6 possible
		// suffixes make a match between two ids from the same tick unlikely.
		return currentNanoTime() + randomAlphanumeric(6);
	}

	private static String currentNanoTime() {
		return String.valueOf(System.nanoTime());
	}

	private static String randomAlphanumeric(int length) {
		StringBuffer buffer =
			new StringBuffer("0123456789" + "abcdefghijklmnopqrstuvwxyz" + "ABCDEFGHIJKLMNOPQRSTUVWXYZ");
		StringBuffer sb = new StringBuffer();
		Random r = new Random();
		int range = buffer.length();
		for (int i = 0; i < length; i++) {
			sb.append(buffer.charAt(r.nextInt(range)));
		}
		return (sb.toString());
	}

	public static String readStreamToString(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] cache = new byte[1024];
		int len = 0;
		while ((len = in.read(cache)) != -1) {
			out.write(cache, 0, len);
		}

		byte[] bytes = out.toByteArray();
		// Decodes with the platform default charset; the stream is read to its end but not closed
		// here.
		return new String(bytes);
	}
}
