/*
 * Server answer listing the sound categories under the JSON key soundTypelist.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.util.List;

public class MaterialSoundsCategoryResult {

    private List<MaterialCategory> soundTypelist;

    public List<MaterialCategory> getSoundTypelist() {
        return soundTypelist;
    }
}
