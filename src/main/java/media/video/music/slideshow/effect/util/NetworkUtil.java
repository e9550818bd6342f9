package media.video.music.slideshow.effect.util;

import android.content.Context;

public class NetworkUtil {
    public static boolean isNetworkAvailable(Context context) {
        return DeviceUtil.isNetworkAvailable(context);
    }

    public static boolean isNetworkConnected(Context context) {
        return DeviceUtil.isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return DeviceUtil.isNetworkAvailable(context);
    }
}
