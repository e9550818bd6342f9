/*
 * Adds a downloaded-effect mode and path to the base transition; MediaDatabase counts it when
 * transId is above 0 or effectMode is 1.
 */
package org.dradelor.videoeditor.database;

import media.video.music.slideshow.effect.model.FxTransEntity;

/**
 * The transition after a clip: a built-in transition (transId) or, with effectMode 1, a
 * downloaded one read from effectPath.
 */
public class FxTransEntityNew extends FxTransEntity {

    private static final long serialVersionUID = 1L;

    public int effectMode;
    public String effectPath;
}
