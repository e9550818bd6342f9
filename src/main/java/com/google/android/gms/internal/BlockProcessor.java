/*
 * Declares a block step from input to output under two names whose default bodies call each other,
 * so implementors override one of them.
 */
package com.google.android.gms.internal;

/** One block step over a shared CipherState; implementors name it transform or processBlock. */
interface BlockProcessor {
    default void transform(byte[] input, byte[] output) {
        processBlock(input, output);
    }

    default void processBlock(byte[] input, byte[] output) {
        transform(input, output);
    }
}
