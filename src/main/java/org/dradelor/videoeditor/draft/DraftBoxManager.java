/*
 * Keeps a project's editing state as draft files on external storage and as rows in a
 * DraftBoxStore, with one draft held as the current one. createDraft and syncDraft fill the
 * current DraftBoxEntity from a MediaDatabase, write it through saveDraftFile, then insert or
 * update its store row; saveNewDraft does the same for a draft built elsewhere. Each draft file
 * holds the entity as UTF-8 JSON inside a Java object stream, and saveDraftFile keeps a .tmp copy
 * while writing that loadDraft falls back on. pruneMissingClips and loadDraftForPreview drop clips
 * and other material whose files are gone, and rebuildDraftIndex refills an empty store from the
 * .xprj files in the draft directory.
 */
package org.dradelor.videoeditor.draft;

import android.content.Context;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.imagecache.ImageLoader;
import media.video.music.slideshow.effect.fx.StoragePaths;
import media.video.music.slideshow.effect.manager.VideoShowDbHelper;
import media.video.music.slideshow.effect.tool.LogUtil;
import media.video.music.slideshow.effect.util.DeviceUtil;
import media.video.music.slideshow.effect.util.FileUtil;
import media.video.music.slideshow.effect.util.TimeUtil;

import org.stagex.danmaku.helper.SystemUtility;
import org.dradelor.videoeditor.database.FxStickerEntity;
import org.dradelor.videoeditor.database.MediaClip;
import org.dradelor.videoeditor.database.MediaDatabase;
import org.dradelor.videoeditor.database.SoundEntity;
import org.dradelor.videoeditor.database.TextEntity;
import org.dradelor.videoeditor.database.VideoEditData;

/**
 * 草稿箱管理类
 */
public class DraftBoxManager {

    /**
     * Used to read the app version code and to reach the application object for the save-failed
     * toast.
     */
    private Context context;
    /**
     * Holds the draft rows; every file write in this class is paired with an insert, update or
     * delete here.
     */
    private DraftBoxStore draftStore;
    // 当前草稿实体
    private DraftBoxEntity currentDraft = null;
    // 草稿目录地址
    private String draftDirPath = null;

    /**
     * Serializes DraftBoxEntity to JSON for saveDraftFile and parses it back in loadDraft, so the
     * same instance handles both directions.
     */
    private Gson gson;

    /**
     * Static, so it is shared by every manager instance; pruneMissingClips resets it on entry and
     * sets it when it drops a clip, and callers read it after that call.
     */
    public static boolean hasMissingClips=false;

    /**
     * Sets no fields: context, gson and draftStore stay null here.
     */
    public DraftBoxManager() {

    }

    /**
     * Starts with no current draft; the first createDraft or syncDraft call builds one.
     */
    public DraftBoxManager(Context context) {
        clearCurrentDraft();
        this.context = context;
        this.gson = new Gson();
        this.draftStore = new DraftBoxStore(this.context);
    }

    /*
     * 手动清空当前草稿草稿箱
     */
    public void clearCurrentDraft() {
        // After this, the next syncDraft call goes through createDraft and starts a new draft file
        // instead of overwriting the old one.
        currentDraft = null;
    }

    public void setCurrentDraft(DraftBoxEntity currentDraft) {
        this.currentDraft = currentDraft;
    }

    /**
     * Performs the same assignment as setCurrentDraft.
     */
    public void replaceCurrentDraft(DraftBoxEntity currentDraft) {
        this.currentDraft = currentDraft;
    }

    public DraftBoxEntity getCurrentDraft() {
        return currentDraft;
    }


    /**
     * 获取草稿草稿箱目录
     */
    public String getDraftDirectory() {
        // Computed once and cached; the result is external storage root + StoragePaths.rootDirName
        // + "workspace/DraftBoxPrj" + a trailing separator, so callers can append a file name
        // directly.
        if (draftDirPath == null)
            draftDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + StoragePaths.rootDirName + "workspace/DraftBoxPrj" + File.separator;
        // Called on every lookup, not only the first, so the directory is recreated if it was
        // removed after being cached.
        FileUtil.makeDirs(draftDirPath);
        return draftDirPath;
    }

    /**
     * 生成不带后缀的草稿草稿箱名称
     */
    public String buildDraftName(long fileName) {
        // The name is "AutoDraft_" followed by the timestamp as formatted by TimeUtil, e.g.
        // editorTime ts gives "AutoDraft_<formatted ts>"; drafts created within the same formatted
        // time unit get the same name and file path.
        String MV_PREFIX = "AutoDraft" + "_";
        return (MV_PREFIX + TimeUtil.formatTimestamp(fileName, false));
    }

    /**
     * 创建新草稿草稿箱
     */
    public void saveNewDraft(DraftBoxEntity draft) {
        // A null draft is ignored without any store or file change.
        if (draft != null) {
            draft.drafName = buildDraftName(draft.editorTime);
            String draftPath = getDraftDirectory() + draft.drafName + ".xprj";
            draft.filePath = draftPath;
            // Here the row is inserted before the file is written, and the id is read back from
            // the store afterwards; createDraft uses the opposite order.
            draftStore.insertDraft(draft);
            draft.draftId = draftStore.getLastDraftId();
            boolean isSuccess = saveDraftFile(draft);
            if (isSuccess == false) {
                // A failed file write removes the row just inserted, so the store does not list a
                // draft with no file behind it.
                draftStore.deleteDraftById(draft.draftId);
            }
        }
    }

    /**
     * 在草稿草稿箱编辑界面创建草稿草稿箱
     */
    public boolean createDraft(MediaDatabase mediaDatabase, boolean showErrorToast) {
        // Only the first call builds the entity; later calls with an existing current draft skip
        // straight to attaching the database and saving.
        if (currentDraft == null) {
            long ts = System.currentTimeMillis();
            currentDraft = new DraftBoxEntity();
            // The thumbnail path comes from the first clip that is not an appended clip, which
            // assumes a non-empty clip list and at least two clips when the first one is appended.
            if (mediaDatabase.getClipArray().get(0).isAppendClip) {
                currentDraft.showPicPath = mediaDatabase.getClipArray().get(1).path;
            } else {
                currentDraft.showPicPath = mediaDatabase.getClipArray().get(0).path;
            }

            // A clip with a video extension that the device cannot play stops the draft from being
            // created. Nothing is written and currentDraft is cleared again.
            if (SystemUtility.isSupVideoFormatPont(currentDraft.showPicPath) && !DeviceUtil.isVideoPlayable(currentDraft.showPicPath)) {
                currentDraft = null;
                return false;
            }

            // isShowName and ordinal start at 0, and ordinalName starts equal to the generated
            // draft name.
            currentDraft.drafDuration = mediaDatabase.getTotalDuration();
            currentDraft.isShowName = 0;
            currentDraft.ordinal = 0;

            // editorTime and showTime share one timestamp, and the name and .xprj path below are
            // built from it.
            currentDraft.editorTime = ts;
            currentDraft.showTime = ts;
            currentDraft.drafName = buildDraftName(ts);
            currentDraft.ordinalName = currentDraft.drafName;
            currentDraft.filePath = getDraftDirectory() + currentDraft.drafName + ".xprj";
            currentDraft.versionCode = DeviceUtil.getVersionCode(context);

            // Set on the database before it is attached, so the flag is part of the JSON written
            // below.
            mediaDatabase.isEditorClipUI = true;
        }

        // Runs on both paths, so an existing current draft is rewritten with this database.
        currentDraft.previewProjectDatabase = mediaDatabase;

        // The id is predicted as last id + 1 before the row exists, so the JSON written next
        // already carries it; the row itself is inserted only after the file write succeeds.
        currentDraft.draftId = draftStore.getLastDraftId() + 1;

        boolean createRet = saveDraftFile(currentDraft);
        // On a failed write the current draft is dropped, so the next call builds a fresh one.
        if (createRet == false) {
            currentDraft = null;
            if (showErrorToast) {
                ((VideoEditorApplication) context.getApplicationContext()).showSaveProjectFailedToast();
            }
        } else {
            try {
                // The return value reflects only the file write; a failed insert, even after the
                // retry, still returns true.
                draftStore.insertDraft(currentDraft);
            } catch (Exception e) {
                try {
                    // 插入失败时升级数据表后重试
                    VideoShowDbHelper sql = new VideoShowDbHelper(VideoEditorApplication.appContext);
                    // The retry calls upgradeTables on the opened database with 0 and 15 as its
                    // version arguments before inserting once more.
                    sql.upgradeTables(sql.openDatabase(), 0, 15);
                    draftStore.insertDraft(currentDraft);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return createRet;
    }

    /*
     * 写入草稿草稿箱数据到文件
     */
    public boolean updateDraft(MediaDatabase mDatabase) {
        // Same as syncDraft without the error toast.
        return syncDraft(mDatabase, false);
    }

    public boolean syncDraft(MediaDatabase mDatabase, boolean showErrorToast) {
        if (mDatabase == null)
            return false;

        VideoEditorApplication mApplication = VideoEditorApplication.getInstance();
        // While the application holds a non-null draftSaveBlocker, every sync is refused with
        // false and nothing is written.
        if (mApplication.draftSaveBlocker != null)
            return false;

        try {
            if (currentDraft == null) {
                // With no current draft this delegates fully, so the return value and toast
                // handling are createDraft's.
                return createDraft(mDatabase, showErrorToast);
            }

            // Refreshes thumbnail path, duration and showTime on each sync; editorTime, name and
            // file path keep their values from creation.
            if (mDatabase.getClipArray().get(0).isAppendClip) {
                currentDraft.showPicPath = mDatabase.getClipArray().get(1).path;
            } else {
                currentDraft.showPicPath = mDatabase.getClipArray().get(0).path;
            }
            currentDraft.drafDuration = mDatabase.getTotalDuration();
            currentDraft.showTime = System.currentTimeMillis();

            currentDraft.previewProjectDatabase = mDatabase;
            currentDraft.versionCode = DeviceUtil.getVersionCode(context);

            // The file is written first and the store row updated only on success, so a failed
            // write leaves the previous row untouched.
            boolean retFlag = saveDraftFile(currentDraft);
            if (true == retFlag) {
                draftStore.updateDraft(currentDraft);
                return true;
            } else {
                if (showErrorToast) {
                    ((VideoEditorApplication) context.getApplicationContext()).showSaveProjectFailedToast();
                }
            }
        } catch (Exception ex) {
            // Any exception, including one from the clip lookup above, ends in false with the
            // current draft kept.
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * 验证草稿中的Clip，移除缺失的素材
     *
     * @param draftEntity
     */
    public DraftBoxEntity pruneMissingClips(final DraftBoxEntity draftEntity) {
        // Cleared first, so the flag only reflects this call.
        hasMissingClips = false;
        DraftBoxEntity draft = draftEntity;
        if (draft == null)
            return draft;

        // The clip and asset lists are filtered in place on this database, so the passed entity is
        // changed as well as returned.
        MediaDatabase datebase = draft.getMediaDatabase();
        if (datebase == null)
            return draft;

        ArrayList<MediaClip> clipArray = datebase.getClipArray();
        ArrayList<MediaClip> newClipArray = new ArrayList<MediaClip>();
        // A draft with a null or empty clip list is treated as unusable and null is returned.
        if (clipArray == null || clipArray.size() <= 0) {
            draft = null;
            return draft;
        } else { // Remove missing media clip
            // A theme whose id is above 1 and whose folder lacks config.json is removed from the
            // project.
            if ((datebase.getFxThemeU3DEntity() != null) && (datebase.getFxThemeU3DEntity().fxThemeId > 1)
                    && (!FileUtil.isFileExist(datebase.getFxThemeU3DEntity().u3dThemePath + "config.json"))) {
                datebase.initThemeU3D(null, true, false, false);
                datebase.setThemeU3dEntity(null);
            }

            // index counts only regular clips that survive; it renumbers them from 0 and decides
            // at the end whether anything usable remains.
            int index = 0;
            for (int i = 0; i < clipArray.size(); i++) {
                MediaClip ep = clipArray.get(i);
                // Appended clips are kept without any file check and without a new index.
                if (ep.isAppendClip) {
                    newClipArray.add(ep);
                    continue;
                }

                if (ep.path == null) {
                    hasMissingClips = true;
                    continue;
                }

                File xh = new File(ep.path);

                if (!xh.exists()) {
                    hasMissingClips = true;
                    continue;
                }

                // A video whose recorded size is positive but differs from the file's current
                // length is treated as replaced, dropped like a missing file, and its cached
                // bitmap is removed. A recorded size of 0 skips this check.
                if (ep.mediaType == VideoEditData.VIDEO_TYPE && ep.fileSize > 0 && ep.fileSize != xh.length()) {
                    hasMissingClips = true;
                    ImageLoader.deleteCacheBitmap(ep.path);
                    continue;
                }
                // Worked example: clips [A ok, B missing, C appended, D ok] give A index 0, B
                // dropped, C kept unchanged, D index 1, and index ends at 2.
                ep.index = index++;
                newClipArray.add(ep);
            }

            // Sound effects and voice recordings are kept only when their file still exists.
            if (datebase.getSoundList() != null && datebase.getSoundList().size() > 0) {
                ArrayList<SoundEntity> mEffectSound = datebase.getSoundList();
                ArrayList<SoundEntity> tmpSound = new ArrayList<SoundEntity>();
                for (SoundEntity se : mEffectSound) {
                    if (FileUtil.isFileExist(se.path)) {
                        tmpSound.add(se);
                    }
                }
                datebase.setSoundList(tmpSound);
            }

            if (datebase.getVoiceList() != null && datebase.getVoiceList().size() > 0) {
                ArrayList<SoundEntity> voiceSound = datebase.getVoiceList();
                ArrayList<SoundEntity> tmpSound = new ArrayList<SoundEntity>();
                for (SoundEntity se : voiceSound) {
                    if (FileUtil.isFileExist(se.path)) {
                        tmpSound.add(se);
                    }
                }
                datebase.setVoiceList(tmpSound);
            }

            if (datebase.getTextList() != null && datebase.getTextList().size() > 0) {
                ArrayList<TextEntity> textList = datebase.getTextList();
                ArrayList<TextEntity> tmpText = new ArrayList<TextEntity>();
                for (TextEntity text : textList) {
                    // Texts with an effectMode other than 1 are always kept; mode 1 texts need
                    // both config.json in their subtitleU3dPath and their subtitleTextPath file
                    // under the subtitle text directory.
                    if ((text.effectMode != 1)
                            || (((FileUtil.isFileExist(text.subtitleU3dPath + "config.json"))) && FileUtil
                            .isFileExist(StoragePaths.getSubtitleTextDir() + text.subtitleTextPath))) {
                        tmpText.add(text);
                    }
                }
                datebase.setTextList(tmpText);
            }

            if (datebase.getStickerList() != null && datebase.getStickerList().size() > 0) {
                ArrayList<FxStickerEntity> stickerList = datebase.getStickerList();
                ArrayList<FxStickerEntity> tmpSticker = new ArrayList<FxStickerEntity>();
                for (FxStickerEntity sticker : stickerList) {
                    // Stickers with a non-zero resId are kept whatever their path; others need
                    // their file to exist.
                    if (sticker.resId != 0 || FileUtil.isFileExist(sticker.path)) {
                        tmpSticker.add(sticker);
                    }
                }
                datebase.setStickerList(tmpSticker);
            }

            //表情水印
            if (datebase.getDrawStickerList() != null && datebase.getDrawStickerList().size() > 0) {
                ArrayList<FxStickerEntity> stickerList = datebase.getDrawStickerList();
                ArrayList<FxStickerEntity> tmpSticker = new ArrayList<FxStickerEntity>();
                for (FxStickerEntity sticker : stickerList) {
                    // Drawn stickers have no resId shortcut; each needs its file to exist.
                    if (FileUtil.isFileExist(sticker.path)) {
                        tmpSticker.add(sticker);
                    }
                }
                datebase.setDrawStickerList(tmpSticker);
            }

            // If no regular clip survived, the draft counts as unusable even when appended clips
            // remain, and the missing-clip flag is cleared because null already reports the
            // failure.
            if (index == 0) {
                hasMissingClips = false;
                return null;
            }
            // The filtered clip list is set only when at least one regular clip remains.
            datebase.setClipArray(newClipArray);
        }

        return draft;
    }

    public DraftBoxEntity getActiveDraft() {
        return currentDraft;
    }

    /*
     * 删除当前草稿草稿箱
     */
    public boolean deleteCurrentDraft() {
        // A null current draft makes this return false; the field itself is not cleared.
        return deleteDraft(currentDraft);
    }

    /**
     * 删除某草稿草稿箱
     *
     * @param draft
     * @return 是否删除成功
     */
    public boolean deleteDraft(DraftBoxEntity draft) {
        boolean isDeleteSuccess = false;
        if (draft != null) {
            try {
                // The row is deleted before the file, and the result reports only whether the file
                // was deleted.
                draftStore.deleteDraftById(draft.draftId);
                isDeleteSuccess = FileUtil.deleteFile(draft.filePath);
            } catch (Exception e) {
                e.printStackTrace();
                isDeleteSuccess = false;
            }
        }
        return isDeleteSuccess;
    }

    public void deleteDrafts(final List<DraftBoxEntity> selectedDraftBoxEntities) {

        // Rows go in one store call; files are then removed one by one so a failure on one file
        // does not stop the rest.
        draftStore.deleteDrafts(selectedDraftBoxEntities);

        for (DraftBoxEntity mDraftBoxEntity : selectedDraftBoxEntities) {
            try {
                FileUtil.deleteFile(mDraftBoxEntity.filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Updates only the store row; the .xprj file is not rewritten. Returns true whenever the
     * update throws nothing.
     */
    public boolean persistDraft(final DraftBoxEntity draftEntity) {
        boolean isSuccess = false;

        if (draftEntity != null) {
            try {
                draftStore.updateDraft(draftEntity);
                isSuccess = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return isSuccess;
    }

    /*
     * 写入草稿文件，失败时从.tmp备份恢复
     */
    private boolean saveDraftFile(DraftBoxEntity draftEntity) {
        boolean isSuccess = false;
        if (draftEntity == null) {
            return false;
        }

        boolean hasBackup = false;
        // Backup path is the draft path plus ".tmp", the same name loadDraft looks for.
        String backup = draftEntity.filePath + ".tmp";
        try {
            // hasBackup is whatever copyFile returns, or false if it throws; restore and cleanup
            // below depend on it.
            hasBackup = FileUtil.copyFile(draftEntity.filePath, backup);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            long start = System.currentTimeMillis();

            // Opened with append false, so the existing file is truncated before the new content
            // is written.
            FileOutputStream fos = new FileOutputStream(draftEntity.filePath, false);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            // ObjectOutputStream first writes its stream header, then these raw UTF-8 JSON bytes,
            // so the file has to be read back through an ObjectInputStream as loadDraft does.
            oos.write(this.gson.toJson(draftEntity).getBytes("UTF-8"));
            fos.flush();
            oos.close();
            fos.close();

            isSuccess = true;


            LogUtil.debug("DraftBoxEntity", "saveDraftBoxDataFullPathJson: " + (System.currentTimeMillis()-start));
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            // On a failed write the copy taken before the truncation is copied back over the draft
            // file.
            if (hasBackup) {// Recover data
                try {
                    FileUtil.copyFile(backup, draftEntity.filePath);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // The .tmp copy is removed only after a successful write; after a failure it stays on
        // disk.
        if (isSuccess && hasBackup) {// Delete data
            try {
                File f = new File(backup);
                if (f.exists()) {
                    f.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isSuccess;
    }

    /**
     * 取出XPrj文件的草稿草稿箱数据
     */
    public DraftBoxEntity loadDraft(String fullPath) {
        DraftBoxEntity draftEntity = null;

        if (fullPath == null) {
            return draftEntity;
        }

        boolean isTmp = false;
        File prefile = new File(fullPath);
        // When this condition holds the .tmp copy is read instead, and null is returned if that
        // copy is also absent.
        if (!prefile.exists() && prefile.length() <= 0) {
            isTmp = true;
            fullPath = fullPath + ".tmp";
            File file = new File(fullPath);
            if (!file.exists()) {
                return null;
            }
        }

        try {

            long start = System.currentTimeMillis();
            FileInputStream fis = new FileInputStream(fullPath);
            ObjectInputStream ois = new ObjectInputStream(fis);

            // The whole stream, past the object stream header, is read as one string and parsed as
            // JSON below.
            String obj = media.video.music.slideshow.effect.common.FileUtils.readStream(ois);


            Type type = new TypeToken<DraftBoxEntity>() {
            }.getType();
            draftEntity = this.gson.fromJson(obj, type);

            ois.close();
            fis.close();

            LogUtil.debug("DraftBoxEntity", fullPath);
            LogUtil.debug("DraftBoxEntity", "getDraftBoxDataFullPathJson: " + (System.currentTimeMillis()-start));

        } catch (Exception e) {
            e.printStackTrace();
        }

        // When the main file yielded no entity, either from an exception or an empty parse, the
        // .tmp copy is tried once; isTmp stops a second try when .tmp was already the source.
        if (draftEntity == null && !isTmp) {
            fullPath = fullPath + ".tmp";
            File file = new File(fullPath);
            if (!file.exists()) {
                return null;
            }

            try {

                long start = System.currentTimeMillis();
                FileInputStream fis = new FileInputStream(fullPath);
                ObjectInputStream ois = new ObjectInputStream(fis);

                String obj = media.video.music.slideshow.effect.common.FileUtils.readStream(ois);

                Type type = new TypeToken<DraftBoxEntity>() {
                }.getType();
                draftEntity = this.gson.fromJson(obj, type);
                ois.close();
                fis.close();

                LogUtil.debug("DraftBoxEntity", fullPath);
                LogUtil.debug("DraftBoxEntity", "getDraftBoxDataFullPathJson: " + (System.currentTimeMillis()-start));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Null when neither the file nor its .tmp copy gives a parsed entity.
        return draftEntity;
    }

    public DraftBoxEntity loadDraftForPreview(String fullPath) {
        // This reads and parses the file; all clip and sound filtering below happens on the parsed
        // copy only.
        DraftBoxEntity draft = loadDraft(fullPath);
        if (draft == null) {
            return null;
        }

        if (draft != null) {
            MediaDatabase datebase = draft.getMediaDatabase();
            if (datebase != null) {
                ArrayList<MediaClip> clipArray = datebase.getClipArray();
                ArrayList<MediaClip> newClipArray = new ArrayList<MediaClip>();
                if (clipArray != null && clipArray.size() > 0) {
                    for (int i = 0; i < clipArray.size(); i++) {
                        MediaClip ep = clipArray.get(i);
                        // Unlike pruneMissingClips, appended clips are checked for their file too,
                        // and no file size is compared.
                        if (!FileUtil.isFileExist(ep.path)) {
                            continue;
                        }
                        if (!ep.isAppendClip) {
                            // The index is the clip's position in the saved list, not a compacted
                            // count: with [A, B missing, C], C keeps index 2.
                            ep.index = i;
                        }
                        newClipArray.add(ep);
                    }

                    // Voice and sound lists are filtered here, but texts, stickers and the theme
                    // are left as loaded.
                    if (datebase.getSoundList() != null) {
                        ArrayList<SoundEntity> mEffectSound = datebase.getSoundList();
                        ArrayList<SoundEntity> tmpSound = new ArrayList<SoundEntity>();
                        for (SoundEntity se : mEffectSound) {
                            if (FileUtil.isFileExist(se.path)) {
                                tmpSound.add(se);
                            }
                        }
                        datebase.setSoundList(tmpSound);
                    }

                    if (datebase.getVoiceList() != null) {
                        ArrayList<SoundEntity> voiceSound = datebase.getVoiceList();
                        ArrayList<SoundEntity> tmpSound = new ArrayList<SoundEntity>();
                        for (SoundEntity se : voiceSound) {
                            if (FileUtil.isFileExist(se.path)) {
                                tmpSound.add(se);
                            }
                        }
                        datebase.setVoiceList(tmpSound);
                    }

                    if (newClipArray.size() == 0) {
                        // With no clip file left, the draft file at the requested path is removed
                        // and null is returned.
                        FileUtil.removeFile(fullPath);
                        return null;
                    } else {
                        datebase.setClipArray(newClipArray);
                    }
                } else {
                    return null;
                }

                // The thumbnail becomes the first surviving clip, which may be an appended clip.
                draft.showPicPath = datebase.getClipArray().get(0).path;
            }
        }

        return draft;
    }

    public void rebuildDraftIndex() {
        try {
            int count = draftStore.getDraftCount();
            // Rebuilding only runs when the store is empty, so existing rows are never duplicated.
            if (count != 0) {
                return;
            }

            List<String> xprjs = listDraftFiles();
            keepOnlyDraftFiles(xprjs);

            for (String path : xprjs) {
                try {
                    // Each file is loaded through the preview filter, so drafts with no remaining
                    // clip files are removed from disk and skipped; a failure on one file does not
                    // stop the loop.
                    DraftBoxEntity entity = loadDraftForPreview(path);
                    if (entity != null) {
                        draftStore.insertDraft(entity);
                    }
                } catch (Exception ce) {
                    ce.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private List<String> listDraftFiles() {
        ArrayList<String> ret = new ArrayList<String>();
        ArrayList<String> suffixs = new ArrayList<String>();
        // Recursively collects files under the draft directory; an empty suffix list is passed,
        // and keepOnlyDraftFiles narrows the result afterwards.
        FileUtil.listFiles(ret, suffixs, getDraftDirectory(),
                true);
        return ret;
    }

    private void keepOnlyDraftFiles(List<String> xprjs) {
        if (xprjs != null && xprjs.size() > 0) {
            for (Iterator iterator = xprjs.iterator(); iterator.hasNext(); ) {
                String path = (String) iterator.next();
                // Anything not ending in ".xprj", including ".tmp" backups, is removed from the
                // list in place.
                if (!path.endsWith(".xprj")) {
                    iterator.remove();
                }
            }
        }
    }

    public List<DraftBoxEntity> getDrafts(int offset, int limit) {
        // Paging is passed straight to the store: offset rows are skipped and at most limit are
        // returned.
        return draftStore.queryDrafts(offset, limit);
    }

    public DraftBoxEntity findDraftByName(String draftName) {
        return draftStore.findDraftByName(draftName);
    }

    public DraftBoxEntity findDraftByPath(String draftPath) {
        return draftStore.findDraftByPath(draftPath);
    }

    public int getDraftCount() {
        int draftCount = 0;
        try {
            // A store failure is logged and reported as 0 drafts.
            draftCount = draftStore.getDraftCount();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return draftCount;
    }
}
