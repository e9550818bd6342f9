package hl.productor.fxlib;

/**
 * Information about a rendered frame. FxRenderer holds a field of this type and fills nothing in.
 */
public class FrameInfo {
}
