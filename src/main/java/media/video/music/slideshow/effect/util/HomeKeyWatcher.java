/*
 * Turns ACTION_CLOSE_SYSTEM_DIALOGS broadcasts into HomeKeyListener callbacks by reading the
 * broadcast's "reason" extra. register and unregister must be called as a pair on the same
 * context. The listener is read on each broadcast, so it can be set or replaced at any time.
 */
package media.video.music.slideshow.effect.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.nostra13.universalimageloader.utils.L;

public class HomeKeyWatcher {
	private Context context;
	private IntentFilter filter;
	private HomeKeyReceiver receiver;
	
	private HomeKeyListener listener;
	
	public HomeKeyWatcher(Context context) {
		this.context = context;
		
		receiver = new HomeKeyReceiver();
		filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
	}
	
	public void setListener(HomeKeyListener listener){
		this.listener = listener;
	}
	
	public void register(){
		if(receiver != null)
			context.registerReceiver(receiver, filter);
	}
	
	public void unregister(){
		if(receiver != null)
			context.unregisterReceiver(receiver);
	}

	class HomeKeyReceiver extends BroadcastReceiver {
		
	    final String reasonExtraKey = "reason";
	    final String globalActionsValue = "globalactions";
	    final String recentAppsValue = "recentapps";
		final String homeKeyValue = "homekey";		
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				String reason = intent.getStringExtra(reasonExtraKey);
				if(reason != null) {
					L.d("HomeKeyWatcherUtil", "action:"+action+",reason:"+reason);
					
					if(listener != null) {
						// "homekey" calls onHomeKey and "recentapps" calls onRecentApps; any other
						// reason, such as "globalactions", is only logged.
						if(reason.equals(homeKeyValue)) {
							listener.onHomeKey();
						} else if(reason.equals(recentAppsValue)) {
							listener.onRecentApps();
						}
					}
					
				}
			}
		}
	}

	public interface HomeKeyListener {
		void onHomeKey();
		void onRecentApps();
	}
}
