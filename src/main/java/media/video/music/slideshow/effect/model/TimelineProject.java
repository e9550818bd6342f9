/*
 * Holds a whole editing project: lists of clips, texts, effects, stickers, music, voices, sound
 * effects and placed effects, plus a title, a theme, a total duration and display and output
 * sizes. The lists start null and are installed through setters that store the given reference, so
 * the caller and the project share the same list objects. There are two kinds of copy.
 * shallowCopy, which clone also uses, copies only field references, so the lists stay shared;
 * deepCopy round-trips the object graph through Java serialization to give independent lists and
 * entries. The list fields are package-private, so other classes in this package can also read and
 * replace them directly.
 */
package media.video.music.slideshow.effect.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.FxTitleEntity;

import media.video.music.slideshow.effect.tool.LogUtil;

/**
 * @Description 素材、文本、特效等等信息 的bean
 */
public class TimelineProject implements Serializable, Cloneable{

    public static final long serialVersionUID = 1L;

    /**
     * 媒体 List
     */
    ArrayList<MediaClip2> clipList = null; // 媒体列表
    /**
     * 文本 List
     */
    ArrayList<TextEntity> textList = null; // 文本列表
    /**
     * Kept apart from textList; like the other lists it stays null until setSecondTextList is
     * called.
     */
    ArrayList<TextEntity> secondTextList = null;

    /**
     * 特效List
     */
    ArrayList<EffectEntity> effectList = null; // 特效列表
    /**
     * A second effect list separate from effectList; toString dumps both.
     */
    ArrayList<EffectEntity> globalEffectList = null; // 特效列表

    /**
     * This holds plain Objects, so deepCopy succeeds only when every element is itself
     * Serializable. It has no accessors here, so only same-package code reaches it.
     */
    ArrayList<Object> logoList = null;
    ArrayList<FxStickerEntity> stickerList = null; // 贴图列表
    ArrayList<FxStickerEntity> secondStickerList = null;
    /**
     * 涂鸦List
     */
    ArrayList<FxStickerEntity> drawStickerList = null;  //涂鸦业务
    /**
     * 主题List
     */
    ArrayList<FxStickerEntity> themeStickerList = null; // 主题列表
    /**
     * 水印List
     */
    ArrayList<FxStickerEntity> waterMarkStickerList = null;  //水印业务
    /**
     * 音乐List
     */
    ArrayList<MusicClip> musicList = null; // 音乐列表

    /**
     * A second MusicClip list separate from musicList; its setter also logs the list it receives.
     */
    ArrayList<MusicClip> blankMusicList = null;
    /**
     * 录音List
     */
    ArrayList<MusicEntity> voiceList = null;    //录音
    /**
     * Declared as List rather than ArrayList, so deepCopy depends on whichever List implementation
     * the caller installed being Serializable.
     */
    List<FxEntity> fxList = null;
    /**
     * 音效List
     */
    ArrayList<FxSoundClip> fxSoundList = null;

    /**
     * Set to -1 by the constructor; only a getter is exposed, so it changes only through
     * same-package field access.
     */
    int effectId;
    FxTitleEntity title;
    ThemeEntity theme;

    /**
     * Not derived from the lists: it holds whatever setTotalDuration last stored, and is 0 until
     * then.
     */
    float totalDuration;

    //视频区域宽度
    int displayWidth;
    /**
     * The display and output sizes have no accessors here; they keep Java's default 0 unless
     * same-package code sets them, and they appear only in toString.
     */
    int displayHeight;
    /**
     * 输出宽高
     */
    int outputWidth;
    int outputHeight;

    /**
     * These three mute flags are all false until set; nothing in this class reads them.
     */
    public boolean isVideosMute = false;
    public boolean isVideosMuteExceptSoundArea = false;
    public boolean isVideosMuteAdjustVolume = false;



    /**
     * Restates the null and zero defaults and sets effectId to -1; secondTextList keeps its
     * declared null.
     */
    public TimelineProject() {

        clipList = null;
        textList = null;
        effectList = null;
        globalEffectList = null;
        logoList = null;
        stickerList = null;
        secondStickerList = null;
        drawStickerList = null;
        themeStickerList = null;
        waterMarkStickerList = null;
        musicList = null;
        blankMusicList = null;
        voiceList = null;
        fxList = null;
        fxSoundList = null;
        effectId = -1;
        totalDuration = 0;
    }

    /**
     * @Description 浅复制
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to shallowCopy, so this clone does not throw in practice and returns a copy
        // whose list fields point at this project's lists.
        return shallowCopy();
    }

    /**
     * Produces an independent copy by serializing this project into a byte array and reading it
     * back. Every object reachable from the fields (clips, texts, stickers, title, theme, and the
     * list implementations themselves) must be Serializable; otherwise writeObject throws, the
     * stack trace is printed and the method returns null. Callers must handle a null result.
     */
    public TimelineProject deepCopy() {
        LogUtil.info("FxMediaDatabase", "deepCopy begin");
        TimelineProject mb = null;
        try {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            ObjectOutputStream oo = new ObjectOutputStream(bo);
            // The whole graph is written in one call, so an object referenced twice is restored as
            // one shared object in the copy. For example, a TextConfig held both by the theme's
            // list and by a clip's u3dEffectEntityPinP stays a single instance.
            oo.writeObject(this);

            ByteArrayInputStream bi = new ByteArrayInputStream(
                    bo.toByteArray());
            ObjectInputStream oi = new ObjectInputStream(bi);
            Object obj = oi.readObject();

            // The stream holds only the project written above, so the result is a TimelineProject;
            // if the read returns null, mb stays null.
            if (obj != null) {
                LogUtil.info("FxMediaDatabase", "deepCopy end");
                mb = (TimelineProject) obj;
            }
        } catch (Exception e) {
            // Any failure, whether in writing, reading or class lookup, lands here, and the method
            // falls through to return the still-null mb.
            e.printStackTrace();
        }
        return mb;
    }

    /**
     * @Description 浅复制
     */
    public TimelineProject shallowCopy() {
        TimelineProject mdb = null;
        try {
            // Object.clone copies each field's value, so the copy's list fields refer to the same
            // ArrayList objects. A clip added through one project's getClipList() therefore shows
            // up in the other.
            mdb = (TimelineProject) super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen while the class implements Cloneable; if it did, mdb would stay
            // null.
            e.printStackTrace();
        }

        return mdb;
    }

    /**
     * Getters return the live list, not a copy, and return null while it is unset; changes made
     * through the result alter this project and any shallow copies.
     */
    public ArrayList<MediaClip2> getClipList() {
        return clipList;
    }

    public ArrayList<TextEntity> getTextList() {
        return textList;
    }

    public ArrayList<EffectEntity> getEffectList() {
        return effectList;
    }

    public ArrayList<EffectEntity> getGlobalEffectList() {
        return globalEffectList;
    }

    //获取贴图list
    public ArrayList<FxStickerEntity> getStickerList() {
        return stickerList;
    }

    public ArrayList<FxStickerEntity> getSecondStickerList() {
        return secondStickerList;
    }

    public ArrayList<TextEntity> getSecondTextList() {
        return secondTextList;
    }

    public ArrayList<FxStickerEntity> getDrawStickerList() {
        return drawStickerList;
    }

    public ArrayList<FxStickerEntity> getThemeStickerList() {
        return themeStickerList;
    }

    public ArrayList<FxStickerEntity> getWaterMarkStickerList() {
        return waterMarkStickerList;
    }

    public ArrayList<MusicClip> getMusicList() {
        return musicList;
    }

    public ArrayList<MusicClip> getBlankMusicList() {
        return blankMusicList;
    }

    public ArrayList<MusicEntity> getVoiceList() {
        return voiceList;
    }

    public ArrayList<FxSoundClip> getFxSoundList() {
        return fxSoundList;
    }

    public List<FxEntity> getFxList() {
        return fxList;
    }

    /**
     * Setters keep the caller's list object itself, so later edits to that list change this
     * project; passing null makes the matching getter return null.
     */
    public void setFxList(List<FxEntity> fxList) {
        this.fxList = fxList;
    }

    public void setClipList(ArrayList<MediaClip2> clipList) {
        this.clipList = clipList;
    }

    public void setTextList(ArrayList<TextEntity> textList) {
        this.textList = textList;
    }

    public void setEffectList(ArrayList<EffectEntity> effectList) {
        this.effectList = effectList;
    }

    public void setGlobalEffectList(ArrayList<EffectEntity> globalEffectList) {
        this.globalEffectList = globalEffectList;
    }

    public void setStickerList(ArrayList<FxStickerEntity> stickerList) {
        this.stickerList = stickerList;
    }

    public void setSecondStickerList(ArrayList<FxStickerEntity> secondStickerList) {
        this.secondStickerList = secondStickerList;
    }

    public void setSecondTextList(ArrayList<TextEntity> secondTextList) {
        this.secondTextList = secondTextList;
    }

    public void setDrawStickerList(ArrayList<FxStickerEntity> drawStickerList) {
        this.drawStickerList = drawStickerList;
    }

    public void setWaterMarkStickerList(ArrayList<FxStickerEntity> waterMarkStickerList) {
        this.waterMarkStickerList = waterMarkStickerList;
    }

    public void setMusicList(ArrayList<MusicClip> musicList) {
        this.musicList = musicList;
    }

    public void setBlankMusicList(ArrayList<MusicClip> blankMusicList) {
        this.blankMusicList = blankMusicList;
        // Passing null logs "null" and leaves the field set to null.
        LogUtil.info("BLANKMUSIC", String.valueOf(blankMusicList));
    }

    public void setVoiceList(ArrayList<MusicEntity> voiceList) {
        this.voiceList = voiceList;
    }

    public void setFxSoundList(ArrayList<FxSoundClip> fxSoundList) {
        this.fxSoundList = fxSoundList;
    }

    public int getEffectId() {
        return effectId;
    }

    public void setTotalDuration(float totalDuration) {
        this.totalDuration = totalDuration;
    }

    public float getTotalDuration() {
        return totalDuration;
    }


    public void setTitle(FxTitleEntity title) {
        this.title = title;
    }


    public FxTitleEntity getTitle() {
        return title;
    }

    public void setTheme(ThemeEntity theme) {
        this.theme = theme;
    }

    public ThemeEntity getTheme() {
        return theme;
    }

    /**
     * 打印 信息
     */
    @Override
    public String toString() {
        // Builds the dump section by section, with the header written in both branches of the
        // first check. Each list contributes either its own toString, which brackets its entries'
        // dumps separated by commas, or a "name is Null." line. For example, an empty clipList
        // adds "[]" while a null one adds "clipList is Null.".
        String dumpStr;
        if (clipList != null) {
            dumpStr = "MediaDatabase Object Info:" + "\n";
            dumpStr += clipList.toString() + "\n";
        } else {
            dumpStr = "MediaDatabase Object Info:" + "\n";
            dumpStr += "clipList is Null." + "\n";
        }
        if (textList != null) {
            dumpStr += textList.toString() + "\n";
        } else {
            dumpStr += "textList is Null." + "\n";
        }
        if (effectList != null) {
            dumpStr += effectList.toString() + "\n";
        } else {
            dumpStr += "effectList is Null." + "\n";
        }

        if (globalEffectList != null) {
            dumpStr += globalEffectList.toString() + "\n";
        } else {
            dumpStr += "globalEffectList is Null." + "\n";
        }


        if (logoList != null) {
            dumpStr += logoList.toString() + "\n";
        } else {
            dumpStr += "logoList is Null." + "\n";
        }

        if (stickerList != null) {
            dumpStr += stickerList.toString() + "\n";
        } else {
            dumpStr += "stickerList is Null." + "\n";
        }

        if (drawStickerList != null) {
            dumpStr += drawStickerList.toString() + "\n";
        } else {
            dumpStr += "drawStickerList is Null." + "\n";
        }

        if (themeStickerList != null) {
            dumpStr += themeStickerList.toString() + "\n";
        } else {
            dumpStr += "themeStickerList is Null." + "\n";
        }

        if (waterMarkStickerList != null) {
            dumpStr += waterMarkStickerList.toString() + "\n";
        } else {
            dumpStr += "waterMarkStickerList is Null." + "\n";
        }

        if (musicList != null) {
            dumpStr += musicList.toString() + "\n";
        } else {
            dumpStr += "musicList is Null." + "\n";
        }
        if (blankMusicList != null) {
            dumpStr += blankMusicList.toString() + "\n";
        } else {
            dumpStr += "blankMusicList is Null." + "\n";
        }

        if (voiceList != null) {
            dumpStr += voiceList.toString() + "\n";
        } else {
            dumpStr += "voiceList is Null." + "\n";
        }

        // The scalar fields follow the lists. secondStickerList, secondTextList, fxList,
        // fxSoundList, title, theme, totalDuration and the mute flags are not part of the dump.
        dumpStr += ("effectID:" + effectId + "\n");

        dumpStr += ("displayWidth:" + displayWidth + "\n");
        dumpStr += ("displayHeight:" + displayHeight + "\n");

        dumpStr += ("outputWidth:" + outputWidth + "\n");
        dumpStr += ("outputHeight:" + outputHeight + "\n");

        return dumpStr;
    }
}
