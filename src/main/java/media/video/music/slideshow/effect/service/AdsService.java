package media.video.music.slideshow.effect.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import media.video.music.slideshow.effect.AppSettings;
import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * Started when an incentive ad is clicked. It keeps the app's process running while the user is away
 * installing the advertised app, so the clicked-ad state that AppInstallReceiver reads is still
 * there when the install arrives; it stops once the clicked ad's package is installed.
 */
public class AdsService extends Service {
    private static final String TAG = "AdsService";

    private final BroadcastReceiver installReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String packageName = intent.getData() == null ? null : intent.getData().getSchemeSpecificPart();
            LogUtil.info(TAG, "installed " + packageName);
            if (AppSettings.getPendingInstallPackage(context).equals(packageName)) {
                stopSelf();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addDataScheme("package");
        registerReceiver(installReceiver, filter);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(installReceiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
