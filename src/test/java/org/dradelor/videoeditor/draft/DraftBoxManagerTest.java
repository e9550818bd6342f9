/*
 * Saves a MediaDatabase project as a draft through DraftBoxManager, then checks the listed
 * summary, a full round trip from the saved file, and deletion. A second test checks that a
 * project whose only video cannot be read is refused, and that a following project still becomes a
 * draft.
 */
package org.dradelor.videoeditor.draft;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.imageio.ImageIO;

import android.content.Context;

import com.google.gson.Gson;

import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.TextEntity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DraftBoxManagerTest {

    private static String picture(File dir, String name) throws Exception {
        File file = new File(dir, name);
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    @Test
    public void draftIsSavedListedLoadedBackAndDeleted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getCacheDir();
        MediaDatabase project = new MediaDatabase(dir.getPath(), "project");
        assertEquals(0, project.addClip(picture(dir, "one.png"), "image", true));
        assertEquals(0, project.addClip(picture(dir, "two.png"), "image", true));
        File music = new File(dir, "music.mp3");
        assertTrue(music.createNewFile());
        // An empty file is enough here; the total duration passed is read after both pictures were
        // added.
        project.addClipAudio("music", music.getPath(), 0, 3000, 3000, true, 0, project.getTotalDuration(), false, false);
        TextEntity text = new TextEntity();
        text.TextId = project.textCount++;
        text.title = "Hello";
        text.startTime = 0f;
        text.endTime = 2f;
        project.updateText(text);

        DraftBoxManager manager = new DraftBoxManager(context);
        assertTrue(manager.createDraft(project, false));

        List<DraftBoxEntity> drafts = manager.getDrafts(0, 10);
        assertEquals(1, drafts.size());
        DraftBoxEntity listed = drafts.get(0);
        // The listed length, 4000 ms, is expected for the two pictures.
        assertEquals(4000, listed.drafDuration);
        assertTrue(listed.drafName.startsWith("AutoDraft_"));
        // The first clip's picture serves as the draft's preview.
        assertEquals(project.getClip(0).path, listed.showPicPath);

        DraftBoxEntity loaded = manager.loadDraft(listed.filePath);
        assertNotNull(loaded);
        Gson gson = new Gson();
        // Comparing Gson output checks every serialized field of the reloaded project without
        // needing MediaDatabase to define equals.
        assertEquals(gson.toJson(project), gson.toJson(loaded.getMediaDatabase()));
        assertEquals("Hello", loaded.getMediaDatabase().getTextList().get(0).title);

        assertTrue(manager.deleteDraft(listed));
        // Deleting removes the saved file from disk as well as the listed entry.
        assertFalse(new File(listed.filePath).exists());
        assertEquals(0, manager.getDraftCount());
    }

    @Test
    public void aDraftIsCreatedAfterAnUnplayableFirstVideoWasRefused() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File dir = context.getCacheDir();
        File broken = new File(dir, "broken.mp4");
        // Three arbitrary bytes make a file that exists but is no playable video.
        Files.write(broken.toPath(), new byte[] {1, 2, 3});
        MediaDatabase refused = new MediaDatabase(dir.getPath(), "refused");
        // Added straight to the clip list, bypassing addClip, so createDraft itself meets the
        // unreadable video.
        refused.getClipArray().add(new MediaClip(broken.getPath(), null));
        DraftBoxManager manager = new DraftBoxManager(context);
        assertFalse(manager.createDraft(refused, false));

        MediaDatabase project = new MediaDatabase(dir.getPath(), "project");
        assertEquals(0, project.addClip(picture(dir, "one.png"), "image", true));
        assertTrue(manager.createDraft(project, false));

        // The top entry carries this project's picture, so the refused project did not take its
        // place.
        DraftBoxEntity listed = manager.getDrafts(0, 10).get(0);
        assertTrue(listed.drafName.startsWith("AutoDraft_"));
        assertEquals(project.getClip(0).path, listed.showPicPath);
    }
}
