/*
 * compare casts both arguments to MusicClip and delegates to compareWithOrder, which swaps them
 * when order is -1; the no-argument constructor leaves order at 0, giving ascending order.
 */
package media.video.music.slideshow.effect.util;

import java.util.Comparator;

import media.video.music.slideshow.effect.model.MusicClip;

/**
 * Class declares an orderable comparator for MusicClip.
 * Orders clips by start time, then by end time; an order of -1 reverses it.
 */
public class ClipTimeComparator implements Comparator{
	
	@Override
	public int compare(Object obj1, Object obj2) {
		return compareWithOrder((MusicClip)obj1,(MusicClip)obj2);
	}
	
	private int order;
	
	public ClipTimeComparator(){
			
	}
	
	public ClipTimeComparator(int order){
		this.order = order;			
	}
	
	public int compareStartThenEnd(MusicClip size1,MusicClip size2){
		if(size1.gVideoStartTime != size2.gVideoStartTime) {
			// Times are scaled by 1000 before the cast to int, so with fractional times a small
			// gap still counts: start times 1.25 and 1.5 give 1250 - 1500 = -250, not 0.
			return (int) (size1.gVideoStartTime * 1000 - size2.gVideoStartTime * 1000);
		} else {
			return (int) (size1.gVideoEndTime * 1000 - size2.gVideoEndTime * 1000);
		}
	}
	
	private int compareReversed(MusicClip clip1,MusicClip clip2){
		return compareStartThenEnd(clip2,clip1);
	}
	
	public int compareWithOrder(MusicClip clip1,MusicClip clip2){
		if(order == -1){
			return compareReversed(clip1,clip2);
		}
		else{
			return compareStartThenEnd(clip1,clip2);
		}
	}

}
