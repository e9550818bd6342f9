/*
 * The kinds of source media; FxNode tests for Image.
 */
package hl.productor.fxlib;

public enum MediaType {
    Unknown,
    Image,
    Video,
    Camera
}
