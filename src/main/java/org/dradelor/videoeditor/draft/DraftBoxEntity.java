/*
 * Carries a draft's table row and, in previewProjectDatabase, its loaded project; both are written
 * when the entity is serialized, and getMediaDatabase returns the project, null until it is set.
 */
package org.dradelor.videoeditor.draft;

import java.io.Serializable;

import org.dradelor.videoeditor.database.MediaDatabase;

/**
 * A saved draft: its row in drafbox_prj (id, file, name, times, thumbnail, duration, naming) and,
 * in its .xprj file, the project itself. A copy of a draft is named after ordinalName with its
 * ordinal, e.g. "Trip(2)". A list row with a nonzero adType is an ad slot.
 */
public class DraftBoxEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public int draftId;
    public String filePath;
    public String drafName;
    public long editorTime;
    public String showPicPath;
    public long showTime;
    public int drafDuration;
    public int isShowName;
    public int ordinal;
    public String ordinalName;
    public int versionCode;

    public MediaDatabase previewProjectDatabase;

    /**
     * Transient, so a deserialized draft comes back with adType and isSelect at 0: never an ad
     * slot and not selected.
     */
    public transient int adType;
    public transient int isSelect;

    public MediaDatabase getMediaDatabase() {
        return previewProjectDatabase;
    }
}
