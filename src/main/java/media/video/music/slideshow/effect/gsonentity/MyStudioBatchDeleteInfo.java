/*
 * Plain mutable holder with no checks: size is whatever count the page sets, and type keeps the
 * page's own value.
 */
package media.video.music.slideshow.effect.gsonentity;

/**
 * What a My Studio page reports for batch delete: its type and how many items are chosen.
 */
public class MyStudioBatchDeleteInfo {

    private int type;
    private int size;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }
}
