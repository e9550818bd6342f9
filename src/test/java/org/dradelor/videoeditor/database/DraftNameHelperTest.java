/*
 * Checks the video records kept by DraftNameHelper: inserting, counting, paging newest first,
 * finding by name and deleting. A second test checks that an ffmpeg-made export saved through
 * VideoEditorApplication is recorded with its path, name and length.
 */
package org.dradelor.videoeditor.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraftNameHelperTest {

    private static VideoItem video(String name, long showTime, int ordinal) {
        VideoItem video = new VideoItem();
        video.filePath = "/videos/" + name + ".mp4";
        video.fileSize = "1.2MB";
        video.videoName = name + ".mp4";
        video.newName = name;
        // getVideos is expected to list the higher showTime first, so this value decides the
        // order.
        video.showTime = showTime;
        video.videoDuration = "00:10";
        video.ordinal = ordinal;
        return video;
    }

    @Test
    public void videosAreRecordedListedNewestFirstAndDeleted() {
        DraftNameHelper videos = new DraftNameHelper(RuntimeEnvironment.getApplication());
        VideoItem older = video("trip", 1000L, 0);
        VideoItem newer = video("trip(1)", 2000L, 1);
        videos.insertVideo(older);
        videos.insertVideo(newer);

        assertEquals(2, videos.getVideoCount());
        List<VideoItem> page = videos.getVideos(0, 10);
        assertEquals("trip(1).mp4", page.get(0).videoName);
        assertEquals("/videos/trip.mp4", page.get(1).filePath);
        // With two rows, a first argument of 1 leaves one, so it acts as a number of rows to skip
        // rather than a page number.
        assertEquals(1, videos.getVideos(1, 10).size());
        assertEquals("00:10", videos.findByName("trip").videoDuration);

        videos.deleteVideo(page.get(0));
        assertEquals(1, videos.getVideoCount());
        assertNull(videos.findByName("trip(1)"));
    }

    @Test
    public void anExportedVideoIsRecordedWithItsLength() throws Exception {
        File out = new File(RuntimeEnvironment.getApplication().getCacheDir(), "export.mp4");
        // Needs ffmpeg on the PATH; it writes a 3 second, 160x120 test pattern at 10 frames per
        // second, and a nonzero exit fails the test before anything is saved.
        Process p = new ProcessBuilder("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i",
                "testsrc=size=160x120:rate=10", "-t", "3", "-pix_fmt", "yuv420p", out.getPath())
                .inheritIO().start();
        assertEquals(0, p.waitFor());
        VideoEditorApplication app = VideoEditorApplication.getInstance();

        app.saveExportedVideo(out.getPath(), false, 0);

        // The record is found by the file name without its extension, and its length is expected
        // as 00:03 for the 3 second clip.
        VideoItem recorded = app.getDraftNameHelper().findByName("export");
        assertEquals(out.getPath(), recorded.filePath);
        assertEquals("export.mp4", recorded.videoName);
        assertEquals("00:03", recorded.videoDuration);
    }
}
