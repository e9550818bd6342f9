/*
 * Checks on every start whether BadgesService is running, starts it if not and records the restart
 * in bgDaemon.txt. It returns START_STICKY so that the system recreates this service as well.
 */
package media.video.music.slideshow.effect.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.util.FileWriterUtil;

/**
 * The guard of BadgesService, kept in its own process (":servicebadgesprot") so one of the two
 * survives: each start brings BadgesService back when it is not running.
 */
public class BadgesServiceProt extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!VideoEditorApplication.isServiceRunning(this, BadgesService.class.getName())) {
            Intent it = new Intent(this, BadgesService.class);
            // The action carries this class's name, which BadgesService logs as the component that
            // started it.
            it.setAction(BadgesServiceProt.class.getName());
            startService(it);
            FileWriterUtil.getInstance().writeToSharePath("bgDaemon.txt", "BadgesServiceProt ---> BadgesService is not alive and restart");
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
