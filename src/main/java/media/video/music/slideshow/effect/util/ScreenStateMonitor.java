package media.video.music.slideshow.effect.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells its listener when the screen turns on or off. The receiver is registered when the
 * listener is set and stays until unregister() or release().
 */
public class ScreenStateMonitor {
    private Context context;
    private ScreenStateListener listener;
    private BroadcastReceiver receiver;

    public ScreenStateMonitor(Context context) {
        this.context = context;
    }

    public void setListener(ScreenStateListener listener) {
        this.listener = listener;
        if (receiver == null) {
            receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    ScreenStateListener l = ScreenStateMonitor.this.listener;
                    if (l == null) return;
                    if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                        l.onScreenOn();
                    } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                        l.onScreenOff();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
            filter.addAction(Intent.ACTION_SCREEN_OFF);
            context.registerReceiver(receiver, filter);
        }
    }

    public void unregister() {
        if (receiver != null) {
            context.unregisterReceiver(receiver);
            receiver = null;
        }
    }

    public void release() {
        unregister();
        listener = null;
    }

    public interface ScreenStateListener {
        void onScreenOn();

        void onScreenOff();
    }
}
