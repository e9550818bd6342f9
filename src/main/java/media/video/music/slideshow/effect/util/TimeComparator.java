/*
 * Orders VolumeEntity objects by startTime and then endTime. The order is ascending for mode 0 or
 * any value other than -1, and descending for -1. The no-argument constructor leaves sortMode at
 * 0.
 */
package media.video.music.slideshow.effect.util;

import java.util.Comparator;

import media.video.music.slideshow.effect.model.VolumeEntity;

public class TimeComparator implements Comparator{
	  

	    private int sortMode;  

	    @Override
	    public int compare(Object o1, Object o2) {
	    	// Unchecked casts: an element that is not a VolumeEntity throws ClassCastException.
	    	VolumeEntity s1 = (VolumeEntity) o1;
	    	VolumeEntity s2 = (VolumeEntity) o2;
	        return compareByMode(s1, s2);
	    }

	    public TimeComparator()  

	    {  

	    }  

	      

	    public TimeComparator(int sortMode)  

	    {  

	        this.sortMode = sortMode;  

	    }  

	  
	    public int compareByTime(VolumeEntity entity1, VolumeEntity entity2)  

	    {  

	        if(entity1.startTime != entity2.startTime){  
	        	// The sign of the difference decides the order. Example: starts of 1000 and 2500
	        	// give -1500, so the first entity sorts earlier.
	        	return entity1.startTime - entity2.startTime;  
	        } else {  
	        	return entity1.endTime - entity2.endTime;  
	        }  
	    }  

	  
	    private int compareReversed(VolumeEntity entity1, VolumeEntity entity2)  

	    {  

	        // Swapping the arguments reverses both the start-time and the end-time ordering.
	        return compareByTime(entity2, entity1);  

	    }  

	  
	    public int compareByMode(VolumeEntity entity1, VolumeEntity entity2)

	    {  

	        int result;  

	        switch (sortMode)  

	        {  

	            case -1: //逆序  

	                result = compareReversed(entity1, entity2);  

	                break;  

	            case 0:   //时间顺序  

	            default:  

	                result = compareByTime(entity1, entity2);  

	                break;  

	        }  

	        return result;  

	    }  

	  

	}
