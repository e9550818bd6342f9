/*
 * Orders Camera.Size objects by width, then by height when widths are equal, and swaps the
 * arguments when order is -1; any other order, including the default 0, sorts ascending.
 */
package media.video.music.slideshow.effect.util;

import android.hardware.Camera;

import java.util.Comparator;

/**
 * Class declares an orderable comparator for Camera.Size.
 * An order of -1 sorts in descending mode.
 */
public class CameraSizeComparator implements Comparator {
@Override
	public int compare(Object obj1, Object obj2) {
		return compareWithOrder((Camera.Size)obj1,(Camera.Size)obj2);
	}
	
	private int order;
	
	public CameraSizeComparator(){
			
	}
	
	public CameraSizeComparator(int order){
		this.order = order;			
	}
	
	public int compareSizes(Camera.Size size1,Camera.Size size2){
		if(size1.width == size2.width) {
			// Example: 640x480 against 640x360 returns 480 - 360 = 120, so the first sorts after
			// the second.
			return size1.height - size2.height;
		} else {
			return size1.width - size2.width;
		}
	}
	
	private int compareReversed(Camera.Size size1,Camera.Size size2){
		return compareSizes(size2,size1);
	}
	
	public int compareWithOrder(Camera.Size size1,Camera.Size size2){
		if(order == -1){
			return compareReversed(size1,size2);
		}
		else{
			return compareSizes(size1,size2);
		}
	}
}
