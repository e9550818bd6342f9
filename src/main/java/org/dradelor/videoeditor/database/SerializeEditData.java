/*
 * Carries an export job's settings as one Serializable object; the trim arrays line up by index
 * with inputFilePath, so entry i of each describes the same file. inputFilePath starts empty, the
 * arrays null.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The input files of a tool export with each one's trim start and trim length in ms; for the
 * tools' own exports also the edit (0 keep the range, 3 delete it), the output file and the
 * compressed size (0 keeps the size).
 */
public class SerializeEditData implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<String> inputFilePath = new ArrayList<String>();
    public int[] trimStartTime;
    public int[] trimDuration;
    public int editType;
    public String outputFilePath;
    public int compressWidth;
    public int compressHeight;
}
