/*
 * Keeps a shared, lazily built set of rendering effects, and a cache of effect textures keyed by
 * file path. getFx creates at most one effect object for each integer type and returns it to every
 * later caller. The texture lookups turn the stored screen size into one of five aspect buckets,
 * and resetEnvir and init release all of this state. Several lookup tables convert between effect
 * types, transition ids, theme positions and list indexes, and supply icons, names and key
 * strings. Other methods build shuffled effect or transition sequences and fill FxTitleEntity,
 * ThemeEntity, TextEntity and FxEntity objects from a folder's config.json or sound.json.
 */
package media.video.music.slideshow.effect.fx;

import android.content.Context;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.Gravity;

import com.xvideostudio.videoeditor.activity.Tools;

import hl.productor.engine.VideoPlayer;
import hl.productor.fxlib.BaseEffect;
import hl.productor.fxlib.FxConfig;
import hl.productor.fxlib.FxFrame;
import hl.productor.fxlib.FrameManager;
import hl.productor.fxlib.FxLoader;
import hl.productor.fxlib.MediaPin;
import hl.productor.fxlib.effects.WaldenFilter;
import hl.productor.fxlib.effects.SimpleColorFilter;
import hl.productor.fxlib.effects.OldPhotoFilter;
import hl.productor.fxlib.effects.PinkFilter;
import hl.productor.fxlib.effects.PolaroidFilter;
import hl.productor.fxlib.effects.RetroEchoFilter;
import hl.productor.fxlib.effects.RiseFilter;
import hl.productor.fxlib.effects.MirrorAltFilter;
import hl.productor.fxlib.effects.SaharaFilter;
import hl.productor.fxlib.effects.SepiaFilter;
import hl.productor.fxlib.effects.SierraFilter;
import hl.productor.fxlib.effects.SketchFilter;
import hl.productor.fxlib.effects.StandardEmbossFilter;
import hl.productor.fxlib.effects.StickerEffect;
import hl.productor.fxlib.effects.RotateFilter;
import hl.productor.fxlib.effects.LookupFilter;
import hl.productor.fxlib.effects.SutroFilter;
import hl.productor.fxlib.effects.ToneCurveFilter;
import hl.productor.fxlib.effects.ToasterCurveFilter;
import hl.productor.fxlib.effects.SCurveFilter;
import hl.productor.fxlib.effects.ValenciaFilter;
import hl.productor.fxlib.effects.VignetteFilter;
import hl.productor.fxlib.effects.FadeFilter;
import hl.productor.fxlib.effects.XProIIFilter;
import hl.productor.fxlib.effects.ZoomFilter;
import hl.productor.fxlib.effects.EmbossFilter;
import hl.productor.fxlib.effects.ToasterFilter;
import hl.productor.fxlib.effects.Map1977Fx;
import hl.productor.fxlib.effects.GradientFilter;
import hl.productor.fxlib.effects.FixedWidthFilter;
import hl.productor.fxlib.effects.GeorgiaCurveFilter;
import hl.productor.fxlib.effects.SubtitleFx;
import hl.productor.fxlib.effects.GeorgiaFilter;
import hl.productor.fxlib.effects.HdrToneFilter;
import hl.productor.fxlib.effects.HefeFx;
import hl.productor.fxlib.effects.HudsonFilter;
import hl.productor.fxlib.effects.JapanStyleFilter;
import hl.productor.fxlib.effects.LomoFilter;
import hl.productor.fxlib.effects.LookupGradeFilter;
import hl.productor.fxlib.effects.LordKelvinFilter;
import hl.productor.fxlib.effects.RawFilter;
import hl.productor.fxlib.effects.MonochromeFilter;
import hl.productor.fxlib.effects.NoneFilter;
import hl.productor.fxlib.effects.NashvilleFilter;
import hl.productor.fxlib.effects.EarlyBirdFx;
import hl.productor.fxlib.effects.BlackboardFilter;
import hl.productor.fxlib.effects.DissolveFilter;
import hl.productor.fxlib.effects.BrannanProcessFx;
import hl.productor.fxlib.effects.LutFilter;
import hl.productor.fxlib.effects.BlurAltFx;
import hl.productor.fxlib.effects.DissolveMosaicFx;
import hl.productor.fxlib.effects.MosaicTransitionFx;
import hl.productor.texture.EffectTexture;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import media.video.music.slideshow.effect.R;
import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.activity.EditorActivity;
import media.video.music.slideshow.effect.common.BitmapUtils;
import media.video.music.slideshow.effect.common.FileUtils;
import media.video.music.slideshow.effect.model.EffectItem;
import media.video.music.slideshow.effect.model.FxEntity;
import media.video.music.slideshow.effect.model.FxSoundEntity;
import media.video.music.slideshow.effect.model.TextConfig;
import media.video.music.slideshow.effect.model.ThemeEntity;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.tool.TimedToast;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.TimeUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.dradelor.videoeditor.database.FxTitleEntity;
import org.dradelor.videoeditor.database.TextEntity;

/**
 * All state is static and no member is synchronized, so every caller in the process shares the
 * same effect instances, loader and texture maps.
 */
public class FxManager {
    /**
     * Read by the aspect buckets, by the size-taking effect constructors and by the sound-effect
     * scale. setScreenSize writes it, and getFx overwrites it with VideoPlayer.videoWidth when it
     * is below 1.
     */
    public static int screenWidth;
    /**
     * A value of 0 here makes the float ratio in the texture lookups infinite or NaN, and both of
     * those fail every bucket test and land in the 16/9 bucket.
     */
    public static int screenHeight;
    /**
     * Each effect field below starts null. Its getFx case creates it at most once and returns it
     * to every later caller of that type, until resetEnvir sets it back to null.
     */
    static NoneFilter noneFx = null;
    static ToasterFilter toasterFx = null;
    static FadeFilter fadeFx = null;
    static DissolveFilter dissolveFilterFx = null;
    static LookupFilter lookupFx = null;
    /**
     * Holds a StickerEffect, not a vignette filter class. getFx types 5, 20 and 48 all share it,
     * and resetEnvir frees it with releaseResources rather than release.
     */
    static StickerEffect vignetteFx = null;
    static RotateFilter rotateFx = null;
    static SubtitleFx subtitleFx = null;
    static SepiaFilter sepiaFx = null;
    static SketchFilter sketchFx = null;
    static GeorgiaFilter georgiaFx = null;
    static SaharaFilter saharaFx = null;
    static PolaroidFilter polaroidFx = null;
    static RetroEchoFilter rechoFx = null;
    static GeorgiaCurveFilter georgiaCurveFx = null;
    static FixedWidthFilter fixedWidthFx = null;
    static MonochromeFilter monochromeFx = null;
    static LookupGradeFilter lookupGradeFx = null;
    /**
     * The VignetteFilter instance for type 16; it is separate from the vignetteFx field above.
     */
    static VignetteFilter vignetteFilterFx = null;
    static SCurveFilter sCurveFx = null;
    static EmbossFilter embossFx = null;
    static ZoomFilter zoomFx = null;
    static ToneCurveFilter toneCurveFx = null;
    static NashvilleFilter nashvilleFx = null;
    static LordKelvinFilter lordKelvinFx = null;
    static Map1977Fx map1977Fx = null;
    static XProIIFilter xProIIFx = null;
    static WaldenFilter waldenFx = null;
    static LomoFilter lomoFx = null;
    static ValenciaFilter valenciaFx = null;
    static BlackboardFilter blackboardFx = null;
    static HudsonFilter hudsonFx = null;
    static RiseFilter riseFx = null;
    static SierraFilter sierraFx = null;
    static BrannanProcessFx brannanFx = null;
    static EarlyBirdFx earlyBirdProcessFx = null;
    static SutroFilter sutroFx = null;
    static ToasterCurveFilter toasterCurveFx = null;
    static HefeFx hefeFx = null;
    static PinkFilter pinkFx = null;
    static JapanStyleFilter japanStyleFx = null;
    static OldPhotoFilter oldPhotoFx = null;
    static StandardEmbossFilter standardEmbossFx = null;
    static LutFilter lutFx = null;
    static HdrToneFilter hdrToneFx = null;
    static SimpleColorFilter simpleColorFx = null;
    /**
     * A second, separate StickerEffect instance for getFx type 21. It is built with the same
     * screen-size fallback as vignetteFx but shares no state with it through this class.
     */
    static StickerEffect mirrorFx = null;
    /**
     * The RawFilter fields are filled by fxLoader.loadFilter from raw resources in getFx. Two
     * pairs (shanbaiFx/shanbaiAltFx and flashBlackFx/flashBlackAltFx) load the same resource into
     * two distinct instances.
     */
    static RawFilter polaroidFilter = null;
    static RawFilter retroFilter = null;
    static RawFilter sepiaFilter = null;
    static RawFilter sketchFilter = null;
    static RawFilter georgiaFilter = null;
    static RawFilter saharaFilter = null;
    static RawFilter billboardFx = null;
    static GradientFilter gradientFx = null;
    static RawFilter shanbaiFilterA = null;
    static RawFilter shanbaiFx = null;
    static RawFilter shanbaiAltFx = null;
    static RawFilter flashBlackAltFx = null;
    static RawFilter slideLrFx = null;
    static RawFilter zoomInFx = null;
    static RawFilter flashBlackFx = null;
    static RawFilter slideRlFx = null;
    static RawFilter dissolveFx = null;
    static DissolveMosaicFx dissolveMosaicFx = null;
    static MosaicTransitionFx mosaicTransitionFx = null;
    static BlurAltFx blurAltFx = null;
    static MirrorAltFilter mirrorAltFx = null;
    /**
     * Maps an effect file path to its EffectTexture. It is created on first use by
     * getFxFromU3dPath and emptied, after every texture is released, by clearU3dFxCache.
     */
    static HashMap<String, EffectTexture> fxCache = null;
    /**
     * Subtitle texture cache keyed by path. Unlike fxCache it can hold null values, because both
     * subtitle lookups insert a null placeholder before they create the texture.
     */
    static HashMap<String, EffectTexture> subtitleFxCache = null;
    /**
     * Created by the first getFx call and reused for every raw-resource filter after that. Neither
     * resetEnvir nor init clears it.
     */
    static FxLoader fxLoader = null;

    /**
     * Drops every effect singleton so that the next getFx call builds a fresh one. Only lookupFx,
     * vignetteFx, rotateFx and toneCurveFx get an explicit release call first; the other fields
     * are only set to null. The texture maps and fxLoader are left as they are.
     */
    public static void resetEnvir() {
        LogUtil.info("FxManager", "FxManager.initEnvir~");
        FxManager.noneFx = null;
        FxManager.toasterFx = null;
        FxManager.fadeFx = null;
        FxManager.dissolveFilterFx = null;
        // release must come before the field is nulled, because once the reference is gone the
        // instance can no longer be reached to free what it holds.
        if (FxManager.lookupFx != null) {
            FxManager.lookupFx.release();
        }
        FxManager.lookupFx = null;
        // StickerEffect is freed through releaseResources rather than release.
        if (FxManager.vignetteFx != null) {
            FxManager.vignetteFx.releaseResources();
        }
        FxManager.vignetteFx = null;
        if (FxManager.rotateFx != null) {
            FxManager.rotateFx.release();
        }
        FxManager.rotateFx = null;

        // subtitleFx and the remaining fields below are only dereferenced, with no release call.
        FxManager.subtitleFx = null;
        if (FxManager.toneCurveFx != null) {
            FxManager.toneCurveFx.release();
        }
        FxManager.toneCurveFx = null;

        FxManager.sepiaFx = null;

        FxManager.sketchFx = null;
        FxManager.georgiaFx = null;

        FxManager.saharaFx = null;
        FxManager.polaroidFx = null;

        FxManager.rechoFx = null;
        FxManager.georgiaCurveFx = null;

        FxManager.fixedWidthFx = null;
        FxManager.monochromeFx = null;

        FxManager.lookupGradeFx = null;

        FxManager.vignetteFilterFx = null;
        FxManager.sCurveFx = null;

        FxManager.embossFx = null;
        FxManager.zoomFx = null;
        FxManager.pinkFx = null;

        FxManager.japanStyleFx = null;
        FxManager.oldPhotoFx = null;

        FxManager.standardEmbossFx = null;
        FxManager.lutFx = null;

        FxManager.hdrToneFx = null;
        FxManager.simpleColorFx = null;
        FxManager.mirrorFx = null;
        FxManager.nashvilleFx = null;

        FxManager.lordKelvinFx = null;
        FxManager.map1977Fx = null;

        FxManager.xProIIFx = null;
        FxManager.waldenFx = null;

        FxManager.lomoFx = null;
        FxManager.valenciaFx = null;

        FxManager.blackboardFx = null;
        FxManager.hudsonFx = null;

        FxManager.riseFx = null;
        FxManager.sierraFx = null;

        FxManager.brannanFx = null;
        FxManager.earlyBirdProcessFx = null;

        FxManager.sutroFx = null;
        FxManager.toasterCurveFx = null;
        FxManager.hefeFx = null;

        FxManager.polaroidFilter = null;
        FxManager.retroFilter = null;
        FxManager.sepiaFilter = null;
        FxManager.sketchFilter = null;
        FxManager.georgiaFilter = null;
        FxManager.saharaFilter = null;
        FxManager.billboardFx = null;
        FxManager.gradientFx = null;
        FxManager.shanbaiFilterA = null;
        FxManager.shanbaiFx = null;
        FxManager.shanbaiAltFx = null;
        FxManager.flashBlackAltFx = null;
        FxManager.slideLrFx = null;
        FxManager.zoomInFx = null;
        FxManager.flashBlackFx = null;
        FxManager.slideRlFx = null;
        FxManager.dissolveFx = null;
        FxManager.dissolveMosaicFx = null;
        FxManager.mosaicTransitionFx = null;
        FxManager.blurAltFx = null;
        FxManager.mirrorAltFx = null;
    }

    /**
     * Resets everything for a new editing session, in this order: effect singletons, MediaPin
     * video state, FrameManager, FxFrame shaders, and then both texture caches.
     */
    public static void init() {
        LogUtil.info("ClearVideoPath", "FxManager.init");
        // Goes first, so the effect objects that may use frames and shaders are dropped before
        // those are released.
        FxManager.resetEnvir();

        MediaPin.clearVideoState();

        FrameManager.release();
        FxFrame.resetShaders();

        // The caches are cleared last. Each texture is released and the map emptied, so a later
        // lookup rebuilds the texture from its file.
        FxManager.clearU3dFxCache();

        clearSubtitleFxCache();
    }

    /**
     * Stores the size used for aspect buckets and sound scaling. It also forwards the same pair to
     * the static size setters of StickerEffect, RotateFilter and SubtitleFx, which keep their own
     * copies.
     */
    public static void setScreenSize(int width, int height) {
        FxManager.screenWidth = width;
        FxManager.screenHeight = height;
        StickerEffect.setScreenSize(width, height);
        RotateFilter.setScreenSize(width, height);
        SubtitleFx.setViewSize(width, height);
    }

    /**
     * Returns the cached texture for an effect path and creates it with loop mode 0 on the first
     * request. It returns null when the path is null or empty, or when no file exists there. The
     * aspect handed to the texture is a bucketed form of the stored screen ratio, and a cached
     * texture is given the new bucket whenever the screen ratio has moved to another bucket.
     */
    public static EffectTexture getFxFromU3dPath(String effectPath) {
        EffectTexture u3dTex = null;
        if (effectPath != null && effectPath.length() > 0) {
            if (FileUtil.exists(effectPath)) {
                if (fxCache == null) {
                    fxCache = new HashMap();
                }
                float u3dRatio = 1.0f;
                // The cast makes this float division, so a zero height gives Infinity or NaN
                // rather than ArithmeticException. Either value fails every comparison below and
                // ends in the 16/9 bucket.
                float curRatio = (float) FxManager.screenWidth / FxManager.screenHeight;
                // Buckets: below 18/28 (about 0.643) gives 9/16, below 0.9 gives 3/4, up to 10/9
                // gives 1, up to 14/9 (about 1.556) gives 4/3, and above that gives 16/9. For
                // example 1080x1920 is 0.5625, giving 9/16; 720x960 is 0.75, giving 3/4; 1440x1080
                // is 1.333, giving 4/3; and 1920x1080 is 1.778, giving 16/9.
                if (curRatio < 18f / 28) {
                    u3dRatio = 9f / 16;
                } else if (curRatio < 9f / 10) {
                    u3dRatio = 3f / 4;
                } else {
                    if (curRatio <= 10f / 9) {
                        u3dRatio = 1.0f;
                    } else if (curRatio <= 14f / 9) {
                        u3dRatio = 4f / 3;
                    } else {
                        u3dRatio = 16f / 9;
                    }
                }
                // A cached texture keeps its identity and only its aspect is changed. Any caller
                // already holding that object therefore sees the new aspect as well.
                if (fxCache.containsKey(effectPath)) {
                    u3dTex = fxCache.get(effectPath);
                    // The null check lets a null map value pass without an aspect update, although
                    // this method itself never stores null in fxCache.
                    if (u3dTex != null && u3dTex.getAspect() != u3dRatio) {
                        LogUtil.error("kmz", "kmz getFxFromU3dPath() aspect: " + u3dRatio + " | " + u3dTex.getAspect());
                        u3dTex.setAspect(u3dRatio);
                    }
                } else {
                    // Creation uses loop mode 0. The subtitle lookups pass the caller's mode
                    // instead.
                    u3dTex = EffectTexture.create(effectPath, u3dRatio, 0);

                    if (fxCache != null) {
                        fxCache.put(effectPath, u3dTex);
                    }
                }
            }
        }
        return u3dTex;
    }

    /**
     * Releases every cached texture and then empties the map. The map object itself stays, so
     * getFxFromU3dPath does not need to recreate it.
     */
    public static void clearU3dFxCache() {
        if (fxCache != null) {
            try {
                // An exception from any release, including a NullPointerException for a null
                // value, ends the loop early. The catch only prints it, and the clear below still
                // runs, so the map is emptied in every case.
                for (Map.Entry<String, EffectTexture> entry : fxCache.entrySet()) {
                    EffectTexture value = entry.getValue();
                    value.release();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            fxCache.clear();
            // Only a request to the runtime to collect the released textures; it neither waits for
            // collection nor guarantees it.
            System.gc();
        }
    }

    /**
     * Subtitle version of getFxFromU3dPath. It has the same rules for null, empty and missing
     * paths and the same aspect buckets, but it uses subtitleFxCache and passes the caller's
     * loopMode to EffectTexture.create. loopMode matters only when the texture is created; a
     * cached texture keeps the mode it was built with.
     */
    public static EffectTexture getSubtitleFxAspectFromU3dPath(String effectPath, int loopMode) {
        EffectTexture u3dTex = null;
        if (effectPath != null && effectPath.length() > 0) {
            if (FileUtil.exists(effectPath)) {
                if (subtitleFxCache == null) {
                    subtitleFxCache = new HashMap();
                }
                float u3dRatio = 1.0f;
                // Same ratio buckets as getFxFromU3dPath. For example a 1080x1080 screen gives
                // 1.0, which is not below 0.9 and is at most 10/9, so the aspect is 1.
                float curRatio = (float) FxManager.screenWidth / FxManager.screenHeight;
                if (curRatio < 18f / 28) {
                    u3dRatio = 9f / 16;
                } else if (curRatio < 9f / 10) {
                    u3dRatio = 3f / 4;
                } else {
                    if (curRatio <= 10f / 9) {
                        u3dRatio = 1.0f;
                    } else if (curRatio <= 14f / 9) {
                        u3dRatio = 4f / 3;
                    } else {
                        u3dRatio = 16f / 9;
                    }
                }


                // A key mapped to a null placeholder returns null here, and the null check skips
                // the aspect update.
                if (subtitleFxCache.containsKey(effectPath)) {
                    u3dTex = subtitleFxCache.get(effectPath);
                    if (u3dTex != null && u3dTex.getAspect() != u3dRatio) {
                        LogUtil.error("kmz", "kmz getSubtitleFxAspectFromU3dPath() aspect: " + u3dRatio + " | " + u3dTex.getAspect());
                        u3dTex.setAspect(u3dRatio);
                    }
                } else if (subtitleFxCache != null) {
                    // 先将key，vaule对映射写入HashMap,value为null
                    subtitleFxCache.put(effectPath, null);
                    // If create throws, the exception leaves this method while the key is still
                    // mapped to null. Later calls for the same path then return null through the
                    // containsKey branch and never retry.
                    u3dTex = EffectTexture.create(effectPath, u3dRatio, loopMode);
                    // Replaces the placeholder with the finished texture.
                    subtitleFxCache.put(effectPath, u3dTex);
                }
            }
        }

        return u3dTex;
    }

    /**
     * Like getSubtitleFxAspectFromU3dPath but with no aspect: it calls the two-argument
     * EffectTexture.create and never adjusts a cached texture. Both methods share subtitleFxCache,
     * so whichever of them loads a path first decides how that texture was built, and the other
     * one returns it as it is.
     */
    public static EffectTexture getSubtitleFxFromU3dPath(String effectPath, int loopMode) {
        EffectTexture u3dTex = null;
        if (effectPath != null && effectPath.length() > 0) {
            if (FileUtil.exists(effectPath)) {
                if (subtitleFxCache == null) {
                    subtitleFxCache = new HashMap();
                }
                if (subtitleFxCache.containsKey(effectPath)) {
                    u3dTex = subtitleFxCache.get(effectPath);
                } else if (subtitleFxCache != null) {
                    // 先将key，vaule对映射写入HashMap,value为null
                    subtitleFxCache.put(effectPath, null);
                    // Creation without an aspect argument. A null placeholder left by a failed
                    // create here behaves as described for the aspect variant.
                    u3dTex = EffectTexture.create(effectPath, loopMode);
                    subtitleFxCache.put(effectPath, u3dTex);
                }
            }
        }
        return u3dTex;
    }

    /**
     * Evicts one subtitle texture and releases it. A path that is not in the map, or a map that
     * was never created, is ignored.
     */
    public static void clearSubtitleFxFromU3dPath(String effectPath) {
        if (subtitleFxCache != null) {
            try {
                if (subtitleFxCache.containsKey(effectPath)) {
                    EffectTexture u3dTex = subtitleFxCache.get(effectPath);
                    // Removal happens before release, so even a null placeholder leaves the map.
                    // Its release call then throws NullPointerException, which the catch prints.
                    subtitleFxCache.remove(effectPath);
                    u3dTex.release();
                    LogUtil.debug("kmz", "kmz clearSubtitleFxFromU3dPath :=== effectPath:" + effectPath);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Releases every subtitle texture, skipping null placeholders and null entries, then empties
     * the map and asks for a collection.
     */
    public static void clearSubtitleFxCache() {
        if (subtitleFxCache != null) {
            try {
                for (Map.Entry<String, EffectTexture> entry : subtitleFxCache.entrySet()) {
                    if (entry != null) {
                        EffectTexture value = entry.getValue();
                        if (value != null) {
                            value.release();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs even when a release threw, so the map is emptied in every case.
            subtitleFxCache.clear();
            System.gc();
        }
    }

    /**
     * Returns the shared effect instance for an integer type and creates it on the first request.
     * Most cases construct an effect class directly; the 1001-1006 cases and the 2002, 2004-2011
     * cases load a raw resource through fxLoader using context. Types with no case, such as 46,
     * return noneFx as it was on entry, which is null until type 0 has been requested. Types 5, 20
     * and 48 share one object, and so do 2003 and 2013, so a setting applied through one type is
     * visible through the other.
     */
    public static BaseEffect getFx(Context context, int type) {
        // Read before the switch, so the default case returns this value without creating
        // anything.
        BaseEffect result = FxManager.noneFx;

        // Created here rather than at class load, and kept across resetEnvir and init.
        if (fxLoader == null) {
            fxLoader = new FxLoader();
        }

        switch (type) {
            // Type 0 is the only path that creates noneFx.
            case 0:
                if (FxManager.noneFx == null) {
                    FxManager.noneFx = new NoneFilter();
                }
                result = FxManager.noneFx;
                break;
            case 1:
                if (FxManager.dissolveFilterFx == null) {
                    FxManager.dissolveFilterFx = new DissolveFilter();
                }
                result = FxManager.dissolveFilterFx;
                break;
            case 2:
                if (FxManager.toasterFx == null) {
                    FxManager.toasterFx = new ToasterFilter();
                }
                result = FxManager.toasterFx;
                break;
            case 3:
                if (FxManager.fadeFx == null) {
                    FxManager.fadeFx = new FadeFilter();
                }
                result = FxManager.fadeFx;
                break;
            case 4:
                if (FxManager.lookupFx == null) {
                    // When no positive size has been stored, the video player's size is copied
                    // into screenWidth and screenHeight. That copy stays, so it also changes later
                    // aspect buckets and sound scales.
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = VideoPlayer.videoWidth;
                        screenHeight = VideoPlayer.videoHeight;
                    }
                    FxManager.lookupFx = new LookupFilter(screenWidth, screenHeight);
                }
                result = FxManager.lookupFx;
                break;
            // Three types reach the same StickerEffect field. The first of them to be requested
            // creates it, and the others reuse it.
            case 20:
            case 48:
            case 5:

                if (FxManager.vignetteFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = VideoPlayer.videoWidth;
                        screenHeight = VideoPlayer.videoHeight;
                    }
                    FxManager.vignetteFx = new StickerEffect(screenWidth, screenHeight);
                }
                result = FxManager.vignetteFx;
                break;
            case 6:
                if (FxManager.sepiaFx == null) {
                    FxManager.sepiaFx = new SepiaFilter();
                }
                result = FxManager.sepiaFx;
                break;
            case 7:
                if (FxManager.sketchFx == null) {
                    FxManager.sketchFx = new SketchFilter();
                }
                result = FxManager.sketchFx;
                break;
            case 8:
                if (FxManager.georgiaFx == null) {
                    FxManager.georgiaFx = new GeorgiaFilter();
                }
                result = FxManager.georgiaFx;
                break;
            case 9:
                if (FxManager.saharaFx == null) {
                    FxManager.saharaFx = new SaharaFilter();
                }
                result = FxManager.saharaFx;
                break;
            case 10:
                if (FxManager.polaroidFx == null) {
                    FxManager.polaroidFx = new PolaroidFilter();
                }
                result = FxManager.polaroidFx;
                break;
            case 11:
                if (FxManager.rechoFx == null) {
                    FxManager.rechoFx = new RetroEchoFilter();
                }
                result = FxManager.rechoFx;
                break;
            case 12:
                if (FxManager.georgiaCurveFx == null) {
                    FxManager.georgiaCurveFx = new GeorgiaCurveFilter();
                }
                result = FxManager.georgiaCurveFx;
                break;
            case 13:
                if (FxManager.fixedWidthFx == null) {
                    FxManager.fixedWidthFx = new FixedWidthFilter();
                }
                result = FxManager.fixedWidthFx;
                break;
            case 14:
                if (FxManager.monochromeFx == null) {
                    FxManager.monochromeFx = new MonochromeFilter();
                }
                result = FxManager.monochromeFx;
                break;
            case 15:
                if (FxManager.lookupGradeFx == null) {
                    FxManager.lookupGradeFx = new LookupGradeFilter();
                }
                result = FxManager.lookupGradeFx;
                break;
            case 16:
                if (FxManager.vignetteFilterFx == null) {
                    FxManager.vignetteFilterFx = new VignetteFilter();
                }
                result = FxManager.vignetteFilterFx;
                break;
            case 17:
                if (FxManager.sCurveFx == null) {
                    FxManager.sCurveFx = new SCurveFilter();
                }
                result = FxManager.sCurveFx;
                break;
            case 18:
                if (FxManager.embossFx == null) {
                    FxManager.embossFx = new EmbossFilter();
                }
                result = FxManager.embossFx;
                break;
            case 19:
                if (FxManager.zoomFx == null) {
                    FxManager.zoomFx = new ZoomFilter();
                }
                result = FxManager.zoomFx;
                break;
            // Type 21 builds its own StickerEffect, separate from the one for types 5, 20 and 48.
            case 21:
                if (FxManager.mirrorFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = VideoPlayer.videoWidth;
                        screenHeight = VideoPlayer.videoHeight;
                    }
                    FxManager.mirrorFx = new StickerEffect(screenWidth, screenHeight);
                }
                result = FxManager.mirrorFx;
                break;
            // resetEnvir explicitly releases this size-taking filter; several other size-taking
            // effects, such as subtitleFx, are only dereferenced there.
            case 22:
                if (FxManager.toneCurveFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = VideoPlayer.videoWidth;
                        screenHeight = VideoPlayer.videoHeight;
                    }
                    FxManager.toneCurveFx = new ToneCurveFilter(screenWidth, screenHeight);
                }
                result = FxManager.toneCurveFx;
                break;
            case 23:
                if (FxManager.pinkFx == null) {
                    FxManager.pinkFx = new PinkFilter();
                }
                result = FxManager.pinkFx;
                break;
            // Case 25 comes before case 24 here; switch order has no effect on the result.
            case 25:
                if (FxManager.oldPhotoFx == null) {
                    FxManager.oldPhotoFx = new OldPhotoFilter();
                }
                result = FxManager.oldPhotoFx;
                break;
            case 24:
                if (FxManager.japanStyleFx == null) {
                    FxManager.japanStyleFx = new JapanStyleFilter();
                }
                result = FxManager.japanStyleFx;
                break;
            case 26:
                if (FxManager.standardEmbossFx == null) {
                    FxManager.standardEmbossFx = new StandardEmbossFilter();
                }
                result = FxManager.standardEmbossFx;
                break;
            case 27:
                if (FxManager.lutFx == null) {
                    FxManager.lutFx = new LutFilter();
                }
                result = FxManager.lutFx;
                break;
            case 28:
                if (FxManager.hdrToneFx == null) {
                    FxManager.hdrToneFx = new HdrToneFilter();
                }
                result = FxManager.hdrToneFx;
                break;
            case 29:
                if (FxManager.simpleColorFx == null) {
                    FxManager.simpleColorFx = new SimpleColorFilter();
                }
                result = FxManager.simpleColorFx;
                break;
            case 30:
                if (FxManager.nashvilleFx == null) {
                    FxManager.nashvilleFx = new NashvilleFilter();
                }
                result = FxManager.nashvilleFx;
                break;
            case 31:
                if (FxManager.lordKelvinFx == null) {
                    FxManager.lordKelvinFx = new LordKelvinFilter();
                }
                result = FxManager.lordKelvinFx;
                break;
            case 32:
                if (FxManager.map1977Fx == null) {
                    FxManager.map1977Fx = new Map1977Fx();
                }
                result = FxManager.map1977Fx;
                break;
            case 33:
                if (FxManager.xProIIFx == null) {
                    FxManager.xProIIFx = new XProIIFilter();
                }
                result = FxManager.xProIIFx;
                break;
            case 34:
                if (FxManager.waldenFx == null) {
                    FxManager.waldenFx = new WaldenFilter();
                }
                result = FxManager.waldenFx;
                break;
            case 35:
                if (FxManager.lomoFx == null) {
                    FxManager.lomoFx = new LomoFilter();
                }
                result = FxManager.lomoFx;
                break;
            case 36:
                if (FxManager.valenciaFx == null) {
                    FxManager.valenciaFx = new ValenciaFilter();
                }
                result = FxManager.valenciaFx;
                break;
            case 37:
                if (FxManager.blackboardFx == null) {
                    FxManager.blackboardFx = new BlackboardFilter();
                }
                result = FxManager.blackboardFx;
                break;
            case 38:
                if (FxManager.hudsonFx == null) {
                    FxManager.hudsonFx = new HudsonFilter();
                }
                result = FxManager.hudsonFx;
                break;
            case 39:
                if (FxManager.riseFx == null) {
                    FxManager.riseFx = new RiseFilter();
                }
                result = FxManager.riseFx;
                break;
            case 40:
                if (FxManager.sierraFx == null) {
                    FxManager.sierraFx = new SierraFilter();
                }
                result = FxManager.sierraFx;
                break;
            case 41:
                if (FxManager.brannanFx == null) {
                    FxManager.brannanFx = new BrannanProcessFx();
                }
                result = FxManager.brannanFx;
                break;
            case 42:
                if (FxManager.earlyBirdProcessFx == null) {
                    FxManager.earlyBirdProcessFx = new EarlyBirdFx();
                }
                result = FxManager.earlyBirdProcessFx;
                break;
            case 43:
                if (FxManager.sutroFx == null) {
                    FxManager.sutroFx = new SutroFilter();
                }
                result = FxManager.sutroFx;
                break;
            case 44:
                if (FxManager.toasterCurveFx == null) {
                    FxManager.toasterCurveFx = new ToasterCurveFilter();
                }
                result = FxManager.toasterCurveFx;
                break;
            case 45:
                if (FxManager.hefeFx == null) {
                    FxManager.hefeFx = new HefeFx();
                }
                result = FxManager.hefeFx;
                break;
            // The size passed to SubtitleFx is fixed when it is first created. A later
            // setScreenSize reaches it only through SubtitleFx.setViewSize.
            case 47:
                if (FxManager.subtitleFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = VideoPlayer.videoWidth;
                        screenHeight = VideoPlayer.videoHeight;
                    }
                    FxManager.subtitleFx = new SubtitleFx(screenWidth, screenHeight);
                }
                result = FxManager.subtitleFx;
                break;
            // context is read only by loader cases such as this one; all other cases ignore it.
            case 1001:
                if (FxManager.georgiaFilter == null) {
                    FxManager.georgiaFilter = fxLoader.loadFilter(context, R.raw.georgia);
                }
                result = FxManager.georgiaFilter;
                break;
            case 1002:
                if (FxManager.polaroidFilter == null) {
                    FxManager.polaroidFilter = fxLoader.loadFilter(context, R.raw.polaroid);
                }
                result = FxManager.polaroidFilter;
                break;
            case 1003:
                if (FxManager.retroFilter == null) {
                    FxManager.retroFilter = fxLoader.loadFilter(context, R.raw.retro);
                }
                result = FxManager.retroFilter;
                break;
            case 1004:
                if (FxManager.sepiaFilter == null) {
                    FxManager.sepiaFilter = fxLoader.loadFilter(context, R.raw.sepia);
                }
                result = FxManager.sepiaFilter;
                break;
            case 1005:
                if (FxManager.sketchFilter == null) {
                    FxManager.sketchFilter = fxLoader.loadFilter(context, R.raw.sketch);
                }
                result = FxManager.sketchFilter;
                break;
            case 1006:
                if (FxManager.saharaFilter == null) {
                    FxManager.saharaFilter = fxLoader.loadFilter(context, R.raw.sahara);
                }
                result = FxManager.saharaFilter;
                break;
            // 2001 builds GradientFilter directly, while its neighbour 2002 loads a raw resource.
            case 2001:
                if (FxManager.gradientFx == null) {
                    FxManager.gradientFx = new GradientFilter();
                }
                result = FxManager.gradientFx;
                break;
            case 2002:
                if (FxManager.billboardFx == null) {
                    FxManager.billboardFx = fxLoader.loadFilter(context, R.raw.billboard);
                }
                result = FxManager.billboardFx;
                break;
            case 2003:
                if (FxManager.mosaicTransitionFx == null) {
                    FxManager.mosaicTransitionFx = new MosaicTransitionFx();
                }
                result = FxManager.mosaicTransitionFx;
                break;
            // shanbaiFx and shanbaiAltFx both load R.raw.shanbai but are two separate instances,
            // so changes to one do not affect the other.
            case 2004:
                if (FxManager.shanbaiFx == null) {
                    FxManager.shanbaiFx = fxLoader.loadFilter(context, R.raw.shanbai);
                }
                result = FxManager.shanbaiFx;
                break;
            case 2005:
                if (FxManager.shanbaiAltFx == null) {
                    FxManager.shanbaiAltFx = fxLoader.loadFilter(context, R.raw.shanbai);
                }
                result = FxManager.shanbaiAltFx;
                break;
            case 2006:
                if (FxManager.slideLrFx == null) {
                    FxManager.slideLrFx = fxLoader.loadFilter(context, R.raw.slidelr);
                }
                result = FxManager.slideLrFx;
                break;
            case 2007:
                if (FxManager.zoomInFx == null) {
                    FxManager.zoomInFx = fxLoader.loadFilter(context, R.raw.zoomin);
                }
                result = FxManager.zoomInFx;
                break;
            case 2008:
                if (FxManager.flashBlackFx == null) {
                    FxManager.flashBlackFx = fxLoader.loadFilter(context, R.raw.flashblack);
                }
                result = FxManager.flashBlackFx;
                break;
            case 2009:
                if (FxManager.slideRlFx == null) {
                    FxManager.slideRlFx = fxLoader.loadFilter(context, R.raw.sliderl);
                }
                result = FxManager.slideRlFx;
                break;
            case 2010:
                if (FxManager.dissolveFx == null) {
                    FxManager.dissolveFx = fxLoader.loadFilter(context, R.raw.dissolve);
                }
                result = FxManager.dissolveFx;
                break;
            case 2011:
                // Loads the same resource as case 2008 into a separate field.
                if (FxManager.flashBlackAltFx == null) {
                    FxManager.flashBlackAltFx = fxLoader.loadFilter(context, R.raw.flashblack);
                }
                result = FxManager.flashBlackAltFx;
                break;
            case 2012:
                if (FxManager.dissolveMosaicFx == null) {
                    FxManager.dissolveMosaicFx = new DissolveMosaicFx();
                }
                result = FxManager.dissolveMosaicFx;
                break;
            // Uses the same field as case 2003, so ids 2003 and 2013 return the same object,
            // whichever of them comes first.
            case 2013:
                if (FxManager.mosaicTransitionFx == null) {
                    FxManager.mosaicTransitionFx = new MosaicTransitionFx();
                }
                result = FxManager.mosaicTransitionFx;
                break;
            case 2014:
                if (FxManager.blurAltFx == null) {
                    FxManager.blurAltFx = new BlurAltFx();
                }
                result = FxManager.blurAltFx;
                break;
            case 2015:
                if (FxManager.mirrorAltFx == null) {
                    FxManager.mirrorAltFx = new MirrorAltFilter();
                }
                result = FxManager.mirrorAltFx;
                break;
            // RotateFilter takes the screen size, with the same fallback to the video player's
            // size as the other size-taking cases.
            case 2016:
                if (FxManager.rotateFx == null) {
                    if (screenWidth < 1 || screenHeight < 1) {
                        screenWidth = VideoPlayer.videoWidth;
                        screenHeight = VideoPlayer.videoHeight;
                    }
                    FxManager.rotateFx = new RotateFilter(screenWidth, screenHeight);
                }
                result = FxManager.rotateFx;
                break;
            default:
                break;
        }

        return result;
    }

    /**
     * Maps an effect type to a small index, and returns 1 for any type not listed, including 0.
     * The plain color filters and the 1001-1006 raw filters all give 0. The size-taking effects
     * get their own numbers, for example 5 gives 4, 20 gives 3 and 48 gives 5, even though getFx
     * returns one instance for those three.
     */
    public static int mapFxIndex(int type) {
        int index = 1;
        switch (type) {
            case 1:
            case 2:
            case 3:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 23:
            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 1006:
                index = 0;
                break;
            case 4:
                index = 7;
                break;
            case 5:
                index = 4;
                break;
            case 20:
                index = 3;
                break;
            case 21:
                index = 11;
                break;
            case 22:
                index = 9;
                break;
            // Type 46 has an index here even though getFx has no case for it.
            case 46:
                index = 10;
                break;
            case 47:
                index = 8;
                break;
            case 48:
                index = 5;
                break;
            case 2016:
                index = 6;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Converts the nine transition effect types to their 2000-range getFx ids, for example 19
     * gives 2007 and 1 gives 2010. Any other type returns -1. mapIdToFxType reverses exactly these
     * nine pairs.
     */
    public static int mapFxTypeToId(int type) {
        int fxId = -1;
        switch (type) {
            case 1:
                fxId = 2010;
                break;
            case 12:
                fxId = 2003;
                break;
            case 15:
                fxId = 2014;
                break;
            case 16:
                fxId = 2015;
                break;
            case 17:
                fxId = 2012;
                break;
            case 18:
                fxId = 2009;
                break;
            case 19:
                fxId = 2007;
                break;
            case 20:
                fxId = 2005;
                break;
            case 21:
                fxId = 2011;
                break;
            default:
                break;
        }
        return fxId;
    }

    /**
     * The place of a transition id in the editor's transition list (EditorActivity.transitionNames):
     * 0 for no transition, 1 to 9 for the nine transitions in the order mapFxTypeToId lists them,
     * and 0 for any other id.
     */
    public static int getTransitionIndex(int transId) {
        // Positions start at 0, and each is reported one higher, so 2014 at position 2 returns 3
        // and 2007 at position 6 returns 7.
        int[] ids = {2010, 2003, 2014, 2015, 2012, 2009, 2007, 2005, 2011};
        for (int i = 0; i < ids.length; i++) {
            if (ids[i] == transId) {
                return i + 1;
            }
        }
        return 0;
    }

    /**
     * Reverse of mapFxTypeToId: 2007 gives 19 and 2005 gives 20, and unknown ids give 0.
     * generateFxSequence uses it to find the transition value left out of zoomed sequences.
     */
    public static int mapIdToFxType(int fxId) {
        int type = 0;
        switch (fxId) {
            case 2010:
                type = 1;
                break;
            case 2003:
                type = 12;
                break;
            case 2014:
                type = 15;
                break;
            case 2015:
                type = 16;
                break;
            case 2012:
                type = 17;
                break;
            case 2009:
                type = 18;
                break;
            case 2007:
                type = 19;
                break;
            case 2005:
                type = 20;
                break;
            case 2011:
                type = 21;
                break;
            default:

                break;
        }
        return type;
    }

    /**
     * Maps a theme position from 1 to 31 to an effect type that has display data in
     * getFxDisplayValue, for example 1 gives 44 and 2 gives 42. Position 0 and any value above 31
     * give -1, which getFxDisplayValue treats the same as 0, the "none" entry.
     */
    public static int mapThemeToFxId(int themeType) {
        int fxId = -1;
        switch (themeType) {
            case 1:
                fxId = 44;
                break;
            case 2:
                fxId = 42;
                break;
            case 3:
                fxId = 33;
                break;
            case 4:
                fxId = 24;
                break;
            case 5:
                fxId = 17;
                break;
            case 6:
                fxId = 41;
                break;
            case 7:
                fxId = 8;
                break;
            case 8:
                fxId = 40;
                break;
            case 9:
                fxId = 6;
                break;
            case 10:
                fxId = 36;
                break;
            case 11:
                fxId = 31;
                break;
            case 12:
                fxId = 23;
                break;
            case 13:
                fxId = 34;
                break;
            case 14:
                fxId = 35;
                break;
            case 15:
                fxId = 10;
                break;
            case 16:
                fxId = 32;
                break;
            case 17:
                fxId = 38;
                break;
            case 18:
                fxId = 14;
                break;
            case 19:
                fxId = 30;
                break;
            case 20:
                fxId = 25;
                break;
            case 21:
                fxId = 39;
                break;
            case 22:
                fxId = 37;
                break;
            case 23:
                fxId = 43;
                break;
            case 24:
                fxId = 9;
                break;
            case 25:
                fxId = 45;
                break;
            case 26:
                fxId = 11;
                break;
            case 27:
                fxId = 28;
                break;
            case 28:
                fxId = 16;
                break;
            case 29:
                fxId = 15;
                break;
            case 30:
                fxId = 26;
                break;
            case 31:
                fxId = 7;
                break;
            default:
                break;
        }
        return fxId;
    }

    /**
     * get fx filter list for fx theme
     */
    public static List<EffectItem> getFxThemeList(Context context) {
        // 32 slots: position 0 becomes the "none" entry through the -1 from mapThemeToFxId, and
        // positions 1 to 31 become the mapped filters in theme order.
        int[] _icons = new int[32];
        int[] _names = new int[32];
        for (int i = 0; i < _icons.length; i++) {
            int fxId = mapThemeToFxId(i);
            // Slot 1 holds the drawable id and slot 2 the string id. Both come back as Integers
            // after a round trip through toString.
            _icons[i] = getFxDisplayInteger(fxId, 1);
            _names[i] = getFxDisplayInteger(fxId, 2);
        }
        List<EffectItem> _fxThemes = new ArrayList<>();
        for (int j = 0; j < _icons.length; j++) {
            EffectItem _fx = new EffectItem();
            _fx.iconResId = _icons[j];
            // Every type that mapThemeToFxId returns for positions 0 to 31 has a case in
            // getFxDisplayValue, so these are real string ids rather than the fallback 0.
            _fx.name = context.getResources().getString(_names[j]);
            _fxThemes.add(_fx);
        }
        return _fxThemes;
    }

    /**
     * Returns the chosen slot as text; an Integer slot becomes its decimal digits.
     */
    public static String getFxDisplayString(int fxType, int whichValue) {
        return getFxDisplayValue(fxType, whichValue).toString();
    }

    /**
     * Parses the slot back to an Integer. Asking for slot 3 or 4 throws NumberFormatException,
     * because those slots hold key names rather than digits.
     */
    public static Integer getFxDisplayInteger(int fxType, int whichValue) {
        return Integer.valueOf(getFxDisplayValue(fxType, whichValue).toString());
    }

    /**
     * Display table for effect types: slot 0 is a small integer, slot 1 a drawable id, slot 2 a
     * string id, and slots 3 and 4 are key strings. An unknown type or slot keeps the initial "0",
     * which both accessors turn into 0. The slot-0 values of the listed types, together with 0 for
     * "none", cover every integer from 0 to 31 exactly once.
     */
    public static Object getFxDisplayValue(int fxType, int whichValue) {
        Object value = "0";
        switch (fxType) {
            // -1 and 0 share the "none" entry, so the -1 that mapThemeToFxId returns shows as "no
            // filter" with a real icon and name.
            case -1:
            case 0:
                switch (whichValue) {
                    case 0:
                        value = 0;
                        break;
                    case 1:
                        value = R.drawable.fx_none;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_none;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_NONE";
                        break;
                    case 4:
                        value = "OUTPUT_FX_NONE";
                        break;
                    default:
                        break;
                }
                break;
            // Every filter case below uses the same five-slot layout. Types without a case here,
            // such as 12, 13, 18 to 22, 27 and 29, fall to the "0" fallback in every slot.
            case 6:
                switch (whichValue) {
                    case 0:
                        value = 9;
                        break;
                    case 1:
                        value = R.drawable.fx_sepia;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_sepia;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_SEPIA";
                        break;
                    case 4:
                        value = "OUTPUT_FX_SEPIA";
                        break;
                    default:
                        break;
                }
                break;
            case 7:
                switch (whichValue) {
                    case 0:
                        value = 31;
                        break;
                    case 1:
                        value = R.drawable.fx_sketch1;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_sketch;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_SKETCH_1";
                        break;
                    case 4:
                        value = "OUTPUT_FX_SKETCH_1";
                        break;
                    default:
                        break;
                }
                break;
            case 8:
                switch (whichValue) {
                    case 0:
                        value = 7;
                        break;
                    case 1:
                        value = R.drawable.fx_georgia;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_georgia;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_GEORGIA";
                        break;
                    case 4:
                        value = "OUTPUT_FX_GEORGIA";
                        break;
                    default:
                        break;
                }
                break;
            case 9:
                switch (whichValue) {
                    case 0:
                        value = 24;
                        break;
                    case 1:
                        value = R.drawable.fx_sahara;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_sahara;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_SAHARA";
                        break;
                    case 4:
                        value = "OUTPUT_FX_SAHARA";
                        break;
                    default:
                        break;
                }
                break;
            case 10:
                switch (whichValue) {
                    case 0:
                        value = 15;
                        break;
                    case 1:
                        value = R.drawable.fx_polaroid;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_polaroid;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_POLAROID";
                        break;
                    case 4:
                        value = "OUTPUT_FX_POLAROID";
                        break;
                    default:
                        break;
                }
                break;
            case 11:
                switch (whichValue) {
                    case 0:
                        value = 26;
                        break;
                    case 1:
                        value = R.drawable.fx_recho;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_recho;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_RECHO";
                        break;
                    case 4:
                        value = "OUTPUT_FX_RECHO";
                        break;
                    default:
                        break;
                }
                break;

            case 14:
                switch (whichValue) {
                    case 0:
                        value = 18;
                        break;
                    case 1:
                        value = R.drawable.fx_monochrome;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_monochrome;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_MONOCHROME";
                        break;
                    case 4:
                        value = "OUTPUT_FX_MONOCHROME";
                        break;
                    default:
                        break;
                }
                break;
            case 15:
                switch (whichValue) {
                    case 0:
                        value = 29;
                        break;
                    case 1:
                        value = R.drawable.fx_lookup;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_lookup;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_LOOKUP";
                        break;
                    case 4:
                        value = "OUTPUT_FX_LOOKUP";
                        break;
                    default:
                        break;
                }
                break;
            case 16:
                switch (whichValue) {
                    case 0:
                        value = 28;
                        break;
                    case 1:
                        value = R.drawable.fx_vignette;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_vignette;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_VIGNETTE";
                        break;
                    case 4:
                        value = "OUTPUT_FX_VIGNETTE";
                        break;
                    default:
                        break;
                }
                break;
            case 17:
                switch (whichValue) {
                    case 0:
                        value = 5;
                        break;
                    case 1:
                        value = R.drawable.fx_tonecurve;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_tonecurve;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_TONECURVE";
                        break;
                    case 4:
                        value = "OUTPUT_FX_TONECURVE";
                        break;
                    default:
                        break;
                }
                break;
            // Type 23's slot 0 is 12, which is also the theme position mapped to it by
            // mapThemeToFxId.
            case 23:
                switch (whichValue) {
                    case 0:
                        value = 12;
                        break;
                    case 1:
                        value = R.drawable.fx_pink;
                        break;
                    case 2:
                        value = R.string.editor_fx_type_pink;// string res
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_PINK";
                        break;
                    case 4:
                        value = "OUTPUT_FX_PINK";
                        break;
                    default:
                        break;
                }
                break;
            case 25:
                switch (whichValue) {
                    case 0:
                        value = 20;
                        break;
                    case 1:
                        value = R.drawable.fx_oldphoto;
                        break;
                    case 2:
                        value = R.string.editor_fx_type_oldphoto;
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_OLDPHOTO";
                        break;
                    case 4:
                        value = "OUTPUT_FX_OLDPHOTO";
                        break;
                    default:
                        break;
                }
                break;
            case 24:
                switch (whichValue) {
                    case 0:
                        value = 4;
                        break;
                    case 1:
                        value = R.drawable.fx_japanstyle;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_japanstyle;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_JAPANSTYLE";
                        break;
                    case 4:
                        value = "OUTPUT_FX_JAPANSTYLE";
                        break;
                    default:
                        break;
                }
                break;
            case 26:
                switch (whichValue) {
                    case 0:
                        value = 30;
                        break;
                    case 1:
                        value = R.drawable.fx_standardemboss;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_standardemboss;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_STANDARDEMBOSS";
                        break;
                    case 4:
                        value = "OUTPUT_FX_STANDARDEMBOSS";
                        break;
                    default:
                        break;
                }
                break;
            case 28:
                switch (whichValue) {
                    case 0:
                        value = 27;
                        break;
                    case 1:
                        value = R.drawable.fx_hdr;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_hdr;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_HDR";
                        break;
                    case 4:
                        value = "OUTPUT_FX_HDR";
                        break;
                    default:
                        break;
                }
                break;
            case 30:
                switch (whichValue) {
                    case 0:
                        value = 19;
                        break;
                    case 1:
                        value = R.drawable.fx_nashville;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_nashville;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_NASHVILLE";
                        break;
                    case 4:
                        value = "OUTPUT_FX_NASHVILLE";
                        break;
                    default:
                        break;
                }
                break;
            case 31:
                switch (whichValue) {
                    case 0:
                        value = 11;
                        break;
                    case 1:
                        value = R.drawable.fx_lordkevin;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_lordkevin;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_LORDKEVIN";
                        break;
                    case 4:
                        value = "OUTPUT_FX_LORDKEVIN";
                        break;
                    default:
                        break;
                }
                break;
            case 32:
                switch (whichValue) {
                    case 0:
                        value = 16;
                        break;
                    case 1:
                        value = R.drawable.fx_1977;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_1977;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_1977";
                        break;
                    case 4:
                        value = "OUTPUT_FX_1977";
                        break;
                    default:
                        break;
                }
                break;
            case 33:
                switch (whichValue) {
                    case 0:
                        value = 3;
                        break;
                    case 1:
                        value = R.drawable.fx_xproii;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_xproii;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_XPROII";
                        break;
                    case 4:
                        value = "OUTPUT_FX_XPROII";
                        break;
                    default:
                        break;
                }
                break;
            case 34:
                switch (whichValue) {
                    case 0:
                        value = 13;
                        break;
                    case 1:
                        value = R.drawable.fx_walden;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_walden;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_WALDEN";
                        break;
                    case 4:
                        value = "OUTPUT_FX_WALDEN";
                        break;
                    default:
                        break;
                }
                break;
            case 35:
                switch (whichValue) {
                    case 0:
                        value = 14;
                        break;
                    case 1:
                        value = R.drawable.fx_lomo;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_lomo;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_LOMO";
                        break;
                    case 4:
                        value = "OUTPUT_FX_LOMO";
                        break;
                    default:
                        break;
                }
                break;
            case 36:
                switch (whichValue) {
                    case 0:
                        value = 10;
                        break;
                    case 1:
                        value = R.drawable.fx_valencia;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_valencia;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_VALENCIA";
                        break;
                    case 4:
                        value = "OUTPUT_FX_VALENCIA";
                        break;
                    default:
                        break;
                }
                break;
            // The display data for type 37 uses the amaro drawable and string.
            case 37:
                switch (whichValue) {
                    case 0:
                        value = 22;
                        break;
                    case 1:
                        value = R.drawable.fx_amaro;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_amaro;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_AMARO";
                        break;
                    case 4:
                        value = "OUTPUT_FX_AMARO";
                        break;
                    default:
                        break;
                }
                break;
            case 38:
                switch (whichValue) {
                    case 0:
                        value = 17;
                        break;
                    case 1:
                        value = R.drawable.fx_hudson;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_hudson;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_HUDSON";
                        break;
                    case 4:
                        value = "OUTPUT_FX_HUDSON";
                        break;
                    default:
                        break;
                }
                break;
            case 39:
                switch (whichValue) {
                    case 0:
                        value = 21;
                        break;
                    case 1:
                        value = R.drawable.fx_rise;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_rise;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_RISE";
                        break;
                    case 4:
                        value = "OUTPUT_FX_RISE";
                        break;
                    default:
                        break;
                }
                break;
            case 40:
                switch (whichValue) {
                    case 0:
                        value = 8;
                        break;
                    case 1:
                        value = R.drawable.fx_sierra;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_sierra;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_SIERRA";
                        break;
                    case 4:
                        value = "OUTPUT_FX_SIERRA";
                        break;
                    default:
                        break;
                }
                break;
            case 41:
                switch (whichValue) {
                    case 0:
                        value = 6;
                        break;
                    case 1:
                        value = R.drawable.fx_brannan;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_brannan;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_BRANNAN";
                        break;
                    case 4:
                        value = "OUTPUT_FX_BRANNAN";
                        break;
                    default:
                        break;
                }
                break;
            case 42:
                switch (whichValue) {
                    case 0:
                        value = 2;
                        break;
                    case 1:
                        value = R.drawable.fx_earlybird;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_earlybird;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_EARLYBIRD";
                        break;
                    case 4:
                        value = "OUTPUT_FX_EARLYBIRD";
                        break;
                    default:
                        break;
                }
                break;
            case 43:
                switch (whichValue) {
                    case 0:
                        value = 23;
                        break;
                    case 1:
                        value = R.drawable.fx_sutro;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_sutro;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_SUTRO";
                        break;
                    case 4:
                        value = "OUTPUT_FX_SUTRO";
                        break;
                    default:
                        break;
                }
                break;
            // Type 44 has slot 0 value 1, and mapThemeToFxId maps theme position 1 to it.
            case 44:
                switch (whichValue) {
                    case 0:
                        value = 1;
                        break;
                    case 1:
                        value = R.drawable.fx_toaster;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_toaster;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_TOASTER";
                        break;
                    case 4:
                        value = "OUTPUT_FX_TOASTER";
                        break;
                    default:
                        break;
                }
                break;
            case 45:
                switch (whichValue) {
                    case 0:
                        value = 25;
                        break;
                    case 1:
                        value = R.drawable.fx_hefe;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_hefe;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_FX_HEFE";
                        break;
                    case 4:
                        value = "OUTPUT_FX_HEFE";
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;
        }
        return value;
    }

    /**
     * Linear scan that returns false as soon as data equals any element. Callers pass arrays whose
     * unfilled slots are still 0, which never matches because every caller rejects 0 before
     * calling.
     */
    private static boolean isValueNotInArray(int start, int data, int[] dataArr) {
        boolean result = true;
        for (int i = 0; i < dataArr.length; i++) {
            if (data == dataArr[i]) {
                result = false;
                break;
            }
        }
        return result;

    }

    public enum ValueSetMode {
        SET_ALL_AUTO_VALUES,
        SET_ALL_SELECT_VALUES,
        SET_ONE_SELECT_VALUES,
        SET_ALL_NULL
    }

    /**
     * Chooses the branch in generateFxSequence: FX_AUTO fills filter values 1 to 31, and TR_AUTO
     * fills transition values up to FxConfig.maxTransitionIndex.
     */
    public enum AutoMode {
        FX_AUTO,
        TR_AUTO
    }

    /**
     * Returns one value per picture, so that each value is used once per round before any repeats.
     * Full rounds hold every value once and are shuffled together, and the leftover tail gets
     * distinct random values. A picNum of 0 gives an empty array, and an AutoMode other than the
     * two handled leaves all slots at 0.
     */
    public static int[] generateFxSequence(int picNum, AutoMode autoMode,
                                           boolean isZoom) {
        int[] fxIdSequence = new int[picNum];

        // With isZoom the TR_AUTO pool shrinks by one, and the value of transition id 2007 (type
        // 19) is skipped by shifting every value at or above it up by one. Without zoom the 999
        // sentinel is above every value in the pool, so nothing shifts. FX_AUTO reads neither
        // variable.
        int normalTransLimiteNum = FxConfig.maxTransitionIndex;
        int normalTransLimiteId = 999;
        if (isZoom) {
            normalTransLimiteNum = normalTransLimiteNum - 1;
            normalTransLimiteId = FxManager.mapIdToFxType(2007);
        }
        // Seeded from the clock, so each call gives a different tail.
        Random rand = new Random(TimeUtil.nowMillis());
        if (autoMode == AutoMode.FX_AUTO) {
            // Example: picNum 70 gives 2 full rounds and a tail of 8. Slots 0 to 61 hold 1 to 31
            // twice, shuffled, and slots 62 to 69 get the tail.
            int group = picNum / 31;
            int remain = picNum % 31;
            int polationIdx = 0;
            for (int i = 0; i < group; i++) {
                for (int j = 0; j < 31; j++) {
                    fxIdSequence[j + i * 31] = j + 1;
                }
            }
            int useVauleNum = group * 31;
            // Only the first group*31 slots are shuffled. The tail is written afterwards, so its
            // values never mix into the rounds.
            fxIdSequence = shuffleArray(fxIdSequence, useVauleNum);
            if (remain != 0) {
                int[] remainFxIdArr = new int[remain];
                int remainIdx = 0;
                while (true) {
                    // 需要补齐的数组数据
                    polationIdx = rand.nextInt(31);
                    if (polationIdx != 0) {
                        if (isValueNotInArray(1, polationIdx, remainFxIdArr)) {
                            remainFxIdArr[remainIdx] = polationIdx;
                            remainIdx++;
                        }
                    }
                    // Checked after every draw, rejected ones included. Once the tail is full it
                    // is copied after the rounds, the whole sequence is logged, and the loop
                    // exits.
                    if (remainIdx == remain) {
                        for (int k = 0; k < remain; k++) {
                            fxIdSequence[group * 31 + k] = remainFxIdArr[k];
                        }
                        for (int j = 0; j < fxIdSequence.length; j++) {
                            LogUtil.debug("getALLValuesAppear", "getALLValuesAppear"
                                    + fxIdSequence[j]);
                        }
                        break;
                    }
                }

            }

        } else if (autoMode == AutoMode.TR_AUTO) {
            // Transition ids at or above the skipped id are shifted up by one
            int group = picNum / normalTransLimiteNum;
            // The pool size must be positive, because a zero size, for example zoom with a
            // maxTransitionIndex of 1, makes this division throw ArithmeticException.
            int remain = picNum % normalTransLimiteNum;
            int polationIdx = 0;
            for (int i = 0; i < group; i++) {
                for (int j = 0; j < normalTransLimiteNum; j++) {
                    // Example with a zoomed pool of 20: j+1 runs from 1 to 20, and values 19 and
                    // 20 become 20 and 21, so 19 never appears and 21 does.
                    int currentValue = j + 1;
                    if (currentValue >= normalTransLimiteId) {
                        currentValue = currentValue + 1;
                    }
                    fxIdSequence[j + i * normalTransLimiteNum] = currentValue;
                }
            }
            int useVauleNum = group * normalTransLimiteNum;
            // Only the full rounds are shuffled, as in the FX_AUTO branch.
            fxIdSequence = shuffleArray(fxIdSequence, useVauleNum);
            if (remain != 0) {
                int[] remainFxIdArr = new int[remain];
                int remainIdx = 0;
                while (true) {
                    // 需要补齐的数组数据
                    polationIdx = rand.nextInt(normalTransLimiteNum);
                    if (polationIdx >= normalTransLimiteId) {
                        polationIdx = polationIdx + 1;
                    }
                    if (polationIdx != 0) {
                        if (isValueNotInArray(1, polationIdx, remainFxIdArr)) {
                            remainFxIdArr[remainIdx] = polationIdx;
                            remainIdx++;
                        }
                    }
                    if (remainIdx == remain) {
                        for (int k = 0; k < remain; k++) {
                            fxIdSequence[group * normalTransLimiteNum + k] = remainFxIdArr[k];
                        }
                        for (int j = 0; j < fxIdSequence.length; j++) {
                            LogUtil.debug("getALLValuesAppear", "getALLValuesAppear"
                                    + fxIdSequence[j]);
                        }
                        break;
                    }
                }

            }
        }

        return fxIdSequence;
    }

    /**
     * Transition-only version with a pool size chosen by the caller and no skipped value. A pool
     * size of 0 returns the single-element array {1} whatever picNum is. Example: picNum 5 with
     * pool 3 gives slots 0 to 2 as a shuffle of 1, 2 and 3. nextInt(3) then draws 0 to 2 with 0
     * rejected, so slots 3 and 4 are 1 and 2 in random order.
     */
    public static int[] generateTransSequence(int picNum, int transLimiteNum) {
        int[] transIdSequence = null;
        if (transLimiteNum == 0) {
            transIdSequence = new int[]{1};
        } else {
            transIdSequence = new int[picNum];
            int normalTransLimiteNum = transLimiteNum;
            // For pools smaller than 999 no value reaches this sentinel, so neither shift below
            // ever fires.
            int normalTransLimiteId = 999;

            Random rand = new Random(TimeUtil.nowMillis());
            int group = picNum / normalTransLimiteNum;
            int remain = picNum % normalTransLimiteNum;
            int polationIdx = 0;

            for (int i = 0; i < group; i++) {
                for (int j = 0; j < normalTransLimiteNum; j++) {
                    int currentValue = j + 1;
                    if (currentValue >= normalTransLimiteId) {
                        currentValue = currentValue + 1;
                    }
                    transIdSequence[j + i * normalTransLimiteNum] = currentValue;
                }
            }
            int useVauleNum = group * normalTransLimiteNum;

            // Only the full rounds are shuffled, and the tail is appended after them.
            transIdSequence = shuffleArray(transIdSequence, useVauleNum);
            if (remain != 0) {
                int[] remainTransIdArr = new int[remain];
                int remainIdx = 0;
                while (true) {
                    // 需要补齐的数组数据
                    polationIdx = rand.nextInt(normalTransLimiteNum);
                    if (polationIdx >= normalTransLimiteId) {
                        polationIdx = polationIdx + 1;
                    }
                    if (polationIdx != 0) {
                        if (isValueNotInArray(1, polationIdx, remainTransIdArr)) {
                            remainTransIdArr[remainIdx] = polationIdx;
                            remainIdx++;
                        }
                    }
                    if (remainIdx == remain) {
                        for (int k = 0; k < remain; k++) {
                            transIdSequence[group * normalTransLimiteNum + k] = remainTransIdArr[k];
                        }
                        // Builds a comma-separated list of the whole sequence for one log line.
                        String result = "";
                        for (int j = 0; j < transIdSequence.length; j++) {
                            result += transIdSequence[j] + ",";

                        }
                        LogUtil.debug("getALLValuesAppear", "getALLValuesThemeTrans："
                                + result);
                        break;
                    }
                }
            }
        }
        return transIdSequence;
    }

    /**
     * Swaps each of the first total positions with a random position among them, in place, and
     * returns the same array, or null for null. Slots from total onward are untouched. With total
     * 0 the loop never runs, so nextInt is never called with 0, which would throw
     * IllegalArgumentException.
     */
    private static int[] shuffleArray(int[] ar, int total) {
        int[] resultArr = null;
        if (ar == null) {
            resultArr = null;
        } else {
            Random rnd = new Random(TimeUtil.nowMillis());
            for (int i = 0; i < total; i++) {
                int index = rnd.nextInt(total);
                int temp = ar[i];
                ar[i] = ar[index];
                ar[index] = temp;
            }
            resultArr = ar;
        }

        return resultArr;
    }

    /**
     * Maps ids 0 to 10 to list positions 1 to 11 in a fixed order, for example 4 gives 8 and 8
     * gives 5. Any other id keeps -1, since the switch has no default.
     */
    public static int mapFxIdToIndex(int fxId) {
        int index = -1;
        switch (fxId) {
            case 0:
                index = 1;
                break;
            case 1:
                index = 2;
                break;
            case 2:
                index = 3;
                break;
            case 3:
                index = 4;
                break;
            case 4:
                index = 8;
                break;
            case 5:
                index = 7;
                break;
            case 6:
                index = 11;
                break;
            case 7:
                index = 10;
                break;
            case 8:
                index = 5;
                break;
            case 9:
                index = 6;
                break;
            case 10:
                index = 9;
                break;
        }
        return index;
    }

    /**
     * Fills an FxTitleEntity for a title theme. When isNewEntity is false, the shared instance
     * from getFxTitleEntityInstance is changed in place and returned, so every other holder of it
     * sees the changes; otherwise a new entity starts with the shared instance's trans. Ids below
     * 30000 are built-ins 0 to 10, and larger ids read config.json from the caller's fxFilePath.
     * Parse errors are printed, and the entity comes back with whatever had been set before the
     * error.
     */
    public static FxTitleEntity buildFxTitleEntity(int fxId, int fxIndex,
                                                   String fxFilePath, boolean isFxWH, boolean isNewEntity, int mClipWidth,
                                                   int mClipHeight) {

        FxTitleEntity fxTitleEntity = null;
        if (!isNewEntity) {
            fxTitleEntity = FxTitleEntity.getFxTitleEntityInstance();
        } else {
            fxTitleEntity = new FxTitleEntity();
            fxTitleEntity.setTrans(FxTitleEntity.getFxTitleEntityInstance()
                    .getTrans());
        }

        // These resets run before branching, so fields left on the shared instance by an earlier
        // theme do not carry over into this one.
        fxTitleEntity.index = fxIndex;
        fxTitleEntity.foldSize = 0;
        fxTitleEntity.musicConfig = null;
        fxTitleEntity.themeFilePath = null;
        fxTitleEntity.particleVS = "";
        fxTitleEntity.particleFS = "";
        fxTitleEntity.particleConfigPath = "";
        fxTitleEntity.fxThemeId = fxId;
        if (fxId < 30000) {
            switch (fxId) {
                case 0:
                    fxTitleEntity.setMove(FxTitleEntity.Move.NONE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.NONE);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                case 1:
                    // isFxWH selects RANDOM; otherwise RANDOM_NOT_SQUARE is used.
                    if (isFxWH) {
                        fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM);
                    } else {
                        fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    }
                    fxTitleEntity.fxThemeId = 1;
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.FADE);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    fxTitleEntity.musicConfig = "music_new_york_love.aac";
                    break;
                case 2:
                    // Built-in themes 2 to 10 replace the caller's fxFilePath with a folder under
                    // StoragePaths.getThemeBasePath(), so the argument is read only for ids of
                    // 30000 and up.
                    fxFilePath = StoragePaths.getThemeBasePath() + "strawberry/";
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                case 3:
                    fxFilePath = StoragePaths.getThemeBasePath() + "nature/";
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                case 4:
                    fxFilePath = StoragePaths.getThemeBasePath() + "bearlove/";
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                case 5:
                    fxFilePath = StoragePaths.getThemeBasePath() + "purelove/";
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                case 6:
                    fxFilePath = StoragePaths.getThemeBasePath() + "baby/";
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                case 7:
                    fxFilePath = StoragePaths.getThemeBasePath() + "birthday/";
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                case 8:
                    fxFilePath = StoragePaths.getThemeBasePath() + "declare/";
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                case 9:
                    fxFilePath = StoragePaths.getThemeBasePath() + "cinema/";
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                case 10:
                    fxFilePath = StoragePaths.getThemeBasePath() + "starrysky/";
                    fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    break;
                default:
                    // Unknown ids below 30000 become theme 0 with all settings NONE and return
                    // before any file is read.
                    fxTitleEntity.fxThemeId = 0;
                    fxTitleEntity.setMove(FxTitleEntity.Move.NONE);
                    fxTitleEntity.setTrans(FxTitleEntity.Trans.NONE);
                    fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);
                    return fxTitleEntity;
            }
            // Ids 0 and 1 are complete without a config file.
            if (fxId == 0 || fxId == 1) {
                return fxTitleEntity;
            }

            try {
                int dwidth = mClipWidth;
                int dheight = mClipHeight;
                // Float division: a zero dimension gives Infinity or NaN without throwing, and in
                // that case currentMark stays 1.0 below anyway.
                float mark = (float) dwidth / dheight;
                // 1.0 is kept when isFxWH is true or a dimension is 0, so those cases look for the
                // 1:1 entry.
                float currentMark = 1.0f;
                int sizeFold_i = -1;
                String foldSizeStr = "";

                String fxJsonString = FileUtils.readFileToString(fxFilePath
                        + "config.json");
                if (null != fxJsonString) {
                    JSONObject fxJsonObject = new JSONObject(fxJsonString);
                    // sizefold is a required array of "W:H" strings. A missing key, or an entry
                    // without a colon or with a non-numeric part, throws into the outer catch.
                    JSONArray sizefold = fxJsonObject.getJSONArray("sizefold");
                    String[] jSONArrays = new String[sizefold.length()];
                    float[] jSONArraysMark = new float[sizefold.length()];

                    if (!isFxWH && mClipWidth != 0 && mClipHeight != 0) {
                        currentMark = mark;
                    }

                    // Picks the entry nearest currentMark, assuming sizefold lists ratios in
                    // increasing order. An exact match wins; otherwise the first i whose midpoint
                    // with entry i-1 is at least currentMark selects i-1. Example with
                    // ["1:1","4:3","16:9"] and 1.5: at i=1 the midpoint 1.167 is below 1.5, and at
                    // i=2 the midpoint 1.556 is not, so "4:3" is chosen.
                    for (int i = 0; i < jSONArrays.length; i++) {
                        jSONArrays[i] = sizefold.getString(i);
                        int fhIndex = jSONArrays[i].indexOf(":");
                        float n1 = Float.parseFloat(jSONArrays[i].substring(0, fhIndex));
                        float n2 = Float.parseFloat(jSONArrays[i].substring(fhIndex + 1, jSONArrays[i].length()));
                        jSONArraysMark[i] = n1 / n2;
                        // Exact float equality works for equal ratios, because both sides are
                        // correctly rounded quotients of the same value. For example 1920f/1080
                        // equals 16f/9, so a 1920x1080 clip matches "16:9".
                        if (currentMark == jSONArraysMark[i]) {
                            sizeFold_i = i;
                            break;
                        } else {
                            if (i > 0) {
                                if (currentMark <= (jSONArraysMark[i - 1] + jSONArraysMark[i]) / 2) {
                                    sizeFold_i = i - 1;
                                    break;
                                }
                            }
                        }
                    }

                    // A mark above every midpoint leaves sizeFold_i at -1 (for example 2.0 with
                    // the list above) and falls through to the fallbacks. A mark below the first
                    // ratio picks entry 0 at i=1.
                    if (sizeFold_i != -1) {
                        foldSizeStr = jSONArrays[sizeFold_i].substring(0,
                                jSONArrays[sizeFold_i].indexOf(":"));
                        // The number before the colon, for example 4 from "4:3". The same text
                        // names the JSON object "size4" that is read below.
                        fxTitleEntity.foldSize = Integer.valueOf(foldSizeStr);
                    }
                    if (fxTitleEntity.foldSize == 0) {
                        // Fallbacks used when nothing matched or the matched width part was 0:
                        // first the last "16:9" entry, then the first "1:1". With neither present,
                        // the entity is returned without themeFilePath or picSequence.
                        for (int i2 = jSONArrays.length - 1; i2 >= 0; i2--) {
                            jSONArrays[i2] = sizefold.getString(i2);
                            if (jSONArrays[i2].equals("16:9")) {
                                foldSizeStr = jSONArrays[i2].substring(0,
                                        jSONArrays[i2].indexOf(":"));
                                fxTitleEntity.foldSize = Integer.valueOf(foldSizeStr);
                                break;
                            }
                        }
                        if (fxTitleEntity.foldSize == 0) {
                            for (int i2 = 0; i2 < jSONArrays.length; i2++) {
                                jSONArrays[i2] = sizefold.getString(i2);
                                if (jSONArrays[i2].equals("1:1")) {
                                    foldSizeStr = jSONArrays[i2].substring(0,
                                            jSONArrays[i2].indexOf(":"));
                                    fxTitleEntity.foldSize = Integer.valueOf(foldSizeStr);
                                    break;
                                }
                            }
                        }
                        if (fxTitleEntity.foldSize == 0) {
                            return fxTitleEntity;

                        }
                    }
                    // themeFilePath becomes non-null only here, after a size has been chosen.
                    fxTitleEntity.themeFilePath = fxFilePath;
                    JSONObject currentThemeObject = fxJsonObject
                            .getJSONObject("size" + foldSizeStr);
                    JSONArray jSONArrPicSequence = currentThemeObject
                            .getJSONArray("picSequence");
                    String[] picSequence = new String[jSONArrPicSequence
                            .length()];
                    for (int j = 0; j < jSONArrPicSequence.length(); j++) {
                        picSequence[j] = jSONArrPicSequence.getString(j);
                    }
                    fxTitleEntity.picSequence = picSequence;
                    // musicConfig is required. When it is absent, getString throws and the entity
                    // keeps themeFilePath and picSequence but gets no particle settings or trans,
                    // filter and move overrides.
                    String _musicConfig = fxJsonObject.getString("musicConfig");
                    fxTitleEntity.musicConfig = _musicConfig;

                    // Optional enum overrides. An empty string keeps the current value, and a name
                    // not in the enum throws IllegalArgumentException, which is caught here and
                    // also keeps it.
                    if (fxJsonObject.has("trans")
                            && (!fxJsonObject.getString("trans").equals(""))) {
                        try {
                            fxTitleEntity.setTrans(Enum.valueOf(FxTitleEntity.Trans.class,
                                    fxJsonObject.getString("trans")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (fxJsonObject.has("filter")
                            && (!fxJsonObject.getString("filter").equals(""))) {
                        try {
                            fxTitleEntity.setFilter(Enum.valueOf(FxTitleEntity.Filter.class,
                                    fxJsonObject.getString("filter")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fxJsonObject.has("move")
                            && (!fxJsonObject.getString("move").equals(""))) {
                        try {
                            fxTitleEntity.setMove(Enum.valueOf(FxTitleEntity.Move.class,
                                    fxJsonObject.getString("move")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // A missing particle key gives "", and the particle paths below are then left
                    // at the empty values set at the start.
                    fxTitleEntity.particle = fxJsonObject.has("particle") ? fxJsonObject
                            .getString("particle") : "";
                    if (!fxTitleEntity.particle.equals("")) {
                        // Particle paths are made absolute by putting the theme folder in front.
                        fxTitleEntity.particle = fxFilePath + fxTitleEntity.particle;
                        // All three are gated on particleV being present, but each reads its own
                        // key, so particleF and particleConfig must exist whenever particleV does,
                        // or getString throws into the outer catch.
                        fxTitleEntity.particleVS = fxJsonObject
                                .has("particleV") ? fxFilePath
                                + fxJsonObject.getString("particleV") : "";
                        fxTitleEntity.particleFS = fxJsonObject
                                .has("particleV") ? fxFilePath
                                + fxJsonObject.getString("particleF") : "";
                        fxTitleEntity.particleConfigPath = fxJsonObject
                                .has("particleV") ? fxFilePath
                                + fxJsonObject.getString("particleConfig") : "";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Ids of 30000 and up start with RANDOM_NOT_SQUARE, SHANBAI and NONE, and their
            // config.json may override them.
            String fxJsonString = "";
            fxTitleEntity.setMove(FxTitleEntity.Move.RANDOM_NOT_SQUARE);
            fxTitleEntity.setTrans(FxTitleEntity.Trans.SHANBAI);
            fxTitleEntity.setFilter(FxTitleEntity.Filter.NONE);


            // The same size matching and parsing as the built-in branch, applied to the caller's
            // fxFilePath. A change to one copy must be made in the other as well.
            try {
                int dwidth = mClipWidth;
                int dheight = mClipHeight;
                float mark = (float) dwidth / dheight;
                float currentMark = 1.0f;
                int sizeFold_i = -1;
                String foldSizeStr = "";

                fxJsonString = FileUtils.readFileToString(fxFilePath
                        + "config.json");
                if (null != fxJsonString) {
                    JSONObject fxJsonObject = new JSONObject(fxJsonString);
                    JSONArray sizefold = fxJsonObject.getJSONArray("sizefold");
                    String[] jSONArrays = new String[sizefold.length()];
                    float[] jSONArraysMark = new float[sizefold.length()];

                    // As above, 1.0 stands in for the clip ratio when isFxWH is true or a
                    // dimension is 0.
                    if (!isFxWH && mClipWidth != 0 && mClipHeight != 0) {
                        currentMark = mark;
                    }

                    // Same nearest-ratio search as in the built-in branch. For example, a
                    // 1080x1080 clip with ["1:1","16:9"] matches entry 0 exactly and gives
                    // foldSize 1.
                    for (int i = 0; i < jSONArrays.length; i++) {
                        jSONArrays[i] = sizefold.getString(i);
                        int fhIndex = jSONArrays[i].indexOf(":");
                        float n1 = Float.parseFloat(jSONArrays[i].substring(0, fhIndex));
                        float n2 = Float.parseFloat(jSONArrays[i].substring(fhIndex + 1, jSONArrays[i].length()));
                        jSONArraysMark[i] = n1 / n2;
                        if (currentMark == jSONArraysMark[i]) {
                            sizeFold_i = i;
                            break;
                        } else {
                            if (i > 0) {
                                if (currentMark <= (jSONArraysMark[i - 1] + jSONArraysMark[i]) / 2) {
                                    sizeFold_i = i - 1;
                                    break;
                                }
                            }
                        }
                    }

                    if (sizeFold_i != -1) {
                        foldSizeStr = jSONArrays[sizeFold_i].substring(0,
                                jSONArrays[sizeFold_i].indexOf(":"));
                        fxTitleEntity.foldSize = Integer.valueOf(foldSizeStr);
                    }
                    // Same 16:9, then 1:1 fallback. With neither present the entity keeps only the
                    // three defaults set above.
                    if (fxTitleEntity.foldSize == 0) {
                        for (int i2 = jSONArrays.length - 1; i2 >= 0; i2--) {
                            jSONArrays[i2] = sizefold.getString(i2);
                            if (jSONArrays[i2].equals("16:9")) {
                                foldSizeStr = jSONArrays[i2].substring(0,
                                        jSONArrays[i2].indexOf(":"));
                                fxTitleEntity.foldSize = Integer.valueOf(foldSizeStr);
                                break;
                            }
                        }
                        if (fxTitleEntity.foldSize == 0) {
                            for (int i2 = 0; i2 < jSONArrays.length; i2++) {
                                jSONArrays[i2] = sizefold.getString(i2);
                                if (jSONArrays[i2].equals("1:1")) {
                                    foldSizeStr = jSONArrays[i2].substring(0,
                                            jSONArrays[i2].indexOf(":"));
                                    fxTitleEntity.foldSize = Integer.valueOf(foldSizeStr);
                                    break;
                                }
                            }
                        }
                        if (fxTitleEntity.foldSize == 0) {
                            return fxTitleEntity;

                        }
                    }
                    fxTitleEntity.themeFilePath = fxFilePath;
                    JSONObject currentThemeObject = fxJsonObject
                            .getJSONObject("size" + foldSizeStr);
                    JSONArray jSONArrPicSequence = currentThemeObject
                            .getJSONArray("picSequence");
                    String[] picSequence = new String[jSONArrPicSequence
                            .length()];
                    for (int j = 0; j < jSONArrPicSequence.length(); j++) {
                        picSequence[j] = jSONArrPicSequence.getString(j);
                    }
                    fxTitleEntity.picSequence = picSequence;
                    // Required here as well; its absence leaves the enum defaults set at the start
                    // of this branch.
                    String _musicConfig = fxJsonObject.getString("musicConfig");
                    fxTitleEntity.musicConfig = _musicConfig;

                    if (fxJsonObject.has("trans")
                            && (!fxJsonObject.getString("trans").equals(""))) {
                        try {
                            fxTitleEntity.setTrans(Enum.valueOf(FxTitleEntity.Trans.class,
                                    fxJsonObject.getString("trans")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    if (fxJsonObject.has("filter")
                            && (!fxJsonObject.getString("filter").equals(""))) {
                        try {
                            fxTitleEntity.setFilter(Enum.valueOf(FxTitleEntity.Filter.class,
                                    fxJsonObject.getString("filter")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fxJsonObject.has("move")
                            && (!fxJsonObject.getString("move").equals(""))) {
                        try {
                            fxTitleEntity.setMove(Enum.valueOf(FxTitleEntity.Move.class,
                                    fxJsonObject.getString("move")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    // Particle handling is identical to the built-in branch, including the gating
                    // on particleV.
                    fxTitleEntity.particle = fxJsonObject.has("particle") ? fxJsonObject
                            .getString("particle") : "";
                    if (!fxTitleEntity.particle.equals("")) {
                        fxTitleEntity.particle = fxFilePath + fxTitleEntity.particle;
                        fxTitleEntity.particleVS = fxJsonObject
                                .has("particleV") ? fxFilePath
                                + fxJsonObject.getString("particleV") : "";
                        fxTitleEntity.particleFS = fxJsonObject
                                .has("particleV") ? fxFilePath
                                + fxJsonObject.getString("particleF") : "";
                        fxTitleEntity.particleConfigPath = fxJsonObject
                                .has("particleV") ? fxFilePath
                                + fxJsonObject.getString("particleConfig") : "";
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fxTitleEntity;
    }

    /**
     * Only position 1 maps to 60011; every other position, including 0, gives 0.
     */
    public static int mapThemeIndexToId(int themeIndex) {
        int themeId = 0;
        switch (themeIndex) {
            case 1:
                themeId = 60011;
                break;
        }
        return themeId;
    }

    /**
     * Returns the chosen theme slot as text, for example the folder path from slot 6.
     */
    public static String getThemeDisplayString(int fxType, int whichValue) {
        return getThemeDisplayValue(fxType, whichValue).toString();
    }

    /**
     * Parses a theme slot to an Integer. buildThemeEntity uses slot 1, where an unknown theme
     * gives 0.
     */
    public static Integer getThemeDisplayInteger(int fxType, int whichValue) {
        return Integer.valueOf(getThemeDisplayValue(fxType, whichValue).toString());
    }

    /**
     * Display table for themes: slots 0 to 4 are laid out as in getFxDisplayValue, slot 6 is the
     * folder holding the theme's config.json, and slots 5, 7 and 8 are integers. An unknown theme,
     * or a slot missing from its case (such as 7 for themes 0 and 1), gives "0".
     */
    public static Object getThemeDisplayValue(int themeType, int whichValue) {
        Object value = "0";
        switch (themeType) {
            case 60011:
                switch (whichValue) {
                    case 0:
                        value = 3;
                        break;
                    case 1:
                        value = R.drawable.theme_3d_elegant;// icon
                        break;
                    case 2:
                        value = R.string.editor_theme_3d_type_elegant;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_3DTHEME_ELEGANT";
                        break;
                    case 4:
                        value = "OUTPUT_3DTHEME_ELEGANT";
                        break;
                    case 5:
                        value = 0;
                        break;
                    case 6:
                        // The folder is the material root followed by the decimal theme id and
                        // "material/", the same pattern buildThemeEntity uses for themes without a
                        // table entry.
                        value = StoragePaths.getMaterialRootPath() + themeType + "material/";
                        break;
                    case 7:
                        value = 0;
                        break;
                    case 8:
                        value = 0;
                        break;
                    default:
                        break;
                }
                break;
            // 0 and -1 share the "no theme" entry, whose folder slot is empty.
            case 0:
            case -1:
                switch (whichValue) {
                    case 0:
                        value = 1;
                        break;
                    case 1:
                        value = R.drawable.ic_theme_none;// icon
                        break;
                    case 2:
                        value = R.string.editor_fx_type_none;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_3DTHEME_NONE";
                        break;
                    case 4:
                        value = "OUTPUT_3DTHEME_NONE";
                        break;
                    case 5:
                        value = 0;
                        break;
                    case 6:
                        value = "";
                        break;
                    case 8:
                        value = 0;
                        break;
                    default:
                        break;
                }
                break;
            case 1:
                switch (whichValue) {
                    case 0:
                        value = 1;
                        break;
                    case 1:
                        value = R.drawable.theme_fade;// icon
                        break;
                    case 2:
                        value = R.string.editor_theme_type_fade;// string
                        break;
                    case 3:
                        value = "CLICK_EDITOR_SCREEN_THEME_FADE";
                        break;
                    case 4:
                        value = "OUTPUT_THEME_FADE";
                        break;
                    case 5:
                        value = 0;
                        break;
                    case 6:
                        value = "";
                        break;
                    case 8:
                        value = 0;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        return value;
    }

    /**
     * Builds a ThemeEntity. Id 1 is built in code, and every other id is built from the
     * config.json in its theme folder. It returns null when that file is missing or cannot be
     * parsed, so any id other than 1 can yield null.
     */
    public static ThemeEntity buildThemeEntity(int fxThemeId, int fxIndex) {
        ThemeEntity themeEntity = null;
        if (fxThemeId == 1) {
            themeEntity = new ThemeEntity();

            themeEntity.fxThemeId = fxThemeId;
            // A square editor video uses moveType 1; any other shape uses 2.
            if (EditorActivity.videoWidth == EditorActivity.videoHeight) {
                themeEntity.moveType = 1;
            } else {
                themeEntity.moveType = 2;
            }
            themeEntity.fxThemeId = fxThemeId;
            themeEntity.u3dThemePath = "";
            themeEntity.isTransRand = 0;
            themeEntity.backgroundColor = 3;
            themeEntity.musicConfig = "music_new_york_love.aac";
            // These values are already in seconds, whereas config.json stores milliseconds that
            // are divided by 1000 below.
            themeEntity.clipDuration = new float[]{2.4f, 1.4f};
            themeEntity.clipStartFlag = false;
            themeEntity.clipEndFlag = false;

            TextConfig u3dThemeEntity = new TextConfig();
            u3dThemeEntity.type = 2;
            u3dThemeEntity.duration = 1.0f;
            u3dThemeEntity.u3dEffectId = fxThemeId;
            u3dThemeEntity.u3dEffectPath = "";
            themeEntity.u3dThemeEffectArr.add(u3dThemeEntity);

        } else {
            String themePath = null;
            // A theme with an icon in the display table uses the table's folder from slot 6. Any
            // other id gets 0 from slot 1 and uses the material root plus the id plus "material/".
            if (FxManager.getThemeDisplayInteger(fxThemeId, 1) != 0) {
                themePath = FxManager.getThemeDisplayString(fxThemeId, 6);
            } else {
                themePath = StoragePaths.getMaterialRootPath() + fxThemeId
                        + "material/";
            }
            if (null == themePath) {
                return themeEntity;
            }
            try {

                themeEntity = new ThemeEntity();
                themeEntity.fxThemeId = fxThemeId;
                themeEntity.clipStartFlag = false;
                themeEntity.clipEndFlag = false;

                String fxJsonString = FileUtils.readFileToString(themePath
                        + "config.json");
                if (null != fxJsonString) {
                    JSONObject fxJsonObject = new JSONObject(fxJsonString);

                    JSONArray jSONArrEffectList = fxJsonObject
                            .getJSONArray("effectList");
                    // Each entry of the required effectList becomes one TextConfig, in file order.
                    for (int i = 0; i < jSONArrEffectList.length(); i++) {
                        JSONObject sObject = jSONArrEffectList
                                .getJSONObject(i);
                        TextConfig u3dThemeEntity = new TextConfig();
                        u3dThemeEntity.type = sObject.getInt("type");
                        // Milliseconds to seconds, for example 1500 becomes 1.5. start_time and
                        // end_time are converted the same way.
                        u3dThemeEntity.duration = ((float) sObject
                                .getInt("duration")) / 1000;
                        u3dThemeEntity.gVideoStartTime = ((float) sObject
                                .getInt("start_time")) / 1000;
                        u3dThemeEntity.gVideoEndTime = ((float) sObject
                                .getInt("end_time")) / 1000;
                        u3dThemeEntity.u3dEffectId = fxThemeId;
                        String _u3dEffectPathString = sObject
                                .getString("path");
                        // A leading slash means the path is relative to the material root, and it
                        // is removed before joining; any other path is relative to this theme's
                        // folder.
                        if (_u3dEffectPathString.startsWith("/")) {
                            u3dThemeEntity.u3dEffectPath = StoragePaths.getMaterialRootPath() + _u3dEffectPathString.substring(1);
                        } else {
                            u3dThemeEntity.u3dEffectPath = themePath + _u3dEffectPathString;
                        }

                        // text_color is read only when text_wh_ratio is present. A colour that
                        // Color.parseColor rejects is printed and skipped, leaving textColor
                        // unchanged.
                        if (sObject.has("text_wh_ratio")) {
                            if (sObject.has("text_color")) {
                                try {
                                    u3dThemeEntity.textColor = Color.parseColor(sObject.getString("text_color"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            u3dThemeEntity.textWhRatio = (float) sObject
                                    .getDouble("text_wh_ratio");
                        }

                        if (sObject.has("is_append_clip")) {
                            u3dThemeEntity.isAppendClip = sObject
                                    .getInt("is_append_clip") == 1;
                        }

                        if (sObject.has("is_water")) {
                            u3dThemeEntity.isWater = sObject
                                    .getInt("is_water") == 1;
                        }

                        // A type-3 entry marks the theme as having a start clip, and a type-4
                        // entry marks it as having an end clip.
                        if (u3dThemeEntity.type == 3) {
                            themeEntity.clipStartFlag = true;
                        }
                        if (u3dThemeEntity.type == 4) {
                            themeEntity.clipEndFlag = true;
                        }
                        themeEntity.u3dThemeEffectArr.add(u3dThemeEntity);
                    }

                    // Optional keys keep the entity's existing value when absent; musicConfig
                    // defaults to "" and isTransRand to 0.
                    themeEntity.musicConfig = fxJsonObject.has("musicConfig") ? fxJsonObject
                            .getString("musicConfig") : "";
                    themeEntity.isTransRand = fxJsonObject.has("isTransRand") ? fxJsonObject
                            .getInt("isTransRand") : 0;
                    themeEntity.backgroundColor = fxJsonObject
                            .has("backgroundColor") ? fxJsonObject
                            .getInt("backgroundColor")
                            : themeEntity.backgroundColor;
                    themeEntity.moveType = fxJsonObject.has("moveType") ? fxJsonObject
                            .getInt("moveType") : themeEntity.moveType;
                    themeEntity.filterId = fxJsonObject.has("filterId") ? fxJsonObject
                            .getInt("filterId") : themeEntity.filterId;
                    // A two-element array in milliseconds. A shorter array throws inside the local
                    // try, and because the assignment happens only after both reads, the previous
                    // clipDuration survives.
                    if (fxJsonObject.has("clip_duration")) {
                        try {
                            JSONArray clip_durationArr = fxJsonObject
                                    .getJSONArray("clip_duration");
                            themeEntity.clipDuration = new float[]{
                                    ((float) clip_durationArr.getInt(0)) / 1000,
                                    ((float) clip_durationArr.getInt(1)) / 1000};
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    if (fxJsonObject.has("supportSizes")) {
                        try {
                            JSONArray supportSizes = fxJsonObject
                                    .getJSONArray("supportSizes");
                            themeEntity.supportSize = new int[supportSizes.length()];
                            for (int i = 0; i < supportSizes.length(); i++) {
                                themeEntity.supportSize[i] = supportSizes.getInt(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // Set last. Every parse failure returns null, so no caller receives a partly
                    // filled entity from this branch.
                    themeEntity.u3dThemePath = themePath;
                } else {
                    // An unreadable config file also gives null.
                    return null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }

        }
        return themeEntity;
    }

    /**
     * Loads the subtitle layout from the config.json in subtitleU3dPath, derives pixel sizes for
     * the given width, and then renders the subtitle bitmap. A null entity or a missing file
     * leaves the entity unchanged. Parse errors are printed and stop processing at the point of
     * failure, and the render is then skipped.
     */
    public static void applySubtitleConfig(TextEntity textEntity,
                                           int width, int height) {
        try {
            if (textEntity != null) {
                String subtitleJsonString = FileUtils
                        .readFileToString(textEntity.subtitleU3dPath + "config.json");
                if (null != subtitleJsonString) {
                    JSONObject subtitleJsonObject = new JSONObject(
                            subtitleJsonString);
                    // Set only once the file has been read, so a missing config leaves effectMode
                    // as it was.
                    textEntity.effectMode = 1;
                    // Milliseconds to seconds, with 0 when the key is absent; editorTime below is
                    // converted the same way.
                    textEntity.subtitleDuration = subtitleJsonObject
                            .has("duration") ? (float) subtitleJsonObject
                            .getInt("duration") / 1000 : 0;
                    textEntity.subtitleEditorTime = subtitleJsonObject
                            .has("editorTime") ? (float) subtitleJsonObject
                            .getInt("editorTime") / 1000 : 0;
                    textEntity.subtitleWidth = subtitleJsonObject.has("width") ? (float) subtitleJsonObject
                            .getDouble("width") : 0;
                    textEntity.subtitleHeight = subtitleJsonObject.has("height") ? (float) subtitleJsonObject
                            .getDouble("height") : 0;
                    textEntity.subtitleTextWidth = subtitleJsonObject.has("textWidth") ? (float) subtitleJsonObject
                            .getDouble("textWidth") : 0;
                    textEntity.subtitleTextHeight = subtitleJsonObject.has("textHeight") ? (float) subtitleJsonObject
                            .getDouble("textHeight") : 0;
                    textEntity.subtitleInitScale = subtitleJsonObject.has("scale") ? (float) subtitleJsonObject
                            .getDouble("scale") : 1.0f;
                    textEntity.subtitleInitGravity = subtitleJsonObject.has("gravity") ? subtitleJsonObject
                            .getInt("gravity") : Gravity.RIGHT;
                    textEntity.subtitleInitIsGravity = subtitleJsonObject.has("isGravity") ? subtitleJsonObject
                            .getInt("isGravity") : 1;
                    // Alignment comes from the config only while it is still 0, so an alignment
                    // already set on the entity survives a reload. The loaded value also becomes
                    // subtitleTextAlignInit.
                    if (textEntity.subtitleTextAlign == 0) {
                        textEntity.subtitleTextAlign = subtitleJsonObject.has("textAlign") ? subtitleJsonObject
                                .getInt("textAlign") : 2;
                        textEntity.subtitleTextAlignInit = textEntity.subtitleTextAlign;
                    }
                    // Scales the design width to the target width. For example, width 1080, scale
                    // 0.5 and subtitleWidth 540 give 1.0, so text_width becomes 540. A missing
                    // width key leaves subtitleWidth at 0, and the float division then gives
                    // Infinity or NaN rather than throwing.
                    textEntity.subtitleScale = (width
                            * textEntity.subtitleInitScale / textEntity.subtitleWidth);
                    LogUtil.info("",
                            "textEntity.subtitleScale1:" + textEntity.subtitleScale);
                    textEntity.text_width = Math.round(textEntity.subtitleWidth
                            * textEntity.subtitleScale);
                    textEntity.text_height = Math.round(textEntity.subtitleHeight
                            * textEntity.subtitleScale);
                    // Cell sizes are computed with the same formula as the text sizes, so they
                    // match them here.
                    textEntity.cellWidth = Math.round(textEntity.subtitleWidth
                            * textEntity.subtitleScale);
                    textEntity.cellHeight = Math.round(textEntity.subtitleHeight
                            * textEntity.subtitleScale);

                    // Called only after every size above has been written to the entity.
                    BitmapUtils.renderSubtitleBitmap(textEntity, width);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
    }

    /**
     * Reads sound.json from the effect folder into fxEntity's size fields and appends one
     * FxSoundEntity built from the first entry of sounds. The sound's duration is measured at once
     * through MediaPlayer and again on a background thread, which overwrites the value later.
     */
    public static void applyFxSoundConfig(final Context context,
                                          final FxEntity fxEntity) {
        try {
            String fxJsonString = FileUtils
                    .readFileToString(fxEntity.u3dFxPath + "sound.json");
            if (null != fxJsonString) {
                JSONObject fxJsonObject = new JSONObject(
                        fxJsonString);
                // duration is kept as read, unlike editorTime, which is divided by 1000.
                fxEntity.duration = fxJsonObject.has("duration") ? fxJsonObject
                        .getInt("duration") : 0;
                fxEntity.fxType = fxJsonObject.has("type") ? fxJsonObject
                        .getInt("type") : 1;
                fxEntity.fxEditorTime = fxJsonObject.has("editorTime") ? (float) fxJsonObject
                        .getInt("editorTime") / 1000 : 0;
                fxEntity.fxWidth = fxJsonObject.has("width") ? (float) fxJsonObject
                        .getDouble("width") : 1.0f;
                fxEntity.fxHeight = fxJsonObject.has("height") ? (float) fxJsonObject
                        .getDouble("height") : 0;
                fxEntity.fxInitScale = fxJsonObject.has("scale") ? (float) fxJsonObject
                        .getDouble("scale") : 1.0f;
                fxEntity.fxInitGravity = fxJsonObject.has("gravity") ? fxJsonObject
                        .getInt("gravity") : Gravity.RIGHT;
                fxEntity.fxInitIsGravity = fxJsonObject.has("isGravity") ? fxJsonObject
                        .getInt("isGravity") : 1;
                // A non-zero widthOverride takes precedence over screenWidth. Example: screenWidth
                // 1080, no override, scale 0.5 and width absent (1.0) give fxScale 540, so
                // fx_width is 540, and fx_height is 0 when height is absent.
                int widthOverride = VideoEditorApplication.widthOverride;
                fxEntity.fxScale = ((widthOverride == 0 ? screenWidth
                        : widthOverride)
                        * fxEntity.fxInitScale / fxEntity.fxWidth);
                fxEntity.fx_width = Math.round(fxEntity.fxWidth * fxEntity.fxScale);
                fxEntity.fx_height = Math.round(fxEntity.fxHeight
                        * fxEntity.fxScale);
                fxEntity.cellWidth = Math.round(fxEntity.fxWidth * fxEntity.fxScale);
                fxEntity.cellHeight = Math.round(fxEntity.fxHeight
                        * fxEntity.fxScale);

                // sounds is required. When it is absent, the exception reaches the outer catch
                // after the size fields are already set, and no sound is added.
                JSONArray jSONArrSounds = fxJsonObject
                        .getJSONArray("sounds");
                // Only the first entry is used; later entries are ignored.
                if (0 < jSONArrSounds.length()) {
                    JSONObject sObject = jSONArrSounds
                            .getJSONObject(0);
                    final FxSoundEntity u3DSoundEntity = new FxSoundEntity();
                    // The file name is joined to the effect folder path without a separator, so
                    // u3dFxPath must end with one.
                    u3DSoundEntity.path = fxEntity.u3dFxPath
                            + sObject.getString("file");
                    u3DSoundEntity.fxStartTime = sObject.getInt("start");
                    u3DSoundEntity.isLoop = sObject.getInt("mode") == 1 ? true
                            : false;
                    u3DSoundEntity.volume = sObject.getInt("volume");
                    u3DSoundEntity.start_time = sObject.has("start_time") ? sObject
                            .getInt("start_time") : 0;
                    u3DSoundEntity.end_time = sObject.has("end_time") ? sObject
                            .getInt("end_time") : 0;
                    u3DSoundEntity.volume_fixed = sObject.has("volume_fixed") ? sObject
                            .getInt("volume_fixed") == 1 ? true : false
                            : false;
                    u3DSoundEntity.fxDuration = fxEntity.duration;
                    // Captured before any measurement. A zero end_time is replaced by each
                    // measured duration, while a non-zero end_time from the file is kept.
                    final boolean autoEndTime = u3DSoundEntity.end_time == 0;
                    try {
                        LogUtil.info("MediaPlayer", "get u3DSoundEntity.duration begin");
                        // MediaPlayer.create returns null when it cannot prepare the source. The
                        // getDuration call then throws, which sends control to the fallback below.
                        MediaPlayer mPlayer = MediaPlayer.create(context,
                                Uri.parse(u3DSoundEntity.path));
                        u3DSoundEntity.duration = mPlayer.getDuration();

                        mPlayer.release();
                        if (autoEndTime) {
                            u3DSoundEntity.end_time = u3DSoundEntity.duration;
                        }
                        LogUtil.info("MediaPlayer", "  u3DSoundEntity.duration = " + u3DSoundEntity.duration + " ms");
                    } catch (Exception e) {
                        e.printStackTrace();

                        try {
                            // Fallback that sets the path directly and prepares synchronously. A
                            // failure here is printed and leaves duration unset.
                            MediaPlayer mPlayer = new MediaPlayer();
                            mPlayer.setDataSource(u3DSoundEntity.path);
                            mPlayer.prepare();
                            u3DSoundEntity.duration = mPlayer.getDuration();
                            mPlayer.release();
                            if (autoEndTime) {
                                u3DSoundEntity.end_time = u3DSoundEntity.duration;
                            }
                        } catch (Exception ee) {
                            ee.printStackTrace();
                        }

                    } finally {
                        // Runs in finally, so the thread starts whether or not the measurements
                        // succeeded. It writes duration and end_time on the same object that is
                        // added to u3dFxSoundArr, so readers may see the MediaPlayer value or the
                        // later one.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    LogUtil.info("JNIMsg", "get u3DSoundEntity.duration begin");
                                    u3DSoundEntity.duration = Tools.getAudioRealDuration(u3DSoundEntity.path);
                                    LogUtil.info("JNIMsg", "  u3DSoundEntity.duration = " + u3DSoundEntity.duration + " ms");
                                    if (autoEndTime) {
                                        u3DSoundEntity.end_time = u3DSoundEntity.duration;
                                    }
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }
                            }
                        }).start();
                    }
                    // Shows the synchronous duration, which the background thread may not have
                    // replaced yet.
                    if (Tools.isDebugEnabled(context)) {
                        TimedToast.show("FX Sound Duration: " + u3DSoundEntity.duration);
                    }
                    // Added before the background thread finishes, so its duration and end_time
                    // can still change afterwards.
                    fxEntity.u3dFxSoundArr.add(u3DSoundEntity);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
