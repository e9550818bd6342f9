/*
 * Drawing modes; FxNode passes the current one to each pin.
 */
package hl.productor.fxlib;

/**
 * Preview draws to the screen; Output draws each frame for the encoder.
 */
public enum RenderMode {
    Preview,
    Output
}
