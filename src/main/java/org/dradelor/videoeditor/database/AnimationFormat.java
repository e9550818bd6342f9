/*
 * Declares a single constant, so a value of it is always ANIMATION_NONE or null.
 */
package org.dradelor.videoeditor.database;

/**
 * Camera movement of a clip.
 */
public enum AnimationFormat {
    ANIMATION_NONE
}
