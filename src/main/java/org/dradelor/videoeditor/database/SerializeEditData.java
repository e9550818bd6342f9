package org.dradelor.videoeditor.database;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The input files of a tool export with each one's trim start and trim length in ms.
 */
public class SerializeEditData implements Serializable {

    private static final long serialVersionUID = 1L;

    public ArrayList<String> inputFilePath = new ArrayList<String>();
    public int[] trimStartTime;
    public int[] trimDuration;
}
