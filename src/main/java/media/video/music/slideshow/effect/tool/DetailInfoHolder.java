/*
 * Plain public fields that the media picker fills in and that its album list and grid read.
 * Nothing here checks them, and images stays null until it is set.
 */
package media.video.music.slideshow.effect.tool;

import java.util.List;

/**
 * One album of the media picker: its name, the path of its cover (or, for type -1, the text shown
 * in place of a count, with iconResId as its picture), its group, and the photos and videos in it.
 */
public class DetailInfoHolder {
    public String name;
    public String path;
    public int type;
    public int iconResId;
    public int groupId;
    public int groupType;
    /** The album's media. */
    public List<ImageDetailInfo> images;
    /** Set once images have been sorted for the grid, which then ends them with 8 blank entries. */
    public boolean sorted;
}
