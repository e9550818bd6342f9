/*
 * Checks two helpers. UriUtils.uriToPath maps file URIs under /sdcard or /mnt/sdcard onto the
 * external storage root, decoding percent escapes, and returns null for a content URI.
 * FileUtils.readFileToString reads a file as UTF-8 text and returns null when the file does not
 * exist.
 */
package media.video.music.slideshow.effect.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CommonUtilsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void sdcardFileUrisMapOntoExternalStorage() {
        String root = Environment.getExternalStorageDirectory().getPath();

        // %20 comes back as a space, so the path is decoded rather than copied raw.
        assertEquals(root + "/DCIM/a b.jpg", UriUtils.uriToPath(Uri.parse("file:///sdcard/DCIM/a%20b.jpg")));
        assertEquals(root + "/Music/x.mp3", UriUtils.uriToPath(Uri.parse("file:///mnt/sdcard/Music/x.mp3")));
        // Only file URIs are mapped; a content URI yields null rather than a path.
        assertNull(UriUtils.uriToPath(Uri.parse("content://media/external/images/1")));
    }

    @Test
    public void fileReadsAsUtf8AndAMissingFileAsNull() throws Exception {
        File file = tmp.newFile("changelog.json");
        // The non-ASCII key makes the check fail unless the bytes are decoded as UTF-8.
        Files.write(file.toPath(), "{\"名\":1}".getBytes(StandardCharsets.UTF_8));

        assertEquals("{\"名\":1}", FileUtils.readFileToString(file.getPath()));
        // A missing file gives null, not an exception.
        assertNull(FileUtils.readFileToString(new File(tmp.getRoot(), "none.json").getPath()));
    }
}
