/*
 * resource_url must be joined to each material's relative icon and picture paths before they can
 * be loaded.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.util.ArrayList;

/**
 * A page of a material list. Icons and pictures in it are relative to resource_url.
 */
public class MaterialResult {

    private String resource_url;
    private ArrayList<Material> materiallist;

    public String getResource_url() {
        return resource_url;
    }

    public ArrayList<Material> getMateriallist() {
        return materiallist;
    }
}
