/*
 * Checks three one-call helpers: the MD5 text form, double URL encoding and a list copy that must
 * not share elements.
 */
package media.video.music.slideshow.effect.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilTest {

    @Test
    public void md5IsLowerHexPaddedToThirtyTwo() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", Md5Util.md5("abc"));
    }

    @Test
    public void urlIsEncodedTwice() throws Exception {
        // Encoding "a b" once in form style gives a+b; encoding that again turns the plus into
        // %2B.
        assertEquals("a%2Bb", UrlEncodeUtil.doubleEncode("a b"));
    }

    @Test
    public void deepCopyListCopiesElements() {
        ArrayList<StringBuilder> list = new ArrayList<>(Arrays.asList(new StringBuilder("x")));
        ArrayList copy = SerializationUtil.deepCopyList(list);
        assertEquals("x", copy.get(0).toString());
        // assertNotSame proves the element was rebuilt, not just its reference copied.
        assertNotSame(list.get(0), copy.get(0));
    }
}
