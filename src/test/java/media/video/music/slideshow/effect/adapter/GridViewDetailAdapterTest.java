/*
 * Checks that the detail grid adapter, built over an album of four images, orders them by
 * modification time with the newest first. It gives each distinct display name its own header id,
 * counting from 1, and pads the list with blank cells that share the last section. The adapter
 * changes the album's image list in place, so a second adapter over the same album must not pad it
 * again.
 */
package media.video.music.slideshow.effect.adapter;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import media.video.music.slideshow.effect.tool.DetailInfoHolder;
import media.video.music.slideshow.effect.tool.ImageDetailInfo;

@RunWith(RobolectricTestRunner.class)
public class GridViewDetailAdapterTest {

    /**
     * Sets only path, modification time and displayName; in this test displayName holds the day
     * string that decides the sections.
     */
    private static ImageDetailInfo image(String path, long modified, String day) {
        ImageDetailInfo info = new ImageDetailInfo();
        info.path = path;
        info.dateModified = modified;
        info.displayName = day;
        return info;
    }

    @Test
    public void albumShowsNewestFirstInOneSectionPerDayWithBlankTail() {
        DetailInfoHolder album = new DetailInfoHolder();
        album.images = new ArrayList<>();
        album.images.add(image("jan-late", 100, "2016-01-02"));
        album.images.add(image("mar", 300, "2016-03-01"));
        album.images.add(image("jan-early", 50, "2016-01-02"));
        album.images.add(image("feb", 200, "2016-02-01"));

        GridViewDetailAdapter adapter = new GridViewDetailAdapter(RuntimeEnvironment.getApplication(), album, "editor");

        // Four real images plus eight padding entries make a count of 12.
        assertEquals(4 + 8, adapter.getCount());
        String[] order = {"mar", "feb", "jan-late", "jan-early"};
        // Sorted by dateModified as 300, 200, 100, 50; the two images sharing day 2016-01-02 share
        // section 3, and the others get 1 and 2 in order.
        long[] sections = {1, 2, 3, 3};
        for (int i = 0; i < 4; i++) {
            assertEquals(order[i], adapter.getItemAt(i).path);
            assertEquals(sections[i], adapter.getHeaderId(i));
        }
        // The last padding cell, at position 11, falls into the last real section, 3.
        assertEquals(3, adapter.getHeaderId(11));

        // After the first adapter, album.images already holds 12 entries; building again must
        // leave it at 12, not 20.
        new GridViewDetailAdapter(RuntimeEnvironment.getApplication(), album, "editor");
        assertEquals(12, album.images.size());
    }
}
