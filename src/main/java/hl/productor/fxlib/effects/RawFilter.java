/*
 * Thin BaseEffect whose fragment shader source is whatever string the caller supplies.
 */
package hl.productor.fxlib.effects;

import hl.productor.fxlib.BaseEffect;

/**
 * An effect whose fragment shader comes from a raw resource, read by FxLoader.
 */
public class RawFilter extends BaseEffect {
    public RawFilter(String fragmentCode) {
        super(fragmentCode);
    }
}
