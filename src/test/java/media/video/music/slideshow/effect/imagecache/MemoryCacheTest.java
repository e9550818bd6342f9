/*
 * Checks MemoryCache eviction. With a byte limit, one pinned key and recent-use order, adding a
 * bitmap past the limit drops and recycles the least recently used unpinned bitmap. It leaves both
 * the pinned bitmap and the one just read in place.
 */
package media.video.music.slideshow.effect.imagecache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MemoryCacheTest {

    private static Bitmap bitmap() {
        // 10 x 10 ARGB: 400 bytes
        return Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
    }

    @Test
    public void overTheLimitTheLeastRecentlyUsedUnpinnedBitmapIsEvictedAndRecycled() {
        MemoryCache cache = new MemoryCache();
        // Each bitmap is 400 bytes, so three fit in 1300 and a fourth makes 1600, which forces one
        // eviction back down to 1200.
        cache.setLimit(1300);
        cache.setPinnedKeys(Arrays.asList("pinned"));
        Bitmap pinned = bitmap();
        Bitmap first = bitmap();
        Bitmap second = bitmap();
        cache.put("pinned", pinned);
        cache.put("first", first);
        cache.put("second", second);
        // Reading first makes it more recent than second, so second is the eviction candidate;
        // pinned stays whatever its age.
        cache.get("first");

        cache.put("new", bitmap());

        assertSame(pinned, cache.get("pinned"));
        assertSame(first, cache.get("first"));
        assertFalse(first.isRecycled());
        assertNull(cache.get("second"));
        assertTrue(second.isRecycled());
    }
}
