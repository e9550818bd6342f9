/*
 * Keeps the app's download records in SQLite, one SiteInfoBean per row. Each public method opens
 * its own connection through openTable, which makes the table when it is missing, runs one
 * statement and closes the connection before it returns. Rows become beans in toBean and go back
 * in toValues, so the two must name the same columns. getMaterialsByType goes one step further and
 * turns finished rows into Material objects. Every public method is synchronized on the instance,
 * so calls through one instance run one at a time.
 */
package media.video.music.slideshow.effect.manager;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import java.io.File;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import media.video.music.slideshow.effect.VideoEditorApplication;
import media.video.music.slideshow.effect.gsonentity.Material;
import media.video.music.slideshow.effect.gsonentity.SiteInfoBean;

/**
 * The material downloads kept in the app's database (table filedownlog, one row a material of
 * the app's server, keyed by its id). A row with state 3 is a material downloaded and unpacked
 * into &lt;savepath&gt;/&lt;id&gt;material.
 */
public class StorageChecker extends VideoShowDbHelper {

    /**
     * The one table every statement here reads and writes.
     */
    private static final String TABLE = "filedownlog";

    public StorageChecker(Context context) {
        super(context);
    }

    /** Stores the download, replacing an earlier row of the same material. */
    public synchronized void insert(SiteInfoBean bean) {
        // Opened per call and closed in the finally block, so no connection is held between calls.
        SQLiteDatabase db = openTable();
        try {
            // Any exception is printed and the write is dropped. This includes the
            // NumberFormatException that toValues throws when materialID is not a whole number, so
            // the caller gets no sign of the failure.
            db.replace(TABLE, null, toValues(bean));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /** Writes the download's current state; a material not stored yet is added. */
    public synchronized void update(SiteInfoBean bean) {
        // Goes through replace, so the whole row is rewritten from the bean rather than only the
        // changed columns. The nested call is allowed because Java monitors are reentrant.
        insert(bean);
    }

    /** Every stored download, keyed by material id. */
    public synchronized Hashtable<String, SiteInfoBean> queryAll() {
        Hashtable<String, SiteInfoBean> map = new Hashtable<String, SiteInfoBean>();
        // A null selection reads every row, newest first. If two rows share a material id, the one
        // read last, which is the older row, is the one left in the map.
        for (SiteInfoBean bean : query(null, null)) {
            map.put(bean.materialID, bean);
        }
        return map;
    }

    /** The stored download of the material, or null. */
    public synchronized SiteInfoBean getSiteInfo(int materialId) {
        // query orders by rowid descending, so when several rows match, the first one is the
        // newest.
        List<SiteInfoBean> beans = query("material_id = ?", new String[]{"" + materialId});
        return beans.isEmpty() ? null : beans.get(0);
    }

    /** Deletes the stored download, and drops it from the downloads the store has loaded. */
    public synchronized void deleteSiteInfo(int materialId) {
        SQLiteDatabase db = openTable();
        try {
            // There is no catch here, so a database error reaches the caller, although the
            // connection is still closed.
            db.delete(TABLE, "material_id = ?", new String[]{"" + materialId});
        } finally {
            db.close();
        }
        // The key is built as "" + id, the same form toBean gives materialID, so the entry the
        // application loaded from this table is found and removed.
        Map<String, SiteInfoBean> loaded = VideoEditorApplication.getInstance().siteInfoMap;
        if (loaded != null) {
            loaded.remove("" + materialId);
        }
    }

    /** The stored GIF downloads of the search service, keyed by their GIF id. */
    public synchronized Hashtable<String, SiteInfoBean> getSiteInfoMap() {
        Hashtable<String, SiteInfoBean> map = new Hashtable<String, SiteInfoBean>();
        for (SiteInfoBean bean : getSiteInfoList()) {
            // The selection in getSiteInfoList skips null and empty GIF ids, so every key put here
            // is a non-empty string.
            map.put(bean.materialGiphyId, bean);
        }
        return map;
    }

    /** The stored GIF downloads of the search service, newest first. */
    public synchronized List<SiteInfoBean> getSiteInfoList() {
        // Rows of ordinary materials leave material_giphy null or empty, so only GIF downloads
        // come back.
        return query("material_giphy is not null and material_giphy != ''", null);
    }

    /** The stored download of the GIF, or null. */
    public synchronized SiteInfoBean getGiphySiteInfo(String giphyId) {
        List<SiteInfoBean> beans = query("material_giphy = ?", new String[]{giphyId});
        return beans.isEmpty() ? null : beans.get(0);
    }

    public synchronized void deleteGiphySiteInfo(String giphyId) {
        SQLiteDatabase db = openTable();
        try {
            // Matches by GIF id only, so every row stored for that GIF is removed.
            db.delete(TABLE, "material_giphy = ?", new String[]{giphyId});
        } finally {
            db.close();
        }
    }

    /**
     * The downloaded materials of a type (5 theme, 10 effect, 8 text style, 7 music, 4 sound,
     * 1 sticker, ...), newest first, each with save_path set to the folder it was unpacked into.
     */
    public synchronized List<Material> getMaterialsByType(int type) {
        List<Material> materials = new ArrayList<Material>();
        // downstate 3 keeps only finished downloads. Paused (1), running (2) and failed (6) rows
        // are left out.
        for (SiteInfoBean bean : query("material_type = ? and downstate = 3",
                new String[]{"" + type})) {
            materials.add(toMaterial(bean));
        }
        return materials;
    }

    /** Opens the database, making the table first when it is not there yet. */
    private SQLiteDatabase openTable() {
        SQLiteDatabase db = getDatabase();
        // Runs before every statement, so even a first call on a new install finds the table in
        // place.
        createFileDownLogTable(db);
        return db;
    }

    private List<SiteInfoBean> query(String selection, String[] args) {
        List<SiteInfoBean> beans = new ArrayList<SiteInfoBean>();
        SQLiteDatabase db = openTable();
        Cursor cr = null;
        try {
            // Null columns read every column. Ordering by rowid descending is what makes the
            // results newest first.
            cr = db.query(TABLE, null, selection, args, null, null, "rowid desc");
            while (cr.moveToNext()) {
                beans.add(toBean(cr));
            }
        } catch (SQLiteException e) {
            e.printStackTrace();
        } finally {
            if (cr != null) {
                cr.close();
            }
            db.close();
        }
        return beans;
    }

    private static ContentValues toValues(SiteInfoBean bean) {
        ContentValues values = new ContentValues();
        // materialID is kept as a string in the bean but stored as an integer, so it has to parse
        // as one.
        values.put("material_id", Integer.parseInt(bean.materialID));
        values.put("music_id", bean.musicID);
        values.put("downpath", bean.zipUrl);
        values.put("savepath", bean.sFilePath);
        values.put("icon", bean.materialIcon);
        values.put("savename", bean.sFileName);
        values.put("material_name", bean.materialName);
        values.put("material_type", bean.materialType);
        values.put("material_vercode", bean.materialVerCode);
        values.put("material_price", bean.materialPrice);
        values.put("material_paper", bean.materialPaper);
        values.put("material_detail", bean.materialDetail);
        values.put("material_pub_time", bean.materialPubTime);
        values.put("material_is_new", bean.materialIsNew);
        values.put("material_pic", bean.materialPic);
        values.put("material_sort", bean.materialSort);
        values.put("item_list", bean.materialItemList);
        values.put("filesize", bean.fileSize);
        values.put("downlength", bean.downloadLength);
        values.put("material_giphy", bean.materialGiphyId);
        values.put("downstate", bean.state);
        values.put("downstateheader", bean.downloadstateHeader);
        return values;
    }

    private static SiteInfoBean toBean(Cursor cr) {
        SiteInfoBean bean = new SiteInfoBean();
        // Each column is looked up by name, so the order of columns in the table does not matter.
        // The id goes back to a string to match the bean's type.
        bean.materialID = "" + cr.getInt(cr.getColumnIndex("material_id"));
        bean.musicID = cr.getInt(cr.getColumnIndex("music_id"));
        bean.zipUrl = cr.getString(cr.getColumnIndex("downpath"));
        bean.sFilePath = cr.getString(cr.getColumnIndex("savepath"));
        bean.materialIcon = cr.getString(cr.getColumnIndex("icon"));
        bean.sFileName = cr.getString(cr.getColumnIndex("savename"));
        bean.materialName = cr.getString(cr.getColumnIndex("material_name"));
        bean.materialType = cr.getInt(cr.getColumnIndex("material_type"));
        bean.materialVerCode = cr.getInt(cr.getColumnIndex("material_vercode"));
        bean.materialPrice = cr.getDouble(cr.getColumnIndex("material_price"));
        bean.materialPaper = cr.getString(cr.getColumnIndex("material_paper"));
        bean.materialDetail = cr.getString(cr.getColumnIndex("material_detail"));
        bean.materialPubTime = cr.getString(cr.getColumnIndex("material_pub_time"));
        bean.materialIsNew = cr.getInt(cr.getColumnIndex("material_is_new"));
        bean.materialPic = cr.getString(cr.getColumnIndex("material_pic"));
        bean.materialSort = cr.getInt(cr.getColumnIndex("material_sort"));
        bean.materialItemList = cr.getString(cr.getColumnIndex("item_list"));
        bean.fileSize = cr.getInt(cr.getColumnIndex("filesize"));
        bean.downloadLength = cr.getInt(cr.getColumnIndex("downlength"));
        bean.materialGiphyId = cr.getString(cr.getColumnIndex("material_giphy"));
        bean.state = cr.getInt(cr.getColumnIndex("downstate"));
        bean.downloadstateHeader = cr.getInt(cr.getColumnIndex("downstateheader"));
        return bean;
    }

    private static Material toMaterial(SiteInfoBean bean) {
        Material material = new Material();
        material.setId(Integer.parseInt(bean.materialID));
        material.music_id = bean.musicID;
        material.setMaterial_name(bean.materialName);
        material.setMaterial_icon(bean.materialIcon);
        material.setMaterial_pic(bean.materialPic);
        material.setMaterial_type(bean.materialType);
        material.setVer_code(bean.materialVerCode);
        // For example, with sFilePath "/sdcard/app/theme" and id 12, the path is
        // "/sdcard/app/theme/12material". That is the folder SiteFileFetch unpacks
        // "12material.zip" into.
        material.setSave_path(bean.sFilePath + File.separator + bean.materialID + "material");
        return material;
    }
}
