/*
 * Holds one saved video's row as plain public fields; unlike DraftBoxEntity, adType and isSelect
 * are not transient, so they are written with the object when it is serialized.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * A video in My Studio, as the myvideo_prj table keeps it. A list row with a nonzero adType is
 * an ad slot, not a video.
 */
public class VideoItem implements Serializable {

    private static final long serialVersionUID = 1L;

    public int videoId;
    public String filePath;
    public String fileSize;
    public String videoName;
    public String newName;
    public long showTime;
    public String videoDuration;
    public int isShowName;
    public int ordinal;

    public int adType;
    public int isSelect;
}
