package media.video.music.slideshow.effect.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil {
    public static boolean hasSdCard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** Free bytes on external storage, 0 when it isn't mounted. */
    public static long getAvailableSize() {
        if (!hasSdCard()) return 0;
        StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return stat.getAvailableBytes();
    }
}
