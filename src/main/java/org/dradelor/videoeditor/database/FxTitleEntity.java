/*
 * Keeps a title theme's settings in one shared instance that is made on first use, so every caller
 * reads and writes the same fields. resetState must run before a project is loaded, or values from
 * the earlier theme carry over. Movement, transition and filter are set only through setters, and
 * only the transition can be read back.
 */
package org.dradelor.videoeditor.database;

import java.io.Serializable;

/**
 * A title theme: its movement, transition and filter, the theme folder with its picture sequence
 * for the chosen fold size, its music and its particle shaders.
 */
public class FxTitleEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum Move {
        NONE, RANDOM, RANDOM_NOT_SQUARE
    }

    public enum Trans {
        NONE, FADE, SHANBAI
    }

    public enum Filter {
        NONE
    }

    private static FxTitleEntity instance;

    public int index;
    public int fxThemeId;
    public int foldSize;
    public String musicConfig;
    public String themeFilePath;
    public String[] picSequence;
    public String particle;
    public String particleVS;
    public String particleFS;
    public String particleConfigPath;

    private Move move = Move.NONE;
    private Trans trans = Trans.NONE;
    private Filter filter = Filter.NONE;

    /**
     * The shared entity that FxManager fills when no new one is asked for.
     */
    public static synchronized FxTitleEntity getFxTitleEntityInstance() {
        // Because the method is synchronized, the null check and the creation act as one step, so
        // two threads cannot each make their own instance.
        if (instance == null) {
            instance = new FxTitleEntity();
        }
        return instance;
    }

    /**
     * Clears the shared entity before a project is opened: no theme, fold size, music, folder or
     * particles, and no movement, transition or filter.
     */
    public void resetState() {
        index = 0;
        fxThemeId = 0;
        foldSize = 0;
        musicConfig = null;
        themeFilePath = null;
        picSequence = null;
        // The particle fields go back to empty strings rather than null, unlike the music, folder
        // and picture fields above.
        particle = "";
        particleVS = "";
        particleFS = "";
        particleConfigPath = "";
        move = Move.NONE;
        trans = Trans.NONE;
        filter = Filter.NONE;
    }

    public void setMove(Move move) {
        this.move = move;
    }

    public Trans getTrans() {
        return trans;
    }

    public void setTrans(Trans trans) {
        this.trans = trans;
    }

    public void setFilter(Filter filter) {
        this.filter = filter;
    }
}
