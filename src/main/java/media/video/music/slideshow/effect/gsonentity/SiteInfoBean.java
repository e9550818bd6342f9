/*
 * The long constructor copies the material's details and derives sFileName from the category.
 * downloadLength, fileSize and state are the fields the progress methods read. getProgress scales
 * downloadLength against fileSize, and getMusicPath rebuilds the finished file's location from
 * sFilePath and sFileName. Because it is Serializable it can be passed whole, but the transient
 * listener and fetch fields come back null after that.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.io.File;
import java.io.Serializable;

import media.video.music.slideshow.effect.materialdownload.MaterialDownloadListener;
import media.video.music.slideshow.effect.materialdownload.SiteFileFetch;

/**
 * One material download: where it comes from, where it goes, the material it carries and how far
 * it has got. Kept in the app's database (filedownlog) and handed to FileDownloaderService.
 * state: -1 queued, 1 paused, 2 downloading, 3 finished, 6 failed.
 */
public class SiteInfoBean implements Serializable {

    /** 0 for a material of the app's server (keyed by materialID), else by materialGiphyId. */
    public int materialCategory;
    public String materialGiphyId;
    public String zipUrl;
    /**
     * Folder the file is saved in; getMusicPath joins it with sFileName.
     */
    public String sFilePath;
    /**
     * Derived from materialCategory and materialID in the long constructor, never passed in.
     */
    public String sFileName;
    public String materialID;
    public String materialName;
    public String materialIcon;
    public int musicID;
    public int materialType;
    public int materialOldVerCode;
    public int materialVerCode;
    public double materialPrice;
    public String materialPaper;
    public String materialDetail;
    public String materialPubTime;
    public int materialIsNew;
    public String materialPic;
    public int materialSort;
    public String materialItemList;
    /**
     * Total bytes; a value of 0 or less makes getProgress report 0.
     */
    public int fileSize;
    /**
     * Bytes received so far, read together with fileSize to give progress.
     */
    public int downloadLength;
    public int state;
    public int downloadstateHeader;
    public int nSplitter;
    public int place;

    /**
     * transient, like listener and siteFileFecth: not serialized, so a deserialized copy has these
     * null and they must be set again before use.
     */
    public transient MaterialDownloadListener notification;
    public transient MaterialDownloadListener listener;
    public transient SiteFileFetch siteFileFecth;

    /**
     * Leaves every field at its default, sFileName included, for the caller to fill.
     */
    public SiteInfoBean() {
    }

    public SiteInfoBean(int materialCategory, String materialGiphyId, String zipUrl, String sFilePath,
            String materialID, int downloadLength, String materialName, String materialIcon, String materialItemID,
            int musicID, int materialType, int materialOldVerCode, int materialVerCode, double materialPrice,
            String materialPaper, String materialDetail, String materialPubTime, int materialIsNew,
            String materialPic, int materialSort, String materialItemList, int fileSize, int state,
            String entrance, String entranceDetail, int nSplitter, String extra1, String extra2, String extra3) {
        // materialCategory also picks sFileName below: category 0 with materialID "12" gives
        // "12material.zip", and any other category with "ab" gives "ab.gif".
        this.materialCategory = materialCategory;
        this.materialGiphyId = materialGiphyId;
        this.zipUrl = zipUrl;
        this.sFilePath = sFilePath;
        this.materialID = materialID;
        this.downloadLength = downloadLength;
        this.materialName = materialName;
        this.materialIcon = materialIcon;
        this.musicID = musicID;
        this.materialType = materialType;
        this.materialOldVerCode = materialOldVerCode;
        this.materialVerCode = materialVerCode;
        this.materialPrice = materialPrice;
        this.materialPaper = materialPaper;
        this.materialDetail = materialDetail;
        this.materialPubTime = materialPubTime;
        this.materialIsNew = materialIsNew;
        this.materialPic = materialPic;
        this.materialSort = materialSort;
        this.materialItemList = materialItemList;
        this.fileSize = fileSize;
        this.state = state;
        this.nSplitter = nSplitter;
        // A material of the app's server comes as a zip that unpacks into <materialID>material;
        // a GIF of the search service is saved as it is.
        this.sFileName = materialCategory == 0 ? materialID + "material.zip" : materialID + ".gif";
    }

    /** The same, for an update download ("supdate" as the last argument). */
    public SiteInfoBean(int materialCategory, String materialGiphyId, String zipUrl, String sFilePath,
            String materialID, int downloadLength, String materialName, String materialIcon, String materialItemID,
            int musicID, int materialType, int materialOldVerCode, int materialVerCode, double materialPrice,
            String materialPaper, String materialDetail, String materialPubTime, int materialIsNew,
            String materialPic, int materialSort, String materialItemList, int fileSize, int state,
            String entrance, String entranceDetail, int nSplitter, String extra1, String extra2, String extra3,
            String updateMark) {
        // Delegates to the first constructor, which sets every stored field and sFileName.
        this(materialCategory, materialGiphyId, zipUrl, sFilePath, materialID, downloadLength, materialName,
                materialIcon, materialItemID, musicID, materialType, materialOldVerCode, materialVerCode,
                materialPrice, materialPaper, materialDetail, materialPubTime, materialIsNew, materialPic,
                materialSort, materialItemList, fileSize, state, entrance, entranceDetail, nSplitter, extra1,
                extra2, extra3);
    }

    /** Progress in tenths of a percent (0 to 1000). */
    public int getProgress() {
        // Guards the division: an unknown or zero size reads as no progress rather than throwing.
        if (fileSize <= 0) {
            return 0;
        }
        // The long product avoids int overflow, since 3,000,000 bytes times 1000 exceeds the int
        // range. Example: 512 of 2048 bytes gives 250, which getProgressText shows as 25.
        return (int) (downloadLength * 1000L / fileSize);
    }

    /** Progress in percent. */
    public int getProgressText() {
        // Integer division drops the tenth: 257 becomes 25.
        return getProgress() / 10;
    }

    /**
     * Where the finished download stands: the folder a zip was unpacked into, or the saved file;
     * empty when it is not on disk.
     */
    public String getMusicPath() {
        // Example: folder "dir" and name "12material.zip" give "dir/12material.zip" on a system
        // whose separator is "/".
        String path = sFilePath + File.separator + sFileName;
        // A zip stands for the folder it unpacks into, so the extension is cut: "12material.zip"
        // becomes "12material". A .gif name is kept as it is.
        if (path.endsWith(".zip")) {
            path = path.substring(0, path.length() - 4);
        }
        // An empty string rather than null when the path does not exist yet or any more.
        return new File(path).exists() ? path : "";
    }
}
