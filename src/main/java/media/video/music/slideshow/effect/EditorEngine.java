/*
 * Converts a saved project into the engine's TimelineProject, lays that timeline as nodes on the
 * player's track, and reports playback back to the screens. setMediaDatabase keeps the project and
 * builds a new timeline, but the picture changes only after prepareClips clears the track and lays
 * every clip, transition and overlay again. Callers that change what is drawn must therefore run
 * both, in that order. The constructor registers the engine as the player's RenderProcess, and its
 * onRender and onRendered callbacks reach the screens only through the handler. prepareClips sets
 * the exporting flag when the player exports, and onRender uses that flag to stop on an aborted
 * encode.
 */
package media.video.music.slideshow.effect;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import org.dradelor.videoeditor.database.FxMoveDragEntity;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTransEntityNew;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

import java.io.File;
import java.util.ArrayList;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.FxNode;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.MediaPinList;
import hl.productor.fxlib.MediaType;
import hl.productor.fxlib.RenderProcess;
import hl.productor.fxlib.VideoEncoder;
import hl.productor.fxlib.VideoTrack;
import hl.productor.fxlib.effects.StickerEffect;
import hl.productor.fxlib.effects.SubtitleFx;
import hl.productor.texture.TextOverlay;
import media.video.music.slideshow.effect.activity.ConfigTextActivity;
import media.video.music.slideshow.effect.common.BitmapUtils;
import media.video.music.slideshow.effect.fx.FxManager;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.model.FxSoundClip;
import media.video.music.slideshow.effect.model.FxSoundEntity;
import media.video.music.slideshow.effect.model.MediaClip2;
import media.video.music.slideshow.effect.model.MusicClip;
import media.video.music.slideshow.effect.model.MusicEntity;
import media.video.music.slideshow.effect.model.TextConfig;
import media.video.music.slideshow.effect.model.ThemeEntity;
import media.video.music.slideshow.effect.model.TimelineProject;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.Md5Util;

/**
 * Turns a MediaDatabase into the engine's timeline and keeps the player's track in step with it.
 * Clips follow one another, each lasting its clip duration; a picture clip's transition (an
 * FxManager id) opens the clip for the transition's duration, mixing the previous clip into it
 * (the first clip's comes in from black), so the total is the project's getTotalDuration. A
 * clip's filter (an FxManager type) runs over the clip. The project's stickers, GIF stickers,
 * doodles and watermarks, and its texts, are drawn over the frame in their spans. On every
 * frame the engine reports the render time to the handler (message 3, cur_time and total_time);
 * at the end of the timeline, or when the export is aborted, it holds the clock and sends message 0.
 * When the clips are laid on the track it sends the timeline's total in seconds (message 4, a Float).
 * The project's music, voice-over and effect sounds go into the timeline's music, voice and sound
 * lists (seconds), which the export mixes into the file.
 * The screens call the same jobs by several names: each name below says which job it is.
 */
public class EditorEngine implements RenderProcess {
    /**
     * These are the what values of the handler messages. MSG_STOP and MSG_TIME carry their times
     * in the data Bundle, and MSG_TOTAL carries a Float in obj.
     */
    public static final int MSG_STOP = 0;
    public static final int MSG_TIME = 3;
    public static final int MSG_TOTAL = 4;
    /** The timeline of an export is laid out: the export screens start the Output run on it. */
    public static final int MSG_EXPORT_READY = 52;
    /** A reload of the project is done (obj the editor's mode): the editor ends its loading state. */
    public static final int MSG_RELOADED = 54;

    Context context;
    VideoPlayer player;
    Handler handler;
    MediaDatabase mediaDatabase;
    /**
     * Null until setMediaDatabase runs. While it is null, prepareClips does nothing, and onRender
     * and onRendered report a total of 0.
     */
    TimelineProject timeline = null;
    /**
     * Reused across rebuilds: prepareClips makes a new pin from each clip every time it lays the
     * track.
     */
    MediaPinList pins = new MediaPinList();
    int exportWidth = 0;
    int exportHeight = 0;
    /**
     * Set only by prepareClips when the player is exporting, and cleared only by onRender's abort
     * branch. While it is false, an aborted encode is not noticed.
     */
    boolean exporting = false;
    boolean clipSelected = false;
    boolean timeChanged = false;
    boolean refreshing = false;
    /**
     * -1 until setPlayState runs; after that it holds the last state passed to the player.
     */
    int playState = -1;

    /**
     * The player may be null, and every method that touches it checks first. Such an engine still
     * builds timelines but lays and seeks nothing.
     */
    public EditorEngine(Context context, VideoPlayer player, Handler handler) {
        this.context = context;
        this.player = player;
        this.handler = handler;
        if (player != null) {
            player.setRenderProcess(this);
        }
    }

    // ---- the project

    /**
     * Builds the timeline from the project: one MediaClip2 per clip, with its start, end, filter
     * and transition, and the total duration.
     */
    public void setMediaDatabase(MediaDatabase database) {
        // The database is kept because prepareClips reads its stickers, texts and theme directly.
        // The player only receives the new timeline here; the track keeps its old nodes until
        // prepareClips runs.
        mediaDatabase = database;
        timeline = buildTimeline(database);
        if (player != null) {
            player.setMediaDatabase(timeline);
        }
    }

    /**
     * setDatabase, applyDatabase, load, loadProject, updateDatabase and updateMediaDatabase all do
     * the setMediaDatabase job: a new timeline, with no new track.
     */
    public void setDatabase(MediaDatabase database) {
        setMediaDatabase(database);
    }

    public void applyDatabase(MediaDatabase database) {
        setMediaDatabase(database);
    }

    public void load(MediaDatabase database) {
        setMediaDatabase(database);
    }

    public void loadProject(MediaDatabase database) {
        setMediaDatabase(database);
    }

    public void updateDatabase(MediaDatabase database) {
        setMediaDatabase(database);
    }

    public void updateMediaDatabase(MediaDatabase database) {
        setMediaDatabase(database);
    }

    /**
     * Rebuilds the timeline and lays the track again with the clock moved to 0, since keepTime is
     * false. refreshProject does the same job.
     */
    public void refresh(MediaDatabase database) {
        setMediaDatabase(database);
        prepareClips(false, 0);
    }

    public void refreshProject(MediaDatabase database) {
        refresh(database);
    }

    /**
     * Static, and reads only the database, so it needs no player. Times come in as milliseconds
     * and leave as float seconds.
     */
    static TimelineProject buildTimeline(MediaDatabase database) {
        TimelineProject project = new TimelineProject();
        ArrayList<MediaClip2> clips = new ArrayList<>();
        // A running cursor in seconds: each transition and each clip moves it on by its length.
        // Take a 3000 ms image with a transition of duration 1, then a 5000 ms video. The
        // transition runs 0 to 1, the image 1 to 4 and the video 4 to 9, for a total of 9.
        float time = 0;
        // A null database or clip list yields no clips and a total of 0.
        ArrayList<MediaClip> source = database == null ? null : database.getClipArray();
        int count = source == null ? 0 : source.size();
        for (int i = 0; i < count; i++) {
            MediaClip mc = source.get(i);
            MediaClip2 clip = new MediaClip2();
            clip.path = mc.path;
            clip.cacheImagePath = mc.cacheImagePath;
            clip.type = mc.mediaType == VideoEditData.VIDEO_TYPE ? MediaType.Video : MediaType.Image;
            clip.duration = mc.getClipDuration() / 1000f;
            // Trim times are set only for a video whose clip duration differs from the file's
            // duration. A 10000 ms video trimmed to 4000 through 7000 gets duration 3 and trims
            // 4.0 and 7.0.
            if (clip.type == MediaType.Video && mc.getClipDuration() != mc.duration) {
                clip.trimStartTime = mc.startTime / 1000f;
                clip.trimEndTime = mc.endTime / 1000f;
            }
            clip.rotation = mc.video_rotate;
            clip.video_rotation = mc.video_rotate;
            clip.width = mc.video_w_real;
            clip.height = mc.video_h_real;
            clip.picWidth = mc.getWidthReal();
            clip.picHeight = mc.getHeightReal();
            // Taken before any transition moves the cursor, so an image clip that has a transition
            // starts where its transition starts.
            clip.gVideoClipStartTime = time;
            // A filterId of 0 or less means no filter.
            if (mc.fxFilterEntity != null && mc.fxFilterEntity.filterId > 0) {
                clip.hasFiterEffect = true;
                clip.fiterEffectID = mc.fxFilterEntity.filterId;
            }
            FxTransEntityNew trans = mc.fxTransEntityNew;
            // Only picture clips take a transition: either a positive transId or, in mode 1, a
            // non-empty effect file. A video's transition is passed over and adds no time.
            if (clip.type == MediaType.Image && trans != null && (trans.transId > 0
                    || (trans.effectMode == 1 && trans.effectPath != null && trans.effectPath.length() > 0))) {
                clip.hasEffect = true;
                clip.effectID = trans.transId;
                clip.effectPath = trans.effectPath;
                clip.effectMode = trans.effectMode;
                // trans.duration is added to the cursor as it is, with no millisecond conversion,
                // so here it counts in seconds.
                clip.effectDuration = trans.duration;
                clip.gVideoEffectStartTime = time;
                clip.gVideoEffectEndTime = time + trans.duration;
                time = clip.gVideoEffectEndTime;
            }
            clip.gVideoClipEndTime = time + clip.duration;
            time = clip.gVideoClipEndTime;
            clips.add(clip);
        }
        project.setClipList(clips);
        project.setTotalDuration(time);
        ArrayList<MusicClip> music = new ArrayList<>();
        ArrayList<MusicEntity> voices = new ArrayList<>();
        if (database != null && database.getSoundList() != null) {
            for (SoundEntity sound : database.getSoundList()) {
                MusicClip clip = new MusicClip();
                clip.srcPath = sound.path;
                clip.musicDuration = sound.duration / 1000f;
                clip.trimStartTime = sound.start_time / 1000f;
                clip.trimEndTime = sound.end_time / 1000f;
                clip.gVideoStartTime = sound.gVideoStartTime / 1000f;
                clip.gVideoEndTime = sound.gVideoEndTime / 1000f;
                clip.loop = sound.isLoop;
                // The volume is half of what remains after musicset_video. A value of 40 gives
                // round(60 / 2) = 30, 0 gives 50, and 100 gives 0.
                clip.musicVolume = Math.round((100 - sound.musicset_video) / 2f);
                music.add(clip);
            }
        }
        if (database != null && database.getVoiceList() != null) {
            for (SoundEntity sound : database.getVoiceList()) {
                MusicEntity voice = new MusicEntity();
                voice.srcPath = sound.path;
                voice.voiceDuration = sound.duration / 1000f;
                voice.trimStartTime = sound.start_time / 1000f;
                voice.trimEndTime = sound.end_time / 1000f;
                voice.gVideoStartTime = sound.gVideoStartTime / 1000f;
                voice.gVideoEndTime = sound.gVideoEndTime / 1000f;
                voice.voiceVolume = Math.round((100 - sound.musicset_video) / 2f);
                voices.add(voice);
            }
        }
        ArrayList<FxSoundClip> fxSounds = new ArrayList<>();
        if (database != null) {
            for (FxSoundEntity sound : database.getFxSoundEntityList()) {
                FxSoundClip clip = new FxSoundClip();
                clip.srcPath = sound.path;
                clip.soundDuration = sound.duration / 1000f;
                clip.trimStartTime = sound.start_time / 1000f;
                clip.trimEndTime = sound.end_time / 1000f;
                clip.gVideoStartTime = sound.gVideoStartTime / 1000f;
                clip.gVideoEndTime = sound.gVideoEndTime / 1000f;
                clip.loop = sound.isLoop;
                // The volume is scaled by 50: 0.6 gives 30 and 1.0 gives 50.
                clip.soundVolume = Math.round(sound.volume * 50);
                fxSounds.add(clip);
            }
        }
        project.setMusicList(music);
        project.setVoiceList(voices);
        project.setFxSoundList(fxSounds);
        return project;
    }

    /**
     * getTimeline, getMediaState, getMediaProject, getModel and getRenderer all return the same
     * timeline object, which is null before setMediaDatabase runs.
     */
    public TimelineProject getTimeline() {
        return timeline;
    }

    public TimelineProject getMediaState() {
        return timeline;
    }

    public TimelineProject getMediaProject() {
        return timeline;
    }

    public TimelineProject getModel() {
        return timeline;
    }

    public TimelineProject getRenderer() {
        return timeline;
    }

    public VideoPlayer getPlayer() {
        return player;
    }

    // ---- the player's track

    /**
     * Lays the timeline on the player's track: a transition node for each transition and a clip
     * node for each clip, with its filter; then a canvas node for each sticker and text (a plain
     * text as a sticker of its own image, and so the theme's title over the first clip and its
     * closing text over the last while their flags are set, each the image of its TextOverlay,
     * centred at its size).
     * The player's clock goes to renderTime seconds unless keepTime.
     */
    public void prepareClips(boolean keepTime, int renderTime) {
        // With no player or no timeline, nothing is laid and no message is sent.
        if (player == null || timeline == null) {
            return;
        }
        VideoTrack track = player.getTrack();
        // Every call lays the whole track anew, so nothing from an earlier layout survives.
        track.clearAll();
        ArrayList<MediaClip2> clips = timeline.getClipList();
        MediaPin[] clipPins = new MediaPin[clips.size()];
        for (int i = 0; i < clips.size(); i++) {
            // In camera preview, every clip's type is changed to Camera in the timeline itself, so
            // the change remains after this call returns.
            if (player.isCameraPreview()) {
                clips.get(i).type = MediaType.Camera;
            }
            // All pins are made first because a transition needs the pin of the clip before it.
            clipPins[i] = pins.createFromFile(clips.get(i));
        }
        for (int i = 0; i < clips.size(); i++) {
            MediaClip2 clip = clips.get(i);
            if (clip.hasEffect) {
                boolean first = i == 0;
                FxNode node = new FxNode(1, FxManager.mapFxIndex(clip.effectID), clip.gVideoEffectStartTime, clip.gVideoEffectEndTime);
                node.setConfig(FxManager.getFx(context, clip.effectID));
                // For clip 0 the outgoing side is null. Otherwise the previous clip's pin and clip
                // go out while this clip's come in.
                node.setClips(first ? null : clipPins[i - 1], first ? null : clips.get(i - 1), clipPins[i], clip);
                track.addNode(node);
            }
        }
        for (int i = 0; i < clips.size(); i++) {
            MediaClip2 clip = clips.get(i);
            // Every clip gets a node, filtered or not; a clip without a filter gets no config,
            // only its pin and span.
            FxNode node = new FxNode(0, FxManager.mapFxIndex(clip.fiterEffectID), clip.gVideoClipStartTime, clip.gVideoClipEndTime);
            if (clip.hasFiterEffect) {
                node.setConfig(FxManager.getFx(context, clip.fiterEffectID));
            }
            node.setClips(clipPins[i], clip, null, null);
            track.addNode(node);
        }
        // Overlays need the project itself, so they are skipped when no database was given.
        if (mediaDatabase != null) {
            addStickers(track, mediaDatabase.getStickerList(), 20, null, 0);
            addStickers(track, mediaDatabase.getGifStickerList(), 5, "gif", 0);
            addStickers(track, mediaDatabase.getDrawStickerList(), 48, null, 1);
            addStickers(track, mediaDatabase.getWaterMarkStickerList(), 21, null, 0);
            ArrayList<FxStickerEntity> plainTexts = new ArrayList<FxStickerEntity>();
            for (TextEntity text : mediaDatabase.getTextList()) {
                // Texts in mode 1 become subtitle effects drawn from their own files. Every other
                // text is drawn to a picture and laid as a sticker.
                if (text.effectMode != 1) {
                    plainTexts.add(plainTextSticker(text));
                } else {
                    // Positions move from the view the text was placed in to the screen. On a
                    // 1080-wide screen with a 540-wide view, sx is 2, so offset_x 100 becomes 200.
                    float sx = FxManager.screenWidth / text.textModifyViewWidth;
                    SubtitleFx fx = new SubtitleFx(FxManager.screenWidth, FxManager.screenHeight);
                    fx.setParameter("u3dPath", text.subtitleU3dPath);
                    fx.setParameter("textPosX", String.valueOf(text.offset_x * sx));
                    // The y offset is scaled by the height ratio, while x and the scale both use
                    // the width ratio.
                    fx.setParameter("textPosY", String.valueOf(text.offset_y * FxManager.screenHeight / text.textModifyViewHeight));
                    fx.setParameter("rotation", String.valueOf(text.textRotation));
                    fx.setParameter("scale", String.valueOf(text.subtitleScale * sx));
                    fx.setParameter("isFadeShow", String.valueOf(text.subtitleIsFadeShow));
                    fx.setParameter("startTime", String.valueOf(text.startTime));
                    fx.setParameter("editorTime", String.valueOf(text.subtitleEditorTime));
                    // BitmapFactory.decodeFile returns null when the file is missing or cannot be
                    // decoded.
                    fx.subtitleBitmap = BitmapFactory.decodeFile(StoragePaths.getSubtitleFolder() + text.subtitleTextPath);
                    FxNode node = new FxNode(FxManager.mapFxIndex(47), FxManager.mapFxIndex(47), text.startTime, text.endTime);
                    node.originX = text.offset_x;
                    node.originY = text.offset_y;
                    node.originZ = text.TextId;
                    node.setConfig(fx);
                    track.addCanvasNode(node);
                }
            }
            ThemeEntity theme = mediaDatabase.getFxThemeU3DEntity();
            // The checks on theme and on clips come first in the condition, so the first and last
            // clips exist whenever a title is placed.
            for (int i = 0; theme != null && !clips.isEmpty() && i < theme.u3dThemeEffectArr.size(); i++) {
                TextConfig cfg = theme.u3dThemeEffectArr.get(i);
                // Type 3 with clipStartFlag takes the first clip, and type 4 with clipEndFlag
                // takes the last. Any other entry gets no clip and is skipped.
                MediaClip2 clip = cfg.type == 3 && theme.clipStartFlag ? clips.get(0)
                        : cfg.type == 4 && theme.clipEndFlag ? clips.get(clips.size() - 1) : null;
                TextOverlay overlay = clip == null ? null : TextOverlay.update(null, cfg, null);
                if (overlay != null && overlay.bitmap != null) {
                    FxStickerEntity s = new FxStickerEntity();
                    s.path = overlay.path;
                    // Centred on the screen and placed in a view the size of the screen, so
                    // addStickers scales it by 1.
                    s.stickerPosX = FxManager.screenWidth / 2f;
                    s.stickerPosY = FxManager.screenHeight / 2f;
                    s.stickerWidth = overlay.bitmap.getWidth();
                    s.stickerHeight = overlay.bitmap.getHeight();
                    s.stickerModifyViewWidth = FxManager.screenWidth;
                    s.stickerModifyViewHeight = FxManager.screenHeight;
                    s.startTime = clip.gVideoClipStartTime;
                    s.endTime = clip.gVideoClipEndTime;
                    plainTexts.add(s);
                }
            }
            // Plain texts and theme titles share the sticker slot and are added after all other
            // overlays.
            addStickers(track, plainTexts, 20, null, 0);
            // Sorted once, after every canvas node is in.
            track.sortCanvasNodes();
        }
        // With keepTime the clock stays where it was, so a rebuild while editing does not move the
        // playhead.
        if (!keepTime) {
            player.setRenderTime(renderTime);
        }
        if (handler != null) {
            handler.sendMessage(Message.obtain(handler, MSG_TOTAL, timeline.getTotalDuration()));
        }
        // An export on this player is announced only once the whole track is laid.
        if (player.isExporting()) {
            exporting = true;
            if (handler != null) {
                handler.sendEmptyMessage(MSG_EXPORT_READY);
            }
        }
    }

    /**
     * Each sticker of a list becomes a canvas node of the slot of the sticker effect fxId (getFx's
     * 20, 5, 48, 21), over its span, with its own StickerEffect: its image (a GIF plays, a doodle's
     * edge is smoothed), box, rotation and dragged path, moved from the view it was placed in to
     * the screen.
     */
    void addStickers(VideoTrack track, ArrayList<FxStickerEntity> stickers, int fxId, String type, int doodle) {
        for (FxStickerEntity s : stickers) {
            // The scale factors come from each sticker's own view. A 540 by 960 view on a 1080 by
            // 1920 screen gives 2 and 2, so posX 100 becomes 200 and a width of 50 becomes 100.
            float sx = FxManager.screenWidth / s.stickerModifyViewWidth;
            float sy = FxManager.screenHeight / s.stickerModifyViewHeight;
            StringBuilder move = new StringBuilder();
            for (FxMoveDragEntity m : s.moveDragList) {
                // The dragged path is written as start_end_x_y entries joined by commas, in list
                // order, with the positions scaled. An empty list gives an empty string.
                move.append(move.length() > 0 ? "," : "").append(m.startTime).append('_').append(m.endTime)
                        .append('_').append(m.posX * sx).append('_').append(m.posY * sy);
            }
            StickerEffect fx = new StickerEffect(FxManager.screenWidth, FxManager.screenHeight);
            fx.setParameter("stickerName", s.resName);
            fx.setParameter("stickerPath", s.path);
            fx.setParameter("stickerResId", String.valueOf(s.resId));
            fx.setParameter("stickerType", type);
            fx.setParameter("doodleOrNot", String.valueOf(doodle));
            fx.setParameter("stickerPosX", String.valueOf(s.stickerPosX * sx));
            fx.setParameter("stickerPosY", String.valueOf(s.stickerPosY * sy));
            fx.setParameter("stickerWidth", String.valueOf(s.stickerWidth * sx));
            fx.setParameter("stickerHeight", String.valueOf(s.stickerHeight * sy));
            fx.setParameter("stickerRotation", String.valueOf(s.stickerRotation));
            fx.setParameter("stickerMoveStr", move.toString());
            fx.setParameter("stickerStartTime", String.valueOf(s.startTime));
            fx.setParameter("stickerEndTime", String.valueOf(s.endTime));
            fx.setParameter("end", "");
            FxNode node = new FxNode(FxManager.mapFxIndex(fxId), FxManager.mapFxIndex(fxId), s.startTime, s.endTime);
            node.setConfig(fx);
            track.addCanvasNode(node);
        }
    }

    /**
     * A plain text as a sticker: its title in its colour, size and font, bold, italic (with room
     * for the slant) and shadowed as the text screen draws a styled text, lines aligned by its
     * alignment (1 start, 3 end, else centred; RTL swaps start and end), drawn into a PNG of the
     * subtitle folder named by those (an unchanged text is drawn once), at its centre and turn
     * (the token's, which a sticker keeps the other way round) and dragged path, over its span, in
     * the view it was placed in.
     */
    FxStickerEntity plainTextSticker(TextEntity text) {
        TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
        paint.setColor(text.color);
        paint.setTextSize(text.size);
        paint.setTypeface(VideoEditorApplication.getTypeface(text.font_type));
        paint.setFakeBoldText(text.isBold);
        if (text.isSkew) {
            // A negative skew leans the glyphs to the right, which gives the italic look.
            paint.setTextSkewX(-0.25f);
        }
        if (text.isShadow) {
            // The shadow radius grows with the size: size 50 gives 3 and size 100 gives 6, centred
            // under the text.
            paint.setShadowLayer(text.size / 50.0f * 3, 0, 0, Color.parseColor("#7f000000"));
        }
        Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
        // Alignment 1 gives ALIGN_NORMAL left to right and ALIGN_OPPOSITE in RTL, and alignment 3
        // gives the reverse. Any other value stays centred.
        if (text.subtitleTextAlign == 1 || text.subtitleTextAlign == 3) {
            align = (text.subtitleTextAlign == 1) != ConfigTextActivity.isRtl ? Layout.Alignment.ALIGN_NORMAL : Layout.Alignment.ALIGN_OPPOSITE;
        }
        // The layout is as wide as the widest line plus one, rounded up, so lines break only where
        // the title has line breaks.
        StaticLayout layout = new StaticLayout(text.title, paint, (int) Math.ceil(StaticLayout.getDesiredWidth(text.title, paint)) + 1,
                align, 1.0f, 0.0f, false);
        Rect h = new Rect();
        // For a skewed text, the width of an "h" at this paint is added so the slanted right edge
        // is not cut off.
        paint.getTextBounds("h", 0, 1, h);
        int width = layout.getWidth() + (text.isSkew ? h.width() : 0);
        FxStickerEntity s = new FxStickerEntity();
        // The file name is an MD5 of the title and every style value that changes the picture, so
        // equal texts share one file. Position, turn and span are left out because they do not
        // change the picture.
        s.path = StoragePaths.getSubtitleFolder() + Md5Util.md5(text.title + text.color + text.size + text.font_type
                + text.isBold + text.isSkew + text.isShadow + align) + ".png";
        if (!new File(s.path).exists()) {
            // The height is at least 1 because Bitmap.createBitmap throws for a height of zero.
            Bitmap bitmap = Bitmap.createBitmap(width, Math.max(1, layout.getHeight()), Bitmap.Config.ARGB_8888);
            layout.draw(new Canvas(bitmap));
            // The folder is created before the save so the PNG has a place to go.
            FileUtil.createDirectory(StoragePaths.getSubtitleFolder());
            BitmapUtils.saveBitmap(s.path, bitmap);
        }
        s.stickerPosX = text.offset_x;
        s.stickerPosY = text.offset_y;
        s.stickerWidth = width;
        s.stickerHeight = layout.getHeight();
        s.stickerRotation = -text.rotate_init;
        s.stickerModifyViewWidth = text.textModifyViewWidth;
        s.stickerModifyViewHeight = text.textModifyViewHeight;
        // The sticker shares the text's drag list object rather than a copy of it.
        s.moveDragList = text.moveDragList;
        s.startTime = text.startTime;
        s.endTime = text.endTime;
        return s;
    }

    /**
     * prepare, initPlayback, rebuild, rebuildClips, rebuildClipsAndSave, reset, refresh(boolean,
     * int) and setEditMode all run prepareClips with the keepTime and renderTime they are given.
     */
    public void prepare(boolean keepTime, int renderTime) {
        prepareClips(keepTime, renderTime);
    }

    public void initPlayback(boolean keepTime, int renderTime) {
        prepareClips(keepTime, renderTime);
    }

    public void rebuild(boolean keepTime, int renderTime) {
        prepareClips(keepTime, renderTime);
    }

    public void rebuildClips(boolean keepTime, int renderTime) {
        prepareClips(keepTime, renderTime);
    }

    public void rebuildClipsAndSave(boolean keepTime, int renderTime, boolean save) {
        prepareClips(keepTime, renderTime);
    }

    public void reset(boolean keepTime, int renderTime) {
        prepareClips(keepTime, renderTime);
    }

    public void refresh(boolean keepTime, int renderTime) {
        prepareClips(keepTime, renderTime);
    }

    public void setEditMode(boolean keepTime, int renderTime) {
        prepareClips(keepTime, renderTime);
    }

    /**
     * Effects, stickers and sounds live in the project: the timeline is built again from it.
     */
    public void refreshFx(MediaDatabase database, int fxId, boolean added) {
        // refreshFx, refreshAllFx, refreshStickers and applyBackground all rebuild the timeline
        // and lay the track again, keeping the clock where it is.
        setMediaDatabase(database);
        prepareClips(true, 0);
    }

    public void refreshAllFx(MediaDatabase database) {
        setMediaDatabase(database);
        prepareClips(true, 0);
    }

    public void refreshStickers(MediaDatabase database) {
        setMediaDatabase(database);
        prepareClips(true, 0);
    }

    public void applyBackground(MediaDatabase database) {
        setMediaDatabase(database);
        prepareClips(true, 0);
    }

    /**
     * Sounds live in the timeline's lists, so only the timeline is rebuilt and the track is not
     * laid again. updateAudio and applyMusic do the same job.
     */
    public void updateSound(MediaDatabase database) {
        setMediaDatabase(database);
    }

    public void updateAudio(MediaDatabase database) {
        updateSound(database);
    }

    public void applyMusic(MediaDatabase database) {
        updateSound(database);
    }

    /**
     * A theme applied or its titles edited (the editor's message 47, off the main thread): the
     * timeline is laid again, and message 54 (mode 0) ends the reload, so the editor hides its
     * loading dialog and offers the theme's titles for editing.
     */
    public void applyMusicAsync(MediaDatabase database) {
        setMediaDatabase(database);
        prepareClips(true, 0);
        if (handler != null) {
            // Sent after prepareClips, so on the same handler it arrives after MSG_TOTAL and any
            // MSG_EXPORT_READY.
            handler.sendMessage(Message.obtain(handler, MSG_RELOADED, 0));
        }
    }

    // ---- clips and times

    /**
     * The index of the clip playing at the time: the last clip whose start is at or before it,
     * 0 before the first. -1 when there are no clips.
     */
    public int getClipIndex(float time) {
        if (timeline == null || timeline.getClipList() == null || timeline.getClipList().isEmpty()) {
            return -1;
        }
        ArrayList<MediaClip2> clips = timeline.getClipList();
        int index = 0;
        // The scan does not stop early, so the answer is the last clip that qualifies. With starts
        // 0, 4 and 9, time 5 gives 1, time 9 gives 2 and time -1 gives 0.
        for (int i = 0; i < clips.size(); i++) {
            if (clips.get(i).gVideoClipStartTime <= time) {
                index = i;
            }
        }
        return index;
    }

    /**
     * getClipIndexByTime and clipIndexAt are the same lookup.
     */
    public int getClipIndexByTime(float time) {
        return getClipIndex(time);
    }

    public Integer clipIndexAt(float time) {
        return getClipIndex(time);
    }

    public MediaClip2 getClip(int index) {
        // Null for a missing timeline or an index outside the list.
        if (timeline == null || index < 0 || index >= timeline.getClipList().size()) {
            return null;
        }
        return timeline.getClipList().get(index);
    }

    public MediaClip2 getClipAt(int index) {
        return getClip(index);
    }

    public float getClipStartTime(int index) {
        MediaClip2 clip = getClip(index);
        // An invalid index reads as 0, so seeking to it goes to the start of the timeline.
        return clip == null ? 0 : clip.gVideoClipStartTime;
    }

    /**
     * getClipOffset, getClipTime and getClipRenderTime all give the clip's start time.
     */
    public float getClipOffset(int index) {
        return getClipStartTime(index);
    }

    public float getClipTime(int index) {
        return getClipStartTime(index);
    }

    /**
     * A null Integer throws when it is unboxed for getClipStartTime.
     */
    public float getClipRenderTime(Integer index) {
        return getClipStartTime(index);
    }

    /**
     * Moves the clock to the start of the clip.
     */
    public void seekToClip(int index, boolean pause) {
        if (player != null) {
            // Pauses before moving the clock when asked; with no player, nothing happens.
            if (pause) {
                player.pause();
            }
            player.setRenderTime(getClipStartTime(index));
        }
    }

    public void updateClip(Integer index, boolean seek) {
        // Without seek, the call changes nothing.
        if (seek) {
            seekToClip(index, false);
        }
    }

    public void selectClip(Integer index, boolean seek) {
        clipSelected = true;
        updateClip(index, seek);
    }

    /**
     * setClipSelected and setClipClicked set the same flag. setTimeChanged and setTimeUpdated
     * share one flag, as do setRefreshing, setRefreshEnabled and setUpdating.
     */
    public void setClipSelected(boolean selected) {
        clipSelected = selected;
    }

    public void setClipClicked(boolean clicked) {
        clipSelected = clicked;
    }

    public void setTimeChanged(boolean changed) {
        timeChanged = changed;
    }

    public void setTimeUpdated(boolean changed) {
        timeChanged = changed;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public void setRefreshEnabled(boolean enabled) {
        refreshing = enabled;
    }

    public void setUpdating(boolean updating) {
        refreshing = updating;
    }

    public void setPlayState(int state) {
        // Kept here and passed on to the player when there is one.
        playState = state;
        if (player != null) {
            player.setPlayState(state);
        }
    }

    // ---- export

    public void setExportSize(int width, int height) {
        exportWidth = width;
        exportHeight = height;
    }

    /**
     * Lays the timeline on the track of the player in export mode from the start; the export
     * screen then gets MSG_EXPORT_READY and runs the player's Output (VideoPlayer.beginOutput).
     */
    public void startExport(boolean keepTime, int renderTime) {
        // keepTime is false, so the export is laid from time 0. MSG_EXPORT_READY follows only when
        // the player already reports that it is exporting.
        prepareClips(false, 0);
    }

    // ---- RenderProcess

    @Override
    public void onSurfaceCreated() {
    }

    @Override
    public void onRender(float time) {
        float total = timeline == null ? 0 : timeline.getTotalDuration();
        // The abort test comes first and clears the flag, so one aborted export sends MSG_STOP
        // once, at the frame it reached.
        if (exporting && VideoEncoder.isAborted() && player != null) {
            exporting = false;
            player.pause();
            send(MSG_STOP, time, total);
        } else if (player != null && player.isPlaying() && total > 0 && time >= total) {
            player.pause();
            player.setRenderTime(total);
            send(MSG_STOP, total, total);
        }
    }

    @Override
    public void onRendered(float time) {
        float total = timeline == null ? 0 : timeline.getTotalDuration();
        // The total is read again for each frame, so a rebuilt timeline's new length shows in the
        // next message.
        send(MSG_TIME, time, total);
    }

    void send(int what, float time, float total) {
        // Without a handler, nothing is reported.
        if (handler == null) {
            return;
        }
        // Message.obtain takes a message from the shared pool; the times go in the data Bundle,
        // not in obj.
        Message msg = Message.obtain(handler, what);
        Bundle b = new Bundle();
        b.putFloat("cur_time", time);
        b.putFloat("total_time", total);
        msg.setData(b);
        handler.sendMessage(msg);
    }
}
