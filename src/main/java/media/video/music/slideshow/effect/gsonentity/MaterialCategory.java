/*
 * Store category entry. ver_code comes from the server; old_code is filled from
 * CategoryListener.getOldCode, which gives 0 for a category never opened.
 */
package media.video.music.slideshow.effect.gsonentity;

/**
 * A category of the material store as the server lists it. old_code is not sent: the app sets
 * it from the version it saved when the category was last opened.
 */
public class MaterialCategory {

    private int id;
    private String name;
    private String icon_url;
    private int ver_code;
    private int old_code;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon_url() {
        return icon_url;
    }

    public int getVer_code() {
        return ver_code;
    }

    public int getOld_code() {
        return old_code;
    }

    public void setOld_code(int old_code) {
        this.old_code = old_code;
    }
}
