/*
 * Gives the paint pad's construct folder under the app directory, creating it on each call before
 * returning the path.
 */
package org.dradelor.videoeditor.database;

import java.io.File;

import media.video.music.slideshow.effect.fx.StoragePaths;

/**
 * Where the paint pad keeps the pieces of a drawing in progress (its thumbnails).
 */
public class PaintDraftHandler {

    /**
     * The folder, made when missing, ending with a separator.
     */
    public static String getPaintDraftConstructDirPath() {
        String path = StoragePaths.getAppDirPath() + "PaintDraft" + File.separator + "construct" + File.separator;
        // mkdirs also makes PaintDraft when it is missing; the path is returned whether or not
        // anything was made.
        new File(path).mkdirs();
        return path;
    }
}
