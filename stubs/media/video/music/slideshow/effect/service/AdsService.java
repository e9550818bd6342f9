// Stand-in for the app's ad service, which the incentive-ad dialogs start after an ad click (below
// Android 6): no ad is ever delivered here, so there is no click to follow; it stops at once.
package media.video.music.slideshow.effect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AdsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
