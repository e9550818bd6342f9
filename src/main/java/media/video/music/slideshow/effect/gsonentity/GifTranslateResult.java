/*
 * Filled from the service's JSON by field name, so trans_result must match the key. Each entry
 * exposes only its translated text, dst.
 */
package media.video.music.slideshow.effect.gsonentity;

import java.util.List;

/**
 * The translation service's answer: each source text with its translation.
 */
public class GifTranslateResult {

    private List<TransResult> trans_result;

    public List<TransResult> getTrans_result() {
        return trans_result;
    }

    public static class TransResult {
        private String dst;

        public String getDst() {
            return dst;
        }
    }
}
