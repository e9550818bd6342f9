/*
 * Holds the whole project as one serializable object and keeps its lists in order. Clips are added
 * only after their file is read, kept so that index equals position, and slotted in before a
 * closing theme clip. Each overlay list hands out ids and sort values so that a new or raised item
 * sorts on top. The timeline length is the clips' own time plus the transitions into picture
 * clips, and camera sounds are laid out against that same sum. A caller that reorders clipArray by
 * hand must call updateIndex afterwards, and must call addCameraClipAudio again after clips or
 * transitions change.
 */
package org.dradelor.videoeditor.database;

import android.graphics.BitmapFactory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import com.xvideostudio.videoeditor.activity.Tools;

import common.text.util.TextBoundsMeasurer;

import media.video.music.slideshow.effect.bean.MediaClipBean;
import media.video.music.slideshow.effect.model.FilterEffect;
import media.video.music.slideshow.effect.model.FxEntity;
import media.video.music.slideshow.effect.model.FxSoundEntity;
import media.video.music.slideshow.effect.model.ThemeEntity;

/**
 * The project every editor screen reads and writes: the clips in order, the music, voice-over,
 * texts, stickers, GIF stickers, doodles, watermarks and effects on top of them, the theme, and
 * the output settings. Times on the timeline are ms unless a name says seconds. It travels
 * between screens as the Intent extra "serializableImgData" and is saved in drafts as JSON.
 */
public class MediaDatabase implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Most clips a project takes.
     */
    public static final int MAX_CLIP_COUNT = 100;

    /**
     * Least free time (ms) a new item on the timeline needs.
     */
    public static final int MIN_SPACE_MSEC = 500;

    /**
     * Only the file extension decides the kind. It is matched lower-cased against these lists, so
     * a file whose extension is in neither list is refused with code 3 whatever its content.
     */
    private static final String[] VIDEO_EXTENSIONS = {"mp4", "3gp", "3g2", "m4v", "mov", "mkv", "avi",
            "flv", "wmv", "webm", "ts", "mpg", "mpeg"};
    private static final String[] IMAGE_EXTENSIONS = {"jpg", "jpeg", "png", "bmp", "webp", "gif"};

    public String projectPath;
    public String projectName;

    /**
     * The list order is the timeline order, and each clip's index must equal its position;
     * updateIndex keeps that true.
     */
    private ArrayList<MediaClip> clipArray = new ArrayList<MediaClip>();
    /**
     * This index is not bounds-checked when set; getCurrentClip returns null when it falls outside
     * the list.
     */
    private int currentClipIndex = 0;

    /**
     * Music tracks stay sorted by gVideoStartTime when they are added through addSoundEntity, but
     * setSoundList takes the caller's list as it is.
     */
    private ArrayList<SoundEntity> soundList = new ArrayList<SoundEntity>();
    private ArrayList<SoundEntity> voiceList = new ArrayList<SoundEntity>();
    private ArrayList<TextEntity> textList = new ArrayList<TextEntity>();
    /**
     * Each sticker list hands out its own ids and sort values, so the same id can appear in two
     * different lists.
     */
    private ArrayList<FxStickerEntity> stickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> gifStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> drawStickerList = new ArrayList<FxStickerEntity>();
    private ArrayList<FxStickerEntity> waterMarkStickerList = new ArrayList<FxStickerEntity>();
    /**
     * addFxU3DEntity keeps this list in start order, but updateFxSort moves a raised effect to the
     * end.
     */
    private ArrayList<FxEntity> fxU3DEntityList = new ArrayList<FxEntity>();

    private ThemeEntity fxThemeU3DEntity;
    public FxTitleEntity titleEntity;
    public String themeTitle;
    public String themeTail;

    /**
     * Next text id and next text sort order; ConfigTextActivity advances both.
     */
    public int textCount = 1;
    public int textSort = 1;

    /**
     * Last effect id given out and next effect sort order; FxTimelineView advances both.
     */
    public int fxCount = 0;
    public int fxSort = 1;

    /**
     * Both start at -1; this class only stores them for callers.
     */
    private int FX_CURRENT_VALUES = -1;
    private int TR_CURRENT_VALUES = -1;
    private int mFilterMode = 0;
    private int convertType = 0;
    private int outputQuality = 1;
    /**
     * Both stay 0 until setOutputWidthHeight sets them.
     */
    private int outputWidth;
    private int outputHeight;
    public int transPosition;

    /**
     * Output shape: -1 follows the clips, 0 wide, 1 square, 2 vertical.
     */
    public int videoMode = -1;
    public boolean squareModeEnabled;
    public int background_color;
    public String load_type;
    public int durationBatchType;
    public boolean isUpDurtion;

    public boolean isVideosMute;
    public boolean isVideosMuteExceptSoundArea;
    public boolean isVideosMuteAdjustVolume;
    public boolean isCameraAudio;
    public boolean isSWEncodeMode;
    public boolean isSWDecodeMode;

    public boolean isDraft;
    /**
     * A draft's export: 0 not finished, 1 done, -1 cancelled.
     */
    public int isDraftExportSuccessful;
    public boolean isComplete;
    public boolean isExecution;
    public boolean isEditorClip;
    public boolean isEditorClipUI;

    /**
     * The music kept for the project's first sound while screens rebuild the list.
     */
    public SoundEntity f_music;

    public MediaDatabase() {
    }

    public MediaDatabase(String projectPath, String projectName) {
        this.projectPath = projectPath;
        this.projectName = projectName;
    }

    // ---------------------------------------------------------------- clips

    public ArrayList<MediaClip> getClipArray() {
        return clipArray;
    }

    /**
     * Takes the caller's list itself, not a copy, and renumbers its clips, so the caller's
     * MediaClip objects get new index values.
     */
    public void setClipArray(ArrayList<MediaClip> clipArray) {
        this.clipArray = clipArray;
        updateIndex();
    }

    public MediaClip getClip(int index) {
        // A null list or an out-of-range index gives null rather than an exception, so
        // getCurrentClip returns null when currentClipIndex is stale.
        if (clipArray == null || index < 0 || index >= clipArray.size()) {
            return null;
        }
        return clipArray.get(index);
    }

    public void setCurrentClip(int index) {
        currentClipIndex = index;
    }

    public MediaClip getCurrentClip() {
        return getClip(currentClipIndex);
    }

    public int getCurrentClipIndex() {
        return currentClipIndex;
    }

    /**
     * Numbers the clips in their list order.
     */
    public void updateIndex() {
        // The list is null only after setClipArray(null); in that case there is nothing to number.
        if (clipArray == null) {
            return;
        }
        for (int i = 0; i < clipArray.size(); i++) {
            clipArray.get(i).index = i;
        }
    }

    /**
     * Takes pictures or videos, puts the clip before a closing theme clip, and returns the codes
     * of the three-argument form.
     */
    public int addClip(String path) {
        return addClip(path, "image/video", true);
    }

    /**
     * Adds a clip of the given kind (1 is a drawn clip) at the end.
     */
    public int addClip(String path, int clipType) {
        // Passing 0 existing clips means only this project's own count is held to MAX_CLIP_COUNT.
        return addClip(path, 0, clipType);
    }

    /**
     * Adds a clip made in another screen; existingClips counts the clips the editor already
     * holds, so that the whole project stays within MAX_CLIP_COUNT.
     */
    public int addClip(String path, int existingClips, int clipType) {
        // For example, 60 clips held elsewhere plus 40 here reach 100, so code 4 comes back before
        // the file is read.
        if (existingClips + clipArray.size() >= MAX_CLIP_COUNT) {
            return 4;
        }
        MediaClip clip = new MediaClip(path, null);
        // Both kinds are accepted. clipType is set only after the file reads well, and the clip
        // always goes before a closing theme clip.
        int result = readMedia(clip, "image/video");
        if (result != 0) {
            return result;
        }
        clip.clipType = clipType;
        appendClip(clip, true);
        return 0;
    }

    /**
     * Adds the file at path as a new clip. loadType "image" takes only pictures, "video" only
     * videos, anything else both. Before a closing theme clip when beforeAppendClip is set.
     *
     * @return 0 when added; 2 when the file cannot be read; 3 when its format is not one the
     * editor opens; 4 when the project is full; 5 when the file is not of the asked kind
     */
    public int addClip(String path, String loadType, boolean beforeAppendClip) {
        // The limit is checked first, so a full project answers 4 even when the file is missing.
        if (clipArray.size() >= MAX_CLIP_COUNT) {
            return 4;
        }
        MediaClip clip = new MediaClip(path, null);
        int result = readMedia(clip, loadType);
        if (result != 0) {
            return result;
        }
        appendClip(clip, beforeAppendClip);
        return 0;
    }

    /**
     * Adds the file as a clip and hands it back, or null when it cannot be added.
     */
    public MediaClip addClipEntity(String path) {
        MediaClip clip = new MediaClip(path, null);
        // Every failure code becomes null here; because of the short-circuit, a full project never
        // touches the file.
        if (clipArray.size() >= MAX_CLIP_COUNT || readMedia(clip, "image/video") != 0) {
            return null;
        }
        appendClip(clip, true);
        return clip;
    }

    private void appendClip(MediaClip clip, boolean beforeAppendClip) {
        int position = clipArray.size();
        // The clip goes one place earlier only when the last clip is a theme clip and at least two
        // clips exist. For example, [a, b, end] gives [a, b, new, end]. A lone theme clip [end] is
        // not stepped over, so the new clip follows it.
        if (beforeAppendClip && position > 0 && clipArray.get(position - 1).isAppendClip && position > 1) {
            position--;
        }
        clipArray.add(position, clip);
        // Renumbers every clip, because the insertion can shift the closing clip.
        updateIndex();
    }

    private static String extensionOf(String path) {
        // Takes the text after the last dot, lower-cased with Locale.US so that the match does not
        // depend on the device language; in a Turkish locale, AVI would otherwise lower-case to a
        // dotless i. A path with no dot yields an empty extension, which neither list holds.
        int dot = path.lastIndexOf('.');
        return dot < 0 ? "" : path.substring(dot + 1).toLowerCase(Locale.US);
    }

    private static boolean contains(String[] names, String name) {
        // The match is exact and case-sensitive; callers pass the extension already lower-cased.
        for (String n : names) {
            if (n.equals(name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Fills the clip's type, size, rotation and duration from its file.
     */
    private static int readMedia(MediaClip clip, String loadType) {
        // The checks run cheapest first: the file exists (2), its extension is known (3), it is
        // the asked kind (5). Only then come the costlier probe or header decode, which can still
        // answer 2.
        if (clip.path == null || !new File(clip.path).isFile()) {
            return 2;
        }
        String ext = extensionOf(clip.path);
        boolean isVideo = contains(VIDEO_EXTENSIONS, ext);
        if (!isVideo && !contains(IMAGE_EXTENSIONS, ext)) {
            return 3;
        }
        // For example, a .jpg with loadType video gives 5, while image/video or any other value
        // lets both kinds through.
        if (("image".equals(loadType) && isVideo) || ("video".equals(loadType) && !isVideo)) {
            return 5;
        }
        // From here on the clip's fields are written. A video that then fails the probe already
        // has its size and type set, but every caller drops a clip whose code is not 0.
        clip.fileSize = new File(clip.path).length();
        if (isVideo) {
            clip.mediaType = VideoEditData.VIDEO_TYPE;
            // {shown width, shown height, rotation, duration ms, ...}
            int[] info = Tools.getVideoRealWidthHeight(clip.path);
            // A missing or short probe result, or a duration of 0 or less, counts as unreadable.
            if (info == null || info.length < 4 || info[3] <= 0) {
                return 2;
            }
            clip.video_rotate = info[2];
            // For a quarter turn the probe's first two values are swapped into the source fields,
            // and getWidthReal and getHeightReal swap them back. For example, a probe of 1080,
            // 1920, 90 stores w 1920 and h 1080, which shows 1080 wide again.
            boolean turned = clip.video_rotate % 180 != 0;
            clip.video_w_real = turned ? info[1] : info[0];
            clip.video_h_real = turned ? info[0] : info[1];
            clip.duration = info[3];
            // Both record the probed rotation as the clip's starting state; clearClipZoomValue
            // later resets lastRotation from video_rotate.
            clip.isFFRotation = clip.video_rotate != 0;
            clip.lastRotation = clip.video_rotate;
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // Only the header is decoded. A file the decoder cannot read leaves the size at -1,
            // which the next check treats as unreadable.
            BitmapFactory.decodeFile(clip.path, options);
            if (options.outWidth <= 0 || options.outHeight <= 0) {
                return 2;
            }
            clip.mediaType = VideoEditData.IMAGE_TYPE;
            clip.video_w_real = options.outWidth;
            clip.video_h_real = options.outHeight;
            // Every picture starts at the default length; initThemeU3D may change it later.
            clip.duration = MediaClip.IMAGE_DEFAULT_DURATION;
        }
        return 0;
    }

    /**
     * Counts the clips of the given kinds: "image", "video" or "image/video".
     */
    public int getClipsSize(String type) {
        int count = 0;
        for (MediaClip clip : clipArray) {
            // Theme opening and closing clips are never counted, and a type other than the three
            // names counts nothing.
            if (clip.isAppendClip) {
                continue;
            }
            if (("image".equals(type) && clip.mediaType == VideoEditData.IMAGE_TYPE)
                    || ("video".equals(type) && clip.mediaType == VideoEditData.VIDEO_TYPE)
                    || "image/video".equals(type)) {
                count++;
            }
        }
        return count;
    }

    public boolean hasPicture() {
        for (MediaClip clip : clipArray) {
            // Theme clips do not count as pictures here.
            if (!clip.isAppendClip && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether the video has any sound: added music, voice-over, sound effects, or a video clip's
     * own sound that is not muted.
     */
    public boolean hasAudio() {
        // Sound the user added counts even when the clips are muted; only the clips' own sound
        // depends on isVideosMute.
        if (!soundList.isEmpty() || !voiceList.isEmpty() || !getFxSoundEntityList().isEmpty()) {
            return true;
        }
        if (!isVideosMute) {
            for (MediaClip clip : clipArray) {
                // Any video clip counts, theme clips included, without looking at whether its file
                // has an audio track.
                if (clip.mediaType == VideoEditData.VIDEO_TYPE) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The shape the clips call for and their shown sizes:
     * [0] Integer 0 for none or a mix, 1 all wide, 2 all vertical, 3 all square;
     * [1] ArrayList of MediaClipBean, one a clip;
     * [2] Boolean, whether a clip is at least 1080p.
     */
    public Object[] getClipType() {
        ArrayList<MediaClipBean> beans = new ArrayList<MediaClipBean>();
        boolean wide = false;
        boolean vertical = false;
        boolean square = false;
        boolean is1080p = false;
        // Theme clips take part too, so they also affect the resulting shape.
        for (MediaClip clip : clipArray) {
            MediaClipBean bean = new MediaClipBean();
            bean.width = clip.getWidthReal();
            bean.height = clip.getHeightReal();
            // For example, 1920x1080 is wide (0), 1080x1920 is vertical (1) and 720x720 is square
            // (2). These bean codes differ from the summary codes in [0].
            if (bean.width > bean.height) {
                bean.orientationType = 0;
                wide = true;
            } else if (bean.width < bean.height) {
                bean.orientationType = 1;
                vertical = true;
            } else {
                bean.orientationType = 2;
                square = true;
            }
            // The shorter side decides, so 1080x1920 and 1920x1080 both count as 1080p.
            if (Math.min(bean.width, bean.height) >= 1080) {
                is1080p = true;
            }
            beans.add(bean);
        }
        // Seeing exactly one orientation gives its code; an empty list or any mix leaves 0.
        int type = 0;
        if (wide && !vertical && !square) {
            type = 1;
        } else if (vertical && !wide && !square) {
            type = 2;
        } else if (square && !wide && !vertical) {
            type = 3;
        }
        return new Object[]{type, beans, is1080p};
    }

    /**
     * Restores each clip's placement after the output shape changed.
     */
    public void clearClipZoomValue() {
        for (MediaClip clip : clipArray) {
            // Only lastRotation is reset, back to the probed rotation.
            clip.lastRotation = clip.video_rotate;
        }
    }

    // ---------------------------------------------------------------- durations

    /**
     * The clips' own time, without transitions.
     */
    public int getClipsTotalDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            // Each clip adds its trimmed span if it is a video and its whole duration otherwise,
            // theme clips included.
            total += clip.getClipDuration();
        }
        return total;
    }

    /**
     * The time the transitions into picture clips add: each opens its clip, before the clip's own time.
     */
    public int getTotalTransDuration() {
        int total = 0;
        for (MediaClip clip : clipArray) {
            FxTransEntityNew trans = clip.fxTransEntityNew;
            // Only a picture clip's transition adds time; a video clip's transition adds none. A
            // transition counts when it has a built-in id above 0, or is a downloaded one with a
            // non-empty path.
            if (clip.mediaType == VideoEditData.IMAGE_TYPE && trans != null
                    && (trans.transId > 0 || (trans.effectMode == 1 && trans.effectPath != null && trans.effectPath.length() > 0))) {
                // The transition duration is in seconds: 1.5 adds 1500 ms, and the cast drops
                // fractions of a millisecond.
                total += (int) (trans.duration * 1000.0f);
            }
        }
        return total;
    }

    /**
     * Length of the video: the clips plus their transitions.
     */
    public int getTotalDuration() {
        // For example, pictures of 2000 and 3000 ms, the second opened by a 1 s transition, plus a
        // video trimmed to 4000 ms give 10000.
        return getClipsTotalDuration() + getTotalTransDuration();
    }

    // ---------------------------------------------------------------- filters and transitions

    public int getFX_CURRENT_VALUES() {
        return FX_CURRENT_VALUES;
    }

    public void setFX_CURRENT_VALUES(int value) {
        FX_CURRENT_VALUES = value;
    }

    public int getTR_CURRENT_VALUES() {
        return TR_CURRENT_VALUES;
    }

    public void setTR_CURRENT_VALUES(int value) {
        TR_CURRENT_VALUES = value;
    }

    public void setmFilterMode(int mode) {
        mFilterMode = mode;
    }

    public int getConvertType() {
        return convertType;
    }

    public int getOutputQuality() {
        return outputQuality;
    }

    /**
     * The size the export writes.
     */
    public void setOutputWidthHeight(int width, int height) {
        // Stores the size as given, with no checks.
        outputWidth = width;
        outputHeight = height;
    }

    // ---------------------------------------------------------------- theme

    public ThemeEntity getFxThemeU3DEntity() {
        return fxThemeU3DEntity;
    }

    public void setThemeU3dEntity(ThemeEntity theme) {
        fxThemeU3DEntity = theme;
    }

    /**
     * Whether the theme offers the given output shape (3 square). No theme, or a theme that
     * lists no shapes, offers every one.
     */
    public boolean getIsThemeSupportSize(int size) {
        // For example, a theme that lists only 1 and 2 refuses 3, so square output is not offered
        // with it.
        if (fxThemeU3DEntity == null || fxThemeU3DEntity.supportSize == null) {
            return true;
        }
        for (int s : fxThemeU3DEntity.supportSize) {
            if (s == size) {
                return true;
            }
        }
        return false;
    }

    /**
     * Applies a theme to the clips: its filter goes on every clip that has no filter of its own,
     * and with applyDuration its clip lengths go on the picture clips. A null theme takes the
     * earlier theme's filters off again.
     */
    public void initThemeU3D(ThemeEntity theme, boolean resetFilters, boolean fromImage, boolean applyDuration) {
        fxThemeU3DEntity = theme;
        // Only filters the theme made are taken off, so filters the user chose stay. This runs
        // before the null check, so a null theme with resetFilters set still clears them.
        if (resetFilters) {
            for (MediaClip clip : clipArray) {
                if (clip.fxFilterEntity != null && clip.fxFilterEntity.isTheme) {
                    clip.fxFilterEntity = new FilterEffect();
                }
            }
        }
        if (theme == null) {
            return;
        }
        // A negative filterId means the theme brings no filter. Only clips with no filter or with
        // filterId -1 get the theme's filter, so user filters survive.
        if (theme.filterId >= 0) {
            for (MediaClip clip : clipArray) {
                if (clip.fxFilterEntity == null || clip.fxFilterEntity.filterId == -1) {
                    FilterEffect filter = new FilterEffect();
                    filter.filterId = theme.filterId;
                    filter.isTheme = true;
                    clip.fxFilterEntity = filter;
                }
            }
        }
        if (applyDuration && theme.clipDuration != null && theme.clipDuration.length > 0) {
            int i = 0;
            for (MediaClip clip : clipArray) {
                if (!clip.isAppendClip && clip.mediaType == VideoEditData.IMAGE_TYPE) {
                    // Picture clips take the theme's lengths in turn, and the last length repeats.
                    // For example, 2.0 and 3.5 over three pictures give 2000, 3500 and 3500 ms. A
                    // length of 0 or less leaves that clip as it is but still uses up its slot.
                    float seconds = theme.clipDuration[Math.min(i, theme.clipDuration.length - 1)];
                    if (seconds > 0) {
                        clip.duration = (int) (seconds * 1000);
                    }
                    i++;
                }
            }
        }
    }

    /**
     * Applies the theme's opening and closing title flags to the clips: an opening or closing
     * theme clip whose flag is off is taken out.
     */
    public void initThemeU3DClipTitle(ThemeEntity theme, boolean titleChanged) {
        if (theme == null || clipArray.isEmpty()) {
            return;
        }
        // Only the last clip and then the first are checked, so a theme clip anywhere else stays.
        // A lone theme clip is removed if either flag is off. The flags only remove clips here and
        // never add them.
        if (!theme.clipEndFlag && clipArray.get(clipArray.size() - 1).isAppendClip) {
            clipArray.remove(clipArray.size() - 1);
        }
        if (!theme.clipStartFlag && !clipArray.isEmpty() && clipArray.get(0).isAppendClip) {
            clipArray.remove(0);
        }
        // Renumbers after the removals so that indices match positions again.
        updateIndex();
    }

    /**
     * Starts a project with the built-in default theme (id 1) and the given output shape.
     */
    public void addThemeDefault(boolean applyDuration, int videoMode, String loadType) {
        this.videoMode = videoMode;
        this.load_type = loadType;
        // Only the theme id and music name are set; whether a filter or clip lengths apply depends
        // on ThemeEntity's own defaults. resetFilters is passed as true, so filters from an
        // earlier theme are cleared.
        ThemeEntity theme = new ThemeEntity();
        theme.fxThemeId = 1;
        theme.musicConfig = "music_new_york_love.aac";
        initThemeU3D(theme, true, "image".equals(loadType), applyDuration);
    }

    public FxTitleEntity getTitleEntity() {
        return titleEntity;
    }

    // ---------------------------------------------------------------- music, voice and sound effects

    public ArrayList<SoundEntity> getSoundList() {
        return soundList;
    }

    /**
     * Takes the caller's list as it is, without sorting it.
     */
    public void setSoundList(ArrayList<SoundEntity> soundList) {
        this.soundList = soundList;
    }

    public ArrayList<SoundEntity> getVoiceList() {
        return voiceList;
    }

    public void setVoiceList(ArrayList<SoundEntity> voiceList) {
        this.voiceList = voiceList;
    }

    private static final Comparator<SoundEntity> BY_START = new Comparator<SoundEntity>() {
        @Override
        public int compare(SoundEntity a, SoundEntity b) {
            // Orders by timeline start, and equal starts compare as equal.
            return a.gVideoStartTime < b.gVideoStartTime ? -1 : (a.gVideoStartTime == b.gVideoStartTime ? 0 : 1);
        }
    };

    private static ArrayList<SoundEntity> insertByStart(ArrayList<SoundEntity> list, SoundEntity sound) {
        if (list == null) {
            list = new ArrayList<SoundEntity>();
        }
        int position = 0;
        // Walks past every sound that starts at or before the new one, so the new sound goes after
        // others with the same start. For example, starts 0, 5000, 5000 and a new 5000 give
        // position 3. A null list is replaced by a new one, which callers must store back.
        while (position < list.size() && list.get(position).gVideoStartTime <= sound.gVideoStartTime) {
            position++;
        }
        list.add(position, sound);
        return list;
    }

    /**
     * Adds a music track in its place by start time.
     */
    public void addSoundEntity(SoundEntity sound) {
        // Assigns the result back because insertByStart makes a new list when soundList is null.
        soundList = insertByStart(soundList, sound);
    }

    /**
     * Adds a voice-over in its place by start time.
     */
    public void addVoiceEntity(SoundEntity sound) {
        voiceList = insertByStart(voiceList, sound);
    }

    /**
     * Adds a music track built from its parts.
     */
    public void addClipAudio(String name, String path, int startTime, int endTime, int duration, boolean isLoop,
                             int gVideoStartTime, int gVideoEndTime, boolean isCamera, boolean isTheme) {
        // The volume is fixed at 50, and the timeline end is set after the entity is created.
        SoundEntity sound = SoundEntity.createSoundEntity(name, path, startTime, gVideoStartTime, endTime, duration,
                isLoop, 50);
        sound.gVideoEndTime = gVideoEndTime;
        sound.isCamera = isCamera;
        sound.isTheme = isTheme;
        addSoundEntity(sound);
    }

    /**
     * Puts the sound recorded with each camera clip on the timeline under that clip, in place of
     * the earlier camera sounds.
     */
    public void addCameraClipAudio() {
        if (soundList == null) {
            soundList = new ArrayList<SoundEntity>();
        }
        // Walks backwards so that removals do not shift entries not yet visited. This runs even
        // when camera audio is off, so turning it off clears the old camera sounds.
        for (int i = soundList.size() - 1; i >= 0; i--) {
            if (soundList.get(i).isCamera) {
                soundList.remove(i);
            }
        }
        if (!isCameraAudio) {
            return;
        }
        // Tracks where each clip begins on the timeline, in ms.
        int clipStart = 0;
        for (MediaClip clip : clipArray) {
            int length = clip.getClipDuration();
            if (clip.isCameraClip && clip.videoSound != null && clip.videoSound.path != null) {
                SoundEntity recorded = clip.videoSound;
                SoundEntity sound = SoundEntity.createSoundEntity(recorded.name, recorded.path, recorded.start_time,
                        clipStart, recorded.end_time, recorded.duration, recorded.isLoop, recorded.musicset_video);
                // Each sound spans its clip exactly. For example, a 2000 ms picture with a 0.5 s
                // transition followed by a 3000 ms camera video puts the sound at 2500 to 5500.
                sound.gVideoEndTime = clipStart + length;
                sound.isCamera = true;
                addSoundEntity(sound);
            }
            clipStart += length;
            // A picture clip's transition time is added after the picture, which shifts every
            // later clip.
            if (clip.mediaType == VideoEditData.IMAGE_TYPE && clip.fxTransEntityNew != null
                    && (clip.fxTransEntityNew.transId > 0 || clip.fxTransEntityNew.effectMode == 1)) {
                clipStart += (int) (clip.fxTransEntityNew.duration * 1000.0f);
            }
        }
    }

    /**
     * Brings the camera sounds back in line with the clips after the sound list changed.
     */
    public void upCameraClipAudio() {
        // Rebuilds the camera sounds from scratch, so calling it twice gives the same list.
        addCameraClipAudio();
    }

    /**
     * The sounds that come with the effects on the video.
     */
    public List<FxSoundEntity> getFxSoundEntityList() {
        // Builds a new list on every call, so adding to or removing from it does not change the
        // effects' own arrays, although the sound objects are shared.
        ArrayList<FxSoundEntity> sounds = new ArrayList<FxSoundEntity>();
        if (fxU3DEntityList != null) {
            for (FxEntity fx : fxU3DEntityList) {
                if (fx.u3dFxSoundArr != null) {
                    sounds.addAll(fx.u3dFxSoundArr);
                }
            }
        }
        return sounds;
    }

    private static boolean hasSpace(List<int[]> spans, int msec, int durationMsec) {
        // A spot fits when it lies inside no span and the nearest span starting after it, or else
        // the video's end, is at least MIN_SPACE_MSEC away. Spans are half-open, so an item's end
        // time counts as free. For example, with spans 1000-3000 and 3200-5000 and a 10000 ms
        // video, 3000 has only 200 ms and is refused, 5000 has 5000 ms and is accepted, and 2000
        // lies inside a span and is refused.
        int limit = durationMsec;
        for (int[] span : spans) {
            if (msec >= span[0] && msec < span[1]) {
                return false;
            }
            if (span[0] > msec && span[0] < limit) {
                limit = span[0];
            }
        }
        return limit - msec >= MIN_SPACE_MSEC;
    }

    private static List<int[]> soundSpans(List<SoundEntity> sounds) {
        // A null list gives no spans, so only the video's end limits the spot.
        ArrayList<int[]> spans = new ArrayList<int[]>();
        if (sounds != null) {
            for (SoundEntity s : sounds) {
                spans.add(new int[]{s.gVideoStartTime, s.gVideoEndTime});
            }
        }
        return spans;
    }

    /**
     * Whether a new music track fits at msec: not inside another one, with room before the next
     * one or the end of the video (durationMsec).
     */
    public boolean requestMusicSpace(int msec, int durationMsec) {
        return hasSpace(soundSpans(soundList), msec, durationMsec);
    }

    /**
     * The same check against voice-over spans only, so music and voice never block each other.
     */
    public boolean requestAudioSpace(int msec, int durationMsec) {
        return hasSpace(soundSpans(voiceList), msec, durationMsec);
    }

    public boolean requestFxU3DSpace(int msec, int durationMsec) {
        // The same check against the spans of the effects.
        ArrayList<int[]> spans = new ArrayList<int[]>();
        for (FxEntity fx : fxU3DEntityList) {
            spans.add(new int[]{fx.gVideoStartTime, fx.gVideoEndTime});
        }
        return hasSpace(spans, msec, durationMsec);
    }

    /**
     * Whether an item that may overlap others (text, sticker, doodle) fits at msec: room before
     * the end of the video.
     */
    public boolean requestMultipleSpace(int msec, int durationMsec) {
        // Overlapping items are not checked against each other at all. For example, with a 10000
        // ms video, msec 9600 leaves only 400 ms and is refused.
        return durationMsec - msec >= MIN_SPACE_MSEC;
    }

    // ---------------------------------------------------------------- effects

    public ArrayList<FxEntity> getFxU3DEntityList() {
        return fxU3DEntityList;
    }

    public void setFxU3DEntityList(ArrayList<FxEntity> list) {
        // Takes the caller's list as it is, without sorting it.
        fxU3DEntityList = list;
    }

    /**
     * The effect showing at the given time (seconds), the topmost when several do.
     */
    public FxEntity findFxCell(float seconds) {
        FxEntity found = null;
        for (FxEntity fx : fxU3DEntityList) {
            // Both ends count, so an effect still matches at its end time. When sorts tie, the one
            // earlier in the list is kept.
            if (seconds >= fx.startTime && seconds <= fx.endTime && (found == null || fx.sort > found.sort)) {
                found = fx;
            }
        }
        return found;
    }

    /**
     * Adds an effect before the first one that starts after it, so the list stays in time order.
     */
    public void addFxU3DEntity(FxEntity fx) {
        int index = 0;
        // A new effect goes after effects with the same start. For example, starts 0, 2000, 4000
        // and a new 2000 give index 2.
        while (index < fxU3DEntityList.size() && fxU3DEntityList.get(index).gVideoStartTime <= fx.gVideoStartTime) {
            index++;
        }
        fxU3DEntityList.add(index, fx);
    }

    /**
     * Brings the effect to the top.
     */
    public void updateFxSort(FxEntity fx) {
        // Takes the highest sort in the list plus one, so the effect outranks every other even
        // when fxSort lags behind. It moves to the end only if it is already in the list.
        int top = 0;
        for (FxEntity f : fxU3DEntityList) {
            top = Math.max(top, f.sort);
        }
        fx.sort = top + 1;
        if (fxU3DEntityList.remove(fx)) {
            fxU3DEntityList.add(fx);
        }
    }

    // ---------------------------------------------------------------- texts

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public void setTextList(ArrayList<TextEntity> textList) {
        // Takes the caller's list as it is; textCount and textSort are not adjusted to match it.
        this.textList = textList;
    }

    /**
     * The text showing at the given time (seconds), the topmost when several do.
     */
    public TextEntity findTextByTime(float seconds) {
        TextEntity found = null;
        for (TextEntity text : textList) {
            // The same inclusive-ends rule as findFxCell; times are in seconds, as they are on the
            // text.
            if (seconds >= text.startTime && seconds <= text.endTime && (found == null || text.sort > found.sort)) {
                found = text;
            }
        }
        return found;
    }

    /**
     * Adds a text centred at offsetX, offsetY in a view of viewWidth x viewHeight, shown from
     * startTime to endTime (seconds), with the next text id and sort order. Empty text is refused
     * with null. styleIndex is its alpha and styleVariant its alignment in a text style.
     */
    public TextEntity addText(int effectMode, String title, float size, int rotation, float offsetX, float offsetY,
                              float rotateInit, float startTime, float endTime, String fontType, float viewX,
                              float viewY, int viewWidth, int viewHeight, boolean isBold, boolean isSkew,
                              boolean isShadow, int styleIndex, int styleVariant) {
        // The text is refused before the counters are read, so an empty title uses up no id or
        // sort number.
        if (title == null || title.length() == 0) {
            return null;
        }
        TextEntity text = new TextEntity();
        // Takes the current counters and then advances them, so each text gets a new id; the id
        // field holds the same number as a string.
        text.TextId = textCount++;
        text.id = String.valueOf(text.TextId);
        text.sort = textSort++;
        text.effectMode = effectMode;
        text.title = title;
        text.size = size;
        text.freeTextSize = size;
        text.color = rotation;
        text.rotate_init = rotateInit;
        text.offset_x = offsetX;
        text.offset_y = offsetY;
        text.startTime = startTime;
        text.endTime = endTime;
        // The cast truncates: 1.2345 s gives 1234 ms.
        text.gVideoStartTime = (int) (startTime * 1000);
        text.gVideoEndTime = (int) (endTime * 1000);
        text.font_type = fontType;
        text.textModifyViewWidth = viewWidth;
        text.textModifyViewHeight = viewHeight;
        // The text's box on the preview, which the text screen's token takes as its size.
        int[] bounds = TextBoundsMeasurer.measureText(title, viewWidth, fontType);
        text.text_width = bounds[0];
        text.text_height = bounds[1];
        text.isBold = isBold;
        text.isSkew = isSkew;
        text.isShadow = isShadow;
        text.textAlpha = styleIndex;
        text.subtitleTextAlign = styleVariant;
        textList.add(text);
        return text;
    }

    /**
     * Puts the text in place of the one with its id; a text that is not in the list yet is added.
     */
    public void updateText(TextEntity text) {
        // Matches by TextId and replaces only the first match with the given object.
        for (int i = 0; i < textList.size(); i++) {
            if (textList.get(i).TextId == text.TextId) {
                textList.set(i, text);
                return;
            }
        }
        textList.add(text);
    }

    public void deleteText(TextEntity text) {
        // Removes every match, by identity or by TextId, walking backwards so that removals skip
        // no entries.
        for (int i = textList.size() - 1; i >= 0; i--) {
            if (textList.get(i) == text || textList.get(i).TextId == text.TextId) {
                textList.remove(i);
            }
        }
    }

    /**
     * Brings the text to the top: it gets the next sort order and moves to the end of the list,
     * which is drawn last.
     */
    public void updateTextSort(TextEntity text) {
        // Uses the shared textSort counter, unlike stickers, which take the highest sort in their
        // list.
        text.sort = textSort++;
        if (textList.remove(text)) {
            textList.add(text);
        }
    }

    // ---------------------------------------------------------------- stickers

    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public void setStickerList(ArrayList<FxStickerEntity> list) {
        // Takes the caller's list; later ids and sorts are computed from its contents, so they do
        // not clash with it.
        stickerList = list;
    }

    public ArrayList<FxStickerEntity> getGifStickerList() {
        return gifStickerList;
    }

    public void setGifStickerList(ArrayList<FxStickerEntity> list) {
        gifStickerList = list;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> list) {
        drawStickerList = list;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    /**
     * An id is one above the highest in the list, so deleting the top item lets its id be handed
     * out again. For example, ids 1, 2, 5 give 6, and an empty list gives 1.
     */
    private static int nextId(List<FxStickerEntity> list) {
        int id = 0;
        for (FxStickerEntity s : list) {
            id = Math.max(id, s.id);
        }
        return id + 1;
    }

    /**
     * Draw order follows the same highest-plus-one scheme.
     */
    private static int nextSort(List<FxStickerEntity> list) {
        int sort = 0;
        for (FxStickerEntity s : list) {
            sort = Math.max(sort, s.sort);
        }
        return sort + 1;
    }

    private static FxStickerEntity buildSticker(List<FxStickerEntity> list, String path, int resId, String resName,
                                                float startTime, float endTime, float posX, float posY,
                                                float width, float height, float rotation, int[] border,
                                                int viewWidth, int viewHeight) {
        // Width, height and rotation also become the init values, the state the item was added
        // with.
        FxStickerEntity sticker = new FxStickerEntity();
        sticker.id = nextId(list);
        sticker.sort = nextSort(list);
        sticker.path = path;
        sticker.resId = resId;
        sticker.resName = resName;
        sticker.startTime = startTime;
        sticker.endTime = endTime;
        // Seconds are converted to ms, truncating any fraction of a millisecond.
        sticker.gVideoStartTime = (int) (startTime * 1000);
        sticker.gVideoEndTime = (int) (endTime * 1000);
        sticker.stickerPosX = posX;
        sticker.stickerPosY = posY;
        sticker.stickerWidth = width;
        sticker.stickerHeight = height;
        sticker.stickerInitWidth = width;
        sticker.stickerInitHeight = height;
        sticker.stickerRotation = rotation;
        sticker.stickerInitRotation = rotation;
        // The border array itself is stored, so later changes to the caller's array show up in the
        // entity.
        sticker.border = border;
        sticker.stickerModifyViewWidth = viewWidth;
        sticker.stickerModifyViewHeight = viewHeight;
        list.add(sticker);
        return sticker;
    }

    /**
     * Adds a sticker from an image file (path) or a drawable (resId); times are seconds, the
     * position is its centre in a view of viewWidth x viewHeight.
     */
    public FxStickerEntity addSticker(String path, int resId, String resName, float startTime, float endTime,
                                      int posX, int posY, float width, float height, int rotation, int[] border,
                                      float centerX, float centerY, int viewWidth, int viewHeight) {
        // The int position and rotation are stored in the entity's float fields.
        return buildSticker(stickerList, path, resId, resName, startTime, endTime, posX, posY, width, height,
                rotation, border, viewWidth, viewHeight);
    }

    /**
     * Works like addSticker but in the GIF list, which numbers its ids and sorts on its own.
     */
    public FxStickerEntity addGifSticker(String path, int resId, String resName, float startTime, float endTime,
                                         int posX, int posY, float width, float height, int rotation, int[] border,
                                         float centerX, float centerY, int viewWidth, int viewHeight) {
        return buildSticker(gifStickerList, path, resId, resName, startTime, endTime, posX, posY, width, height,
                rotation, border, viewWidth, viewHeight);
    }

    public FxStickerEntity addWaterMarkSticker(String path, int resId, String resName, float startTime,
                                               float endTime, int posX, int posY, float width, float height,
                                               int rotation, int[] border, float centerX, float centerY,
                                               int viewWidth, int viewHeight) {
        // Watermarks get ids and sorts counted within their own list.
        return buildSticker(waterMarkStickerList, path, resId, resName, startTime, endTime, posX, posY, width,
                height, rotation, border, viewWidth, viewHeight);
    }

    /**
     * Adds a doodle: a drawn image (path) or an emoji (resId, resName).
     */
    public FxStickerEntity addDrawSticker(String path, int resId, String resName, float startTime, float endTime,
                                          int posX, int posY, float width, float height, int rotation, int[] border,
                                          float viewX, float viewY, int viewWidth, int viewHeight) {
        // Doodles likewise get ids and sorts counted within the doodle list.
        return buildSticker(drawStickerList, path, resId, resName, startTime, endTime, posX, posY, width, height,
                rotation, border, viewWidth, viewHeight);
    }

    /**
     * Takes off every watermark of the given name.
     */
    public void deleteWaterMarkSticker(String resName) {
        for (int i = waterMarkStickerList.size() - 1; i >= 0; i--) {
            String name = waterMarkStickerList.get(i).resName;
            // The name match handles null, so a null resName removes the watermarks that have no
            // name; every match is removed.
            if (name == null ? resName == null : name.equals(resName)) {
                waterMarkStickerList.remove(i);
            }
        }
    }

    private static void removeById(List<FxStickerEntity> list, FxStickerEntity sticker) {
        for (int i = list.size() - 1; i >= 0; i--) {
            // Removes every match, by identity or by id. Ids repeat across lists, so only the list
            // passed in is searched.
            if (list.get(i) == sticker || list.get(i).id == sticker.id) {
                list.remove(i);
            }
        }
    }

    private static void replaceById(List<FxStickerEntity> list, FxStickerEntity sticker) {
        for (int i = 0; i < list.size(); i++) {
            // Only the first item with that id is replaced; unlike updateText, an item not in the
            // list is not added.
            if (list.get(i).id == sticker.id) {
                list.set(i, sticker);
                return;
            }
        }
    }

    private static void bringToTop(List<FxStickerEntity> list, FxStickerEntity sticker) {
        // Takes the list's highest sort plus one, counting the item's own sort, so raising the top
        // item still bumps it. Because the entity does not override equals, the item moves to the
        // end only if that same object is in the list.
        sticker.sort = nextSort(list);
        if (list.remove(sticker)) {
            list.add(sticker);
        }
    }

    public void deleteSticker(FxStickerEntity sticker) {
        removeById(stickerList, sticker);
    }

    public void deleteGifSticker(FxStickerEntity sticker) {
        removeById(gifStickerList, sticker);
    }

    public void deleteDrawSticker(FxStickerEntity sticker) {
        removeById(drawStickerList, sticker);
    }

    public void updateStickerEntity(FxStickerEntity sticker) {
        replaceById(stickerList, sticker);
    }

    public void updateGifStickerEntity(FxStickerEntity sticker) {
        replaceById(gifStickerList, sticker);
    }

    public void updateDrawStickerEntity(FxStickerEntity sticker) {
        replaceById(drawStickerList, sticker);
    }

    public void updateStickerSort(FxStickerEntity sticker) {
        bringToTop(stickerList, sticker);
    }

    public void updateGifStickerSort(FxStickerEntity sticker) {
        bringToTop(gifStickerList, sticker);
    }

    public void updateDrawStickerSort(FxStickerEntity sticker) {
        // Raises a doodle within the doodle list only; stickers and GIF stickers keep their own
        // sort values.
        bringToTop(drawStickerList, sticker);
    }
}
