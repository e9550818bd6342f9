/*
 * Runs VideoEncoder and EditorEngine under Robolectric and checks the files they write with the
 * ffmpeg and ffprobe command-line tools, which must be on the host's path. Most tests first encode
 * a two-second video with no audio stream through encodeTwoSeconds, then either mix project sounds
 * into it with MixSound or build an export track and draw a frame through FxRenderer. run is the
 * shared process helper; duration, streams and meanVolume parse its text, and tone writes 440 Hz
 * test sounds into the temporary folder.
 */
package hl.productor.fxlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.SeekBar;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.effects.StickerEffect;
import hl.productor.fxlib.effects.SubtitleFx;
import media.video.music.slideshow.effect.EditorEngine;
import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.activity.AudioScreensTest;
import media.video.music.slideshow.effect.activity.ConfigMusicActivity;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.FxEntity;
import media.video.music.slideshow.effect.model.FxSoundEntity;
import media.video.music.slideshow.effect.model.MusicClip;
import media.video.music.slideshow.effect.model.MusicEntity;
import media.video.music.slideshow.effect.model.TimelineProject;

import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * The export encoder: frames from the encoding buffer become an H.264 mp4 of frames / fps
 * seconds, and the project's sounds are mixed in at their places on the timeline. The frames
 * carry the project's stickers and texts in their spans.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoEncoderTest {

    /**
     * TemporaryFolder gives each test a fresh folder for its sounds, PNGs and mp4 files and
     * deletes it afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    public static String run(String... cmd) throws Exception {
        // stderr is merged into stdout because ffmpeg writes its log, including the volumedetect
        // figures that meanVolume parses, to stderr.
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        StringBuilder out = new StringBuilder();
        BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        // Output is read to the end before waitFor, so a child that fills the pipe cannot stall;
        // the exit status is not checked, and callers judge by the text.
        while ((line = r.readLine()) != null) {
            out.append(line).append('\n');
        }
        p.waitFor();
        return out.toString();
    }

    public static float duration(String path) throws Exception {
        // nw=1:nk=1 drops the section wrapper and the key, leaving only the seconds, which trim
        // and parseFloat turn into a float such as 2.0.
        return Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration",
                "-of", "default=nw=1:nk=1", path).trim());
    }

    static String streams(String path) throws Exception {
        // csv with p=0 prints one line per stream without the section name, e.g. video,160,120; an
        // audio stream's line starts with audio.
        return run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type,width,height",
                "-of", "csv=p=0", path);
    }

    String tone(String name, float seconds) throws Exception {
        File f = tmp.newFile(name);
        // The name's extension picks the container and codec; -y lets ffmpeg overwrite the empty
        // file that newFile made, and -nostdin keeps it from waiting on input.
        run("ffmpeg", "-nostdin", "-y", "-v", "error", "-f", "lavfi", "-i",
                "sine=frequency=440:duration=" + seconds, f.getPath());
        return f.getPath();
    }

    /** 50 frames at 25 fps, 160x120, from the encoding buffer. */
    String encodeTwoSeconds() throws Exception {
        String video = new File(tmp.getRoot(), "video.mp4").getPath();
        // 160x120 matches the size passed to StartEncode; 50 frames at 25 fps give the 2.0 s that
        // the tests expect.
        ByteBuffer buffer = VideoEncoder.allocEncodingBuffer(160, 120);
        assertTrue(VideoEncoder.StartEncode(video, 160, 120, 25));
        for (int i = 0; i < 50; i++) {
            // One byte at offset i*4 is written before each encode, so the buffer changes from
            // frame to frame; the values 0, 5, up to 245 fit in eight bits.
            buffer.put(i * 4, (byte) (i * 5));
            assertTrue(VideoEncoder.EncodeFrame());
        }
        assertTrue(VideoEncoder.EndEncode());
        return video;
    }

    @Test
    public void framesAndTheProjectSoundsMakeAnMp4OfTheTimelinesLength() throws Exception {
        String video = encodeTwoSeconds();
        // The bare encode is 2.0 s with a single video stream and no audio, the starting point for
        // every mix below.
        assertEquals(2.0f, duration(video), 0.05f);
        assertEquals("video,160,120", streams(video).trim());

        TimelineProject project = new TimelineProject();
        ArrayList<MusicClip> music = new ArrayList<>();
        MusicClip clip = new MusicClip();
        clip.srcPath = tone("music.mp3", 0.5f);
        clip.trimStartTime = 0f;
        clip.trimEndTime = 0.5f;
        // Half a second of tone placed from 0.5 s to 2.0 s: without loop it would cover only 0.5
        // to 1.0 s, but looped it plays three times to fill the 1.5 s span.
        clip.gVideoStartTime = 0.5f;
        clip.gVideoEndTime = 2.0f;
        clip.loop = true;
        clip.musicVolume = 50;
        music.add(clip);
        project.setMusicList(music);
        ArrayList<MusicEntity> voices = new ArrayList<>();
        MusicEntity voice = new MusicEntity();
        voice.srcPath = tone("voice.m4a", 1.0f);
        voice.trimEndTime = 1.0f;
        voice.gVideoStartTime = 0f;
        voice.gVideoEndTime = 1.0f;
        voice.voiceVolume = 50;
        voices.add(voice);
        project.setVoiceList(voices);

        final ArrayList<Integer> progress = new ArrayList<>();
        String out = new File(tmp.getRoot(), "out.mp4").getPath();
        assertTrue(VideoEncoder.MixSound(video, project, 2.0f, out, new VideoEncoder.ProgressListener() {
            @Override
            public void onProgress(int p) {
                progress.add(p);
            }
        }));
        assertEquals(2.0f, duration(out), 0.1f);
        String s = streams(out);
        assertTrue(s, s.contains("video,160,120"));
        assertTrue(s, s.contains("audio"));
        // The last report must be 100, so a mix that stops reporting before the end fails here.
        assertEquals(100, (int) progress.get(progress.size() - 1));
        // the looped music is heard to the end of the video: its last half second is not silent
        String level = run("ffmpeg", "-nostdin", "-v", "info", "-ss", "1.5", "-i", out, "-map", "0:a",
                "-af", "volumedetect", "-f", "null", "-");
        // The probe starts at 1.5 s, where only the third loop of the 0.5 s music can be playing,
        // since the voice ended at 1.0 s.
        assertFalse(level, level.contains("mean_volume: -91"));
    }

    @Test
    public void noSoundCopiesTheVideoAndABrokenSoundFailsTheMix() throws Exception {
        String video = encodeTwoSeconds();
        String out = new File(tmp.getRoot(), "silent.mp4").getPath();
        // A project with no sounds and a null listener still succeeds, and the result keeps its
        // single video stream with no audio added.
        assertTrue(VideoEncoder.MixSound(video, new TimelineProject(), 2.0f, out, null));
        assertEquals("video,160,120", streams(out).trim());

        File broken = tmp.newFile("broken.mp3");
        try (FileOutputStream o = new FileOutputStream(broken)) {
            // Text bytes under an .mp3 name cannot be decoded as sound, so the mix below must
            // return false.
            o.write("not a sound".getBytes("UTF-8"));
        }
        TimelineProject project = new TimelineProject();
        ArrayList<MusicClip> music = new ArrayList<>();
        MusicClip clip = new MusicClip();
        clip.srcPath = broken.getPath();
        clip.gVideoEndTime = 2.0f;
        clip.musicVolume = 50;
        music.add(clip);
        project.setMusicList(music);
        assertFalse(VideoEncoder.MixSound(video, project, 2.0f,
                new File(tmp.getRoot(), "failed.mp4").getPath(), null));
    }

    @Test
    public void anEffectsSoundOnTheEditorsTimelineIsMixedIn() throws Exception {
        String video = encodeTwoSeconds();
        FxSoundEntity sound = new FxSoundEntity();
        sound.path = tone("fx.mp3", 1.0f);
        // Effect sounds use milliseconds: the file's first 1000 ms play from 500 to 1500 ms on the
        // timeline.
        sound.end_time = 1000;
        sound.gVideoStartTime = 500;
        sound.gVideoEndTime = 1500;
        FxEntity fx = new FxEntity();
        fx.u3dFxSoundArr.add(sound);
        MediaDatabase db = new MediaDatabase();
        db.addFxU3DEntity(fx);
        // Only the engine's timeline is used, so no player is given; the check is that the
        // effect's sound reaches that timeline and the mix gains an audio stream.
        EditorEngine engine = new EditorEngine(RuntimeEnvironment.getApplication(), null, null);
        engine.setMediaDatabase(db);

        String out = new File(tmp.getRoot(), "fx.mp4").getPath();
        assertTrue(VideoEncoder.MixSound(video, engine.getTimeline(), 2.0f, out, null));
        String s = streams(out);
        assertTrue(s, s.contains("audio"));
    }

    static float meanVolume(String path) throws Exception {
        String out = run("ffmpeg", "-nostdin", "-v", "info", "-i", path, "-map", "0:a", "-af", "volumedetect", "-f", "null", "-");
        // 13 is the length of the label mean_volume: and its space, and the number ends at the
        // next space, e.g. mean_volume: -20.5 dB gives -20.5; the log must contain that label.
        String tail = out.substring(out.indexOf("mean_volume: ") + 13);
        return Float.parseFloat(tail.substring(0, tail.indexOf(' ')));
    }

    /** The level of the music in the mix of the project the music screen hands back, against the file's own. */
    float musicGain(String video, String music, MediaDatabase db) throws Exception {
        EditorEngine engine = new EditorEngine(RuntimeEnvironment.getApplication(), null, null);
        engine.setMediaDatabase(db);
        String out = new File(tmp.getRoot(), "mix" + System.nanoTime() + ".mp4").getPath();
        assertTrue(VideoEncoder.MixSound(video, engine.getTimeline(), 2.0f, out, null));
        // The dB difference between the mix and the source becomes an amplitude ratio as
        // 10^(dB/20), so a mix 3.1 dB quieter gives about 0.70.
        return (float) Math.pow(10, (meanVolume(out) - meanVolume(music)) / 20);
    }

    @Test
    public void theMusicScreensVolumeSliderAndMuteSetTheMusicsLevelInTheExportsMix() throws Exception {
        String video = encodeTwoSeconds();
        String music = tone("music.m4a", 2.0f);
        // Registers a 2000 ms length for the file with Robolectric's MediaPlayer shadow, which
        // needs media info for any data source it plays, so the music screen can prepare the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(music), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaDatabase db = AudioScreensTest.threeClips();
        // No loop and a mix of 50: the file's 0 to 2000 ms, starting at 0 on the timeline.
        SoundEntity sound = SoundEntity.createSoundEntity("music", music, 0, 0, 2000, 2000, false, 50);
        // createSoundEntity leaves gVideoEndTime at 0, so the span's end is set here to 2000 ms.
        sound.gVideoEndTime = 2000;
        db.addSoundEntity(sound);

        // The slider at 30% video / 70% music.
        ConfigMusicActivity screen = AudioScreensTest.open(ConfigMusicActivity.class, db).get();
        ((SeekBar) screen.findViewById(R.id.conf_volume_seek)).setProgress(30);
        db = AudioScreensTest.keep(screen);
        // keep returns the database the screen hands back, so musicGain measures what the slider
        // wrote into it; 0.7 in amplitude is about 3.1 dB below the file.
        assertEquals(0.7f, musicGain(video, music, db), 0.03f);

        // The clips muted: the music is mixed at its full level.
        screen = AudioScreensTest.open(ConfigMusicActivity.class, db).get();
        screen.findViewById(R.id.bt_video_sound_mute).performClick();
        db = AudioScreensTest.keep(screen);
        // Reopening with the kept database starts from the 30 setting; muting the clips must then
        // override it and mix the music at 1.0.
        assertEquals(1.0f, musicGain(video, music, db), 0.03f);
    }

    @Test
    public void theEditorsStickerAndTextsAreDrawnOverTheExportedFramesInTheirSpans() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FxManager.setScreenSize(320, 240);
        File png = tmp.newFile("sticker.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        MediaDatabase db = new MediaDatabase();
        db.addClip(png.getPath());
        db.addSticker(png.getPath(), 0, null, 0.5f, 1.5f, 100, 80, 40, 30, 0, new int[]{0, 0, 40, 30}, 0, 0, 320, 240);
        // The sticker spans 0.5 to 1.5 s and the two texts 1.0 to 2.0 s and 0.8 to 1.2 s; the text
        // added with 1 as its first argument becomes the SubtitleFx node and the one with 0
        // becomes a StickerEffect.
        db.addText(1, "Hello", 30, 0, 160, 200, 0, 1.0f, 2.0f, null, 0, 0, 320, 240, false, false, false, 255, 2);
        db.addText(0, "Hi", 24, 0, 160, 40, 0, 0.8f, 1.2f, null, 0, 0, 320, 240, false, false, false, 255, 0);
        VideoPlayer player = new VideoPlayer(context, new Handler(Looper.getMainLooper()));
        EditorEngine engine = new EditorEngine(context, player, null);
        engine.setMediaDatabase(db);
        engine.startExport(false, 0);

        // the sticker's slot, with the plain text as a sticker of its own image, is drawn under the styled text's
        FxNode sticker = player.getTrack().canvasNodes.get(0);
        FxNode plain = player.getTrack().canvasNodes.get(1);
        FxNode text = player.getTrack().canvasNodes.get(2);
        assertEquals(3, player.getTrack().canvasNodes.size());
        assertTrue(sticker.getConfig() instanceof StickerEffect);
        // isActiveAt counts a span's start but not its end: 0.5 is in while 1.5 and 0.4 are out,
        // and the same holds for both texts.
        assertTrue(sticker.isActiveAt(0.5f) && !sticker.isActiveAt(1.5f) && !sticker.isActiveAt(0.4f));
        assertTrue(plain.getConfig() instanceof StickerEffect);
        assertTrue(plain.isActiveAt(0.8f) && !plain.isActiveAt(1.2f) && !plain.isActiveAt(0.7f));
        assertTrue(text.getConfig() instanceof SubtitleFx);
        assertTrue(text.isActiveAt(1.0f) && !text.isActiveAt(2.0f) && !text.isActiveAt(0.9f));

        FxRenderer renderer = player.getRenderer();
        // Null GL10 arguments are passed straight through; the renderer is driven by hand in the
        // order a GL surface calls it: created, sized, then drawn.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        // 1.0 s lies inside all three spans, 0.5 to 1.5, 0.8 to 1.2 and 1.0 to 2.0, so every node
        // is due on this frame.
        player.setRenderTime(1.0f);
        renderer.onDrawFrame(null);
        // the sticker's image and the plain text's went to their textures when the frame inside their spans was drawn
        assertNotNull(sticker.getConfig().inputFrames[1].bitmap);
        assertNotNull(plain.getConfig().inputFrames[1].bitmap);
    }

    @Test
    public void aGifStickerWhoseFileIsGoneStillLetsTheExportFrameBeDrawn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FxManager.setScreenSize(320, 240);
        File png = tmp.newFile("clip.png");
        try (FileOutputStream o = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        MediaDatabase db = new MediaDatabase();
        db.addClip(png.getPath());
        // gone.gif is only a path: no file is ever created there, so the sticker's source is
        // missing from the start.
        db.addGifSticker(new File(tmp.getRoot(), "gone.gif").getPath(), 0, null, 0.5f, 1.5f, 100, 80, 40, 30, 0,
                new int[]{0, 0, 40, 30}, 0, 0, 320, 240);
        VideoPlayer player = new VideoPlayer(context, new Handler(Looper.getMainLooper()));
        EditorEngine engine = new EditorEngine(context, player, null);
        engine.setMediaDatabase(db);
        engine.startExport(false, 0);
        assertTrue(player.getTrack().canvasNodes.get(0).getConfig() instanceof StickerEffect);

        FxRenderer renderer = player.getRenderer();
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 240);
        player.setRenderTime(1.0f);
        // drawn on a thread of its own, as the render thread does, so a frame that never ends fails here
        Thread draw = new Thread(() -> renderer.onDrawFrame(null));
        // Daemon, so a draw that hangs does not keep the test JVM alive after join gives up at 10
        // s.
        draw.setDaemon(true);
        draw.start();
        draw.join(10000);
        assertFalse(draw.isAlive());
    }

    @Test
    public void aBoldShadowedPlainTextGetsAnExportImageOfItsOwn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FxManager.setScreenSize(320, 240);
        MediaDatabase db = new MediaDatabase();
        db.addText(0, "Hi", 24, 0, 160, 40, 0, 0f, 1f, null, 0, 0, 320, 240, false, false, false, 255, 0);
        db.addText(0, "Hi", 24, 0, 160, 200, 0, 0f, 1f, null, 0, 0, 320, 240, true, false, true, 255, 0);
        VideoPlayer player = new VideoPlayer(context, new Handler(Looper.getMainLooper()));
        EditorEngine engine = new EditorEngine(context, player, null);
        engine.setMediaDatabase(db);
        engine.startExport(false, 0);

        // the same title, colour, size and font drawn bold and shadowed is not the plain text's cached image
        assertEquals(2, player.getTrack().canvasNodes.size());
        String[] images = new File(StoragePaths.getSubtitleFolder()).list();
        // Two files in the subtitle folder mean each text got an image of its own instead of
        // sharing one keyed by title, colour, size and font.
        assertEquals(2, images.length);
    }
}
