/*
 * Holds one trimmed piece as plain fields; nothing here derives duration from startTime and
 * endTime.
 */
package org.dradelor.videoeditor.database;

import android.graphics.Bitmap;

/**
 * One trimmed piece of a video in the multi-trim screen: start and end in the source and the
 * resulting duration (ms), with its thumbnail.
 */
public class MediaClipTrim {

    public int startTime;
    public int endTime;
    public int duration;
    public Bitmap bitmap;
}
