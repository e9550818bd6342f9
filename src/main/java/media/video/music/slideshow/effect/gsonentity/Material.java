/*
 * Carries one material between the server's JSON, the app's database and its screens. It is
 * Serializable so it can be passed whole; the transient fields hold UI state that is left out of
 * that. getAudioPath finds the playable file on disk from save_path, or from the id-named folder
 * that a download of this material unpacks into.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import com.xinmei365.fontsdk.bean.Font;

import media.video.music.slideshow.effect.fx.StoragePaths;

/**
 * One material as the material server lists it (field names are the JSON keys), or as the app's
 * database holds it once downloaded (save_path is then the folder it was unpacked into).
 */
public class Material implements Serializable {

    /**
     * The key used by MaterialRecordStore's history tables and part of the download folder's name.
     */
    private int id;
    private String material_name;
    private String material_icon;
    private String material_pic;
    private int material_type;
    /**
     * Recorded with the id by MaterialRecordStore.saveMaterial.
     */
    private int ver_code;
    private int is_new;
    private int is_pro;
    private int is_ver_update;
    private double price;
    private int file_size;
    private String material_paper;
    private String material_detail;
    private String pub_time;
    private int material_sort;
    public int music_id;
    private String tag_name_merge;
    private List<Object> itemlist;

    /**
     * Null for a material taken from the server's list; getAudioPath then derives the folder from
     * id.
     */
    private String save_path;
    /**
     * transient, like the fields below: these are not serialized, so a copy passed as Serializable
     * comes back with a null font and zeroed UI state.
     */
    private transient Font font;
    private transient int adType;
    private transient int status;
    private transient int progress;
    private transient boolean playing;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMaterial_name() {
        return material_name;
    }

    public void setMaterial_name(String material_name) {
        this.material_name = material_name;
    }

    public String getMaterial_icon() {
        return material_icon;
    }

    public void setMaterial_icon(String material_icon) {
        this.material_icon = material_icon;
    }

    public String getMaterial_pic() {
        return material_pic;
    }

    public void setMaterial_pic(String material_pic) {
        this.material_pic = material_pic;
    }

    public int getMaterial_type() {
        return material_type;
    }

    public void setMaterial_type(int material_type) {
        this.material_type = material_type;
    }

    public int getVer_code() {
        return ver_code;
    }

    public void setVer_code(int ver_code) {
        this.ver_code = ver_code;
    }

    public int getIs_new() {
        return is_new;
    }

    public void setIs_new(int is_new) {
        this.is_new = is_new;
    }

    public int getIs_pro() {
        return is_pro;
    }

    public int getIs_ver_update() {
        return is_ver_update;
    }

    public double getPrice() {
        return price;
    }

    public int getFile_size() {
        return file_size;
    }

    public String getMaterial_paper() {
        return material_paper;
    }

    public String getMaterial_detail() {
        return material_detail;
    }

    public String getPub_time() {
        return pub_time;
    }

    public int getMaterial_sort() {
        return material_sort;
    }

    public int getMusic_id() {
        return music_id;
    }

    public void setMusic_id(int music_id) {
        this.music_id = music_id;
    }

    public String getTag_name_merge() {
        return tag_name_merge;
    }

    public List<Object> getItemlist() {
        return itemlist;
    }

    public String getSave_path() {
        return save_path;
    }

    public void setSave_path(String save_path) {
        this.save_path = save_path;
    }

    /**
     * The audio file of a sound or music material: save_path itself when it is a file, else the
     * first file in the folder it names. A material from the store's list has no save_path: its
     * folder is the one its download unpacks into, which is answered while it is not downloaded.
     */
    public String getAudioPath() {
        // Example: id 12 with no save_path gives getMaterialDir() + "12material".
        String folder = save_path != null ? save_path : StoragePaths.getMaterialDir() + id + "material";
        // listFiles returns null when the path is missing or is a file. That is how a save_path
        // naming the audio file itself falls through and is returned unchanged.
        File[] files = new File(folder).listFiles();
        if (files != null) {
            // listFiles guarantees no order, so when there are several files the one returned is
            // whichever comes first.
            for (File f : files) {
                if (f.isFile()) {
                    return f.getPath();
                }
            }
        }
        // Nothing playable was found, so the folder path itself is returned, which may not exist
        // yet.
        return folder;
    }

    public String getMusicPath() {
        // Same lookup as getAudioPath.
        return getAudioPath();
    }

    /** The font of a font material (the font list is made from the font service's fonts). */
    public Font getFont() {
        return font;
    }

    public void setFont(Font font) {
        this.font = font;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }
}
