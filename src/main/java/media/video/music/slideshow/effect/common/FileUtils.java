/*
 * Reads files or streams fully into UTF-8 strings and takes extensions from paths.
 * readFileToString delegates to readStream and turns a null path, a missing file or any read error
 * into null.
 */
package media.video.music.slideshow.effect.common;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public class FileUtils {

	public static String readFileToString(String filePath) {
		String result = null;
		if(filePath != null) {
			File file = new File(filePath);
			if(file.exists()) {
				try {
					InputStream is = new FileInputStream(filePath);
					result = readStream(is);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}

	/**
	 * Closes the caller's stream as well as its own buffer.
	 */
	public static String readStream(InputStream is) throws Exception {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int length;
		while ((length = is.read(buffer)) != -1) {
			result.write(buffer, 0, length);
		}
		result.close();
		is.close();
		return new String(result.toByteArray(), "UTF-8");
	}

	/**
	 * Returns the text after the last dot. With no dot, lastIndexOf gives -1 and the whole string
	 * comes back: "a/b.mp4" gives "mp4", "readme" gives "readme".
	 */
	public static String getFileExtension(String url){
		if(StringCheckUtil.isEmpty(url)){
			return "";
		} else {
			int length = url.lastIndexOf('.');
			return url.substring(length+1);
		}
	}
}
