/*
 * Server answer listing the effect categories under the JSON key fxTypelist.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.util.List;

public class MaterialFxCategoryResult {

    private List<MaterialCategory> fxTypelist;

    public List<MaterialCategory> getFxTypelist() {
        return fxTypelist;
    }
}
