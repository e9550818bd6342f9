/*
 * A plain holder for one choice shown in an effect list. The list code fills in its public fields,
 * and only material is reached through accessors.
 */
package media.video.music.slideshow.effect.model;

import media.video.music.slideshow.effect.gsonentity.Material;

/**
 * One choice in an effect list (theme, filter, transition, text style, effect): a built-in one
 * with its icon resource, or a downloaded material with its folder, icon path and version.
 * lockState 1 marks a locked (pro) item; downloadState and downloadFlag tell its download.
 * material is the store entry a downloaded item came from.
 */
public class EffectItem {

    public int id;
    public String name;
    public String path;
    public int iconRes;
    public int iconResId;
    public int musicId;
    public int verCode;
    public int sortOrder;
    public int status;
    public int lockState;
    public int downloadState;
    public int downloadFlag;

    /**
     * Null for built-in items, which have no store entry.
     */
    private Material material;

    public int getId() {
        return id;
    }

    public Material getMaterial() {
        return material;
    }

    public void setMaterial(Material material) {
        this.material = material;
    }
}
