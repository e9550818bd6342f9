/*
 * Each opened material becomes one row of id and version through SettingsTable, and later saves
 * overwrite it. Lookups rebuild a bare Material that carries only those two values.
 */
package media.video.music.slideshow.effect.manager;

import android.content.Context;

import media.video.music.slideshow.effect.gsonentity.Material;

/**
 * The store materials the user has opened, by id, so the store stops flagging them as new:
 * fx_history for effects; its subclasses keep the other kinds in their own tables. Each call
 * opens its own connection and closes it before returning.
 */
public class MaterialRecordStore extends SettingsTable {

    public MaterialRecordStore(Context context) {
        this(context, "fx_history");
    }

    /**
     * For subclasses, which pass their own table.
     */
    protected MaterialRecordStore(Context context, String table) {
        super(context, table);
    }

    /** Records the material as seen, with its version. */
    public void saveMaterial(Material material) {
        saveVersion(material.getId(), material.getVer_code());
    }

    /** The recorded material (its id and version), or null when it was never opened. */
    public Material getMaterialById(int id) {
        // Null means either never recorded or a failed query; both are reported as never opened.
        Integer code = findVersion(id);
        if (code == null) {
            return null;
        }
        // Only id and ver_code are set; every other field keeps its default, so the name, for
        // example, is null.
        Material material = new Material();
        material.setId(id);
        material.setVer_code(code);
        return material;
    }
}
