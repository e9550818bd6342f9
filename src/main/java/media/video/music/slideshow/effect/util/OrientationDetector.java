/*
 * Forwards each orientation reading from Android's OrientationEventListener, after logging it, to
 * the OrientationListener given at construction; readings arrive only while enabled, in degrees or
 * ORIENTATION_UNKNOWN (-1).
 */
package media.video.music.slideshow.effect.util;

import android.content.Context;
import android.view.OrientationEventListener;

import media.video.music.slideshow.effect.tool.LogUtil;

public class OrientationDetector extends OrientationEventListener {
	private String logTag= "EdOrientationDetector";

	private OrientationListener listener = null;
	private Context context = null;
	
	public OrientationDetector(Context context, OrientationListener listener) {
		super(context);
		this.context = context;
		this.listener = listener;
	}
	
	@Override
	public void onOrientationChanged(int orientation) {
		LogUtil.info(logTag,"onOrientationChanged:"+orientation);
		// A null listener is allowed; readings are then only logged.
		if(null!=listener) {
			listener.onDeviceOrientation(orientation);
		}
	}
	
	public static interface OrientationListener {
		void onDeviceOrientation(int orientation);
	}
}
