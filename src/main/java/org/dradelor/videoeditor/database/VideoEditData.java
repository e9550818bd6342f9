/*
 * Two int constants tell a clip's video from a still image.
 */
package org.dradelor.videoeditor.database;

/**
 * Media type codes that a MediaClip carries in mediaType.
 */
public class VideoEditData {

    public static final int VIDEO_TYPE = 0;

    public static final int IMAGE_TYPE = 1;
}
