/*
 * Converts media Uris to file-system paths. File Uris under the sdcard aliases are rebased onto
 * the external storage directory, and content Uris are resolved through a MediaStore query.
 */
package media.video.music.slideshow.effect.common;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;

public class UriUtils {

	public static String uriToPath(Uri uri){
		String returnS = null;
		String da = Uri.decode(uri.toString());
		String prefixSdCard = "file:///sdcard" + File.separator ;
		String prefixMntSdCard = "file:///mnt/sdcard" + File.separator ;
		if (da.startsWith(prefixSdCard)) {
			returnS = Environment.getExternalStorageDirectory().getPath() + File.separator + da.substring(prefixSdCard.length());
		} else if (da.startsWith(prefixMntSdCard)){
			returnS = Environment.getExternalStorageDirectory().getPath() + File.separator + da.substring(prefixMntSdCard.length());
		}
		return returnS;
	}

	/**
	 * Returns the DATA column of the first row. An empty result, a null cursor or any exception
	 * gives an empty string instead of null.
	 */
	public static String getPathFromContentUri(Activity aty, Uri uri) {
		try {
			String[] projection = { MediaStore.Video.Media.DATA };
			Cursor cursor = aty.managedQuery(uri, projection, null, null, null);
			if (cursor != null) {
				int column_index = cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA);
				if (cursor.getCount() > 0 && cursor.moveToFirst()) {
					return cursor.getString(column_index);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
}
