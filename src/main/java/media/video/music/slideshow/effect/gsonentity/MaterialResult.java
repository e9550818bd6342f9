package media.video.music.slideshow.effect.gsonentity;

import java.util.List;

/**
 * A page of a material list. Icons and pictures in it are relative to resource_url.
 */
public class MaterialResult {

    private String resource_url;
    private List<Material> materiallist;

    public String getResource_url() {
        return resource_url;
    }

    public List<Material> getMateriallist() {
        return materiallist;
    }
}
