/*
 * Orders ImageDetailInfo objects by dateModified, newest first.
 */
package media.video.music.slideshow.effect.tool;

import java.util.Comparator;

public class ImageDetailComparator implements Comparator {

    @Override
    public int compare(Object object, Object otherObject) {
        return compareDetails((ImageDetailInfo) object,
                (ImageDetailInfo) otherObject);
    }

    /**
     * Returns -1 when a is newer than b, 0 when the times are equal and 1 otherwise; e.g. a=200
     * and b=100 give -1.
     */
    public int compareDetails(ImageDetailInfo a, ImageDetailInfo b){
        if(b.dateModified < a.dateModified){
            return -1;
        }
        if(b.dateModified == a.dateModified){
            return 0;
        }
        return 1;
    }
}
